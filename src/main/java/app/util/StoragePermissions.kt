/*
 * Asks for media read access on Android 13 and later, or external storage write access before
 * that, but only when some permission in the set is not yet granted.
 */
package app.util

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import media.talkative.mobify.base.BaseActivity

class StoragePermissions {
    companion object Factory {
        fun requestStoragePermissions(activity: BaseActivity) {
            val requestedPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(
                        android.Manifest.permission.READ_MEDIA_IMAGES,
                        android.Manifest.permission.READ_MEDIA_VIDEO,
                )
            } else arrayOf(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
            // One missing permission is enough to request the whole set; the answer arrives in the
            // activity's onRequestPermissionsResult with request code 1000.
            val requestPermission = requestedPermissions.any { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
            if (requestPermission) {
                // Permission is missing and must be requested.
                ActivityCompat.requestPermissions(activity,
                        requestedPermissions, 1000);
            }
        }
    }
}
