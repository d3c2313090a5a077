package app.util

import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog

/**
 * Sizes a shown dialog that holds a web login page, so the page gets the whole screen.
 */
object DialogHelper {
    fun configure(dialog: AlertDialog) {
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
