/*
 * Base activity that installs a layout's toolbar as the action bar, with its own title view, back
 * navigation and tab styling, and that puts an image picker behind photo and camera runtime
 * permissions. takePhoto checks both permissions; when they are granted it shows the picker
 * fragment and passes the picked result to the callback. When they are missing and an alert is
 * allowed, it stores the callback in pickingResult and starts the request flow.
 * onRequestPermissionsResult then either runs takePhoto again with that stored callback or shows a
 * denial alert.
 */
package media.talkative.mobify.base

import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import br.com.cni.talkative.R
import callbacks.ImageCallback
import com.google.android.material.tabs.TabLayout
import app.ids.ViewIds
import pickerdialog.ImagePickerLauncher
import pickersetup.ImagePickerFragment
import app.util.ThemeDrawables

abstract class BaseToolbarActivity : BaseActivity() {

    /**
     * Request code that lets onRequestPermissionsResult tell this activity's photo request apart
     * from others, which it hands to the superclass.
     */
    private val PHOTO_PERMISSIONS_REQUEST = 2

    /**
     * Holds the callback between the permission request and its result, since the system result
     * carries no callback.
     */
    private var pickingResult: ImageCallback? = null

    private fun requestPhotoPermissions() {
        val permissions =
            if (Build.VERSION.SDK_INT >= 33)
                arrayOf("android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA")
            else
                arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")

        var anyPermissionDenied = false
        for (s in permissions) {
            if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                anyPermissionDenied = true
                break
            }
        }

        // If any permission is missing, the explanatory dialog comes first and its OK button sends
        // the same request.
        if (anyPermissionDenied)
            showDialogPhotoPermissionsConfirm(permissions)
        else
            ActivityCompat.requestPermissions(this, permissions, PHOTO_PERMISSIONS_REQUEST)
    }

    private fun showDialogPhotoPermissionsAlert() {
        val self = this
        val alert = AlertDialog.Builder(this)
            .setTitle(getString(R.string.permissions_denied_title))
            .setMessage(getString(R.string.photo_permissions_denied_message))
            .setPositiveButton(R.string.yes) { dialog, _ -> dialog.cancel() }
            .setNegativeButton(R.string.no) { _, _ -> self.requestPhotoPermissions() }
            .setCancelable(false)
            .create()

        showDialog(alert)
    }

    private fun showDialogPhotoPermissionsConfirm(permissions: Array<String>) {
        val self = this
        val alert = AlertDialog.Builder(this)
            .setTitle(getString(R.string.required_permissions_title))
            .setMessage(getString(R.string.required_photo_permissions_message))
            .setPositiveButton(R.string.ok) { _, _ ->
                ActivityCompat.requestPermissions(self, permissions, PHOTO_PERMISSIONS_REQUEST)
            }
            .setCancelable(false)
            .create()

        showDialog(alert)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PHOTO_PERMISSIONS_REQUEST -> {
                // Index 0 is the media or storage permission and index 1 is camera, matching the
                // array order; both must be granted.
                if (grantResults.size >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    // showAlert is false here, so if a permission is still missing nothing happens
                    // instead of prompting again.
                    takePhoto(false, pickingResult)
                else
                    showDialogPhotoPermissionsAlert()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun setContentView(layoutResId: Int) {
        super.setContentView(layoutResId)

        // The layout must contain a Toolbar with this id; tabs below are optional and skipped when
        // absent.
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        // The layout's own title view shows the title, so the bar's default one stays hidden.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        this.setToolbarTitle(title.toString())
        supportActionBar?.setHomeAsUpIndicator(ThemeDrawables.getBackIcon(this))

        val tabs = findViewById<TabLayout>(ViewIds.tabLayout)
        tabs?.setSelectedTabIndicatorColor(ThemeDrawables.getPrimaryColor(this))
    }

    fun setHasTabs(has: Boolean) {
        // GONE also removes the space the tabs took, unlike INVISIBLE.
        findViewById<TabLayout>(ViewIds.tabLayout).visibility = if (has) View.VISIBLE else View.GONE
    }

    /**
     * Needs a layout with the toolbar title view already set, since setToolbarTitle looks it up
     * without a null check.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        this.setToolbarTitle(title?.toString())
    }

    fun setToolbarTitle(title: String?) {
        mTitle = title
        findViewById<TextView>(ViewIds.toolbarTitle).text = title
        findViewById<TextView>(ViewIds.toolbarTitle).invalidate()
    }

    fun takePhoto(showAlert: Boolean, pickingResult: ImageCallback?) {
        // Skips opening a picker or dialog on an activity that is closing.
        if (isFinishing)
            return

        val permissions =
            if (Build.VERSION.SDK_INT >= 33)
                arrayOf("android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA")
            else
            arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")

        var allPermissionsGranted = true
        for (s in permissions) {
            if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false
                break
            }
        }

        if (allPermissionsGranted) {
            val launcher =
                ImagePickerLauncher.build(ImagePickerFragment())
                    .setOnPickResult { result -> pickingResult?.onResult(result) }
            // The callback is called only if the picker reports a result; a null callback drops
            // it.
            launcher.show(supportFragmentManager)
        } else if (showAlert) {
            this.pickingResult = pickingResult
            requestPhotoPermissions()
        }
    }

    private var mTitle: String? = null
}
