/*
 * Holds one menu entry's optional label, drawable-resource icon and click listener.
 */
package menu

import android.view.View
import androidx.annotation.DrawableRes

data class MenuItem (
    val text: String? = null,
    @DrawableRes val icon: Int? = null,
    val onClickListener: View.OnClickListener? = null
)
