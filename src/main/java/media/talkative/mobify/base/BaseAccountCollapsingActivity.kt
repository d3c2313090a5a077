/*
 * Base activity for collapsing-toolbar screens that show the logged-in account's photo and name
 * and let the user replace the photo. Setting the content view reads the login from the
 * application and, when there is one, inflates the account header and fills it in. Tapping the
 * photo checks the camera and media permissions, explains and requests them if any is missing, and
 * once they are granted opens an image picker. The picked bitmap is saved to the image cache and
 * uploaded as a multipart profile update. A successful upload updates the profile and broadcasts
 * the change through EventDispatcher, which this activity listens to between onCreate and
 * onDestroy so it can refresh its header.
 */
package media.talkative.mobify.base

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import br.com.cni.talkative.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import profile.ProfileListener
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.Account
import media.talkative.mobify.models.Login
import media.talkative.mobify.models.Profile
import app.util.ImageCache
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import imageload.LoadResult
import retrofit2.Call
import pickersetup.ImagePickerFragment
import pickerdialog.ImagePickerLauncher
import events.EventDispatcher
import java.util.UUID

abstract class BaseAccountCollapsingActivity : BaseCollapsingToolbarActivity(), ProfileListener {
    /**
     * Request code that ties onRequestPermissionsResult back to the requests made in this class.
     */
    private val PERMISSIONS_REQUEST = 3301
    /**
     * Read from the application's login; account and profile are derived from it and are refreshed
     * together in onProfileChanged.
     */
    var login: Login? = null
    var account: Account? = null
    var profile: Profile? = null

    /**
     * Runs only from setContentView when a login exists, so R.id.activity_container must be in the
     * layout just set. The header is inflated before populateFields looks up profile_photo and
     * profile_name.
     */
    private fun initData() {
        val viewGroup = findViewById<LinearLayout>(R.id.activity_container)
        viewGroup.addView(layoutInflater.inflate(R.layout.view_actionbar_account, viewGroup, false))
        account = login?.account
        profile = account?.profile
        populateFields()
        findViewById<CircleImageView>(R.id.profile_photo).setOnClickListener { takePhoto(true) }
    }

    private fun requestPermissions() {
        val permissions: Array<String>
        // API 33 and newer ask for READ_MEDIA_IMAGES, older versions ask for
        // WRITE_EXTERNAL_STORAGE, and CAMERA is requested on both.
        permissions = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA,
            )


        } else {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
            )


        }
        // The lambda ignores its argument and is true only when every permission in the array is
        // already granted.
        val arePermissionsDenied = { _: Array<String> ->
            permissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        }.invoke(permissions)
        // Explain first while any permission is still missing, otherwise ask the system directly
        if (!arePermissionsDenied) {
            showDialogPermissionsConfirm(permissions)
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST)
        }
    }

    /**
     * Shown after a denial and cannot be cancelled otherwise. Yes only closes it, while No goes
     * back through requestPermissions.
     */
    private fun showDialogPermissionsAlert() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.permissions_denied_title))
            .setMessage(getString(R.string.photo_permissions_denied_message))
            .setPositiveButton(R.string.yes) { dialog, which -> dialog.cancel() }
            .setNegativeButton(R.string.no) { dialog, which -> requestPermissions() }
            .setCancelable(false)
            .create()
        showDialog(dialog)
    }

    /**
     * A non-cancelable explanation whose OK button starts the system request with
     * PERMISSIONS_REQUEST.
     */
    private fun showDialogPermissionsConfirm(permissions: Array<String>) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.required_permissions_title))
            .setMessage(getString(R.string.required_photo_permissions_message))
            .setPositiveButton(R.string.ok) { dialog, which ->
                ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    PERMISSIONS_REQUEST
                )
            }
            .setCancelable(false)
            .create()
        showDialog(dialog)
    }

    /**
     * isRequired decides whether missing permissions start the request flow. With false, a missing
     * permission makes it do nothing, which is how the grant callback calls it.
     */
    private fun takePhoto(isRequired: Boolean) {
        // Stops early while the activity is finishing, so no dialog or picker is started for it.
        if (isFinishing) return
        val permissions: Array<String>
        permissions = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA,
            )


        } else {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
            )


        }
        val arePermissionsDenied = { _: Array<String> ->
            permissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        }.invoke(permissions)
        if (arePermissionsDenied) {
            // The picker is shown only while the fragment manager has not yet saved its state.
            if (!supportFragmentManager.isStateSaved) {
                ImagePickerLauncher.build(ImagePickerFragment()).show(supportFragmentManager)
                    .setOnPickResult { result: LoadResult ->
                        if (result.error == null) {
                            // The header shows the picked bitmap at once, before the upload
                            // finishes.
                            findViewById<CircleImageView>(R.id.profile_photo).setImageBitmap(result.bitmap)
                            saveAvatar(result.bitmap)
                        } else {
                            showError(getString(R.string.generic_error))
                        }
                    }
            }
        } else {
            if (isRequired) requestPermissions()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Registered here and removed in onDestroy, so profile broadcasts reach this activity only
        // during that span.
        EventDispatcher.getInstance().addProfileListener(this)
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeProfileListener(this)
        super.onDestroy()
    }

    override fun onProfileChanged() {
        // Posted to the UI thread because the update touches views.
        runOnUiThread {
            // Re-reads the login from the application, so the header follows the latest stored
            // profile.
            login = MobifyApplication.getInstance().login
            account = login?.account
            profile = account?.profile
            if (profile != null) {
                // The photo is loaded only when avatar is set. The name is set whenever a
                // profile exists.
                if (profile!!.avatar != null) {
                    Picasso.with(this@BaseAccountCollapsingActivity)
                        .load(profile!!.avatar)
                        .into(findViewById<CircleImageView>(R.id.profile_photo))
                }
                findViewById<TextView>(R.id.profile_name).text = profile!!.name
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSIONS_REQUEST) {
            // Both requested permissions must be granted, in the order they were asked. Fewer than
            // two results, as with an interrupted request, counts as a denial.
            if (grantResults.size >= 2 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                // false keeps takePhoto from asking again if its own check still fails.
                takePhoto(false)
            } else showDialogPermissionsAlert()

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Open so subclasses can fill in more fields; initData calls it after account and profile are
     * set.
     */
    open fun populateFields() {
        if (profile != null) {
            if (profile!!.avatar != null) {
                Picasso.with(this@BaseAccountCollapsingActivity)
                    .load(profile!!.avatar)
                    .into(findViewById<CircleImageView>(R.id.profile_photo))
            }
            findViewById<TextView>(R.id.profile_name).text = profile!!.name
        }
    }

    private fun saveAvatar(bitmap: Bitmap) {
        // Does nothing without a profile, because the success callback writes into it.
        if (profile != null) {
            // A random UUID name keeps each saved avatar from overwriting an earlier file in the
            // cache.
            val fileName: String = UUID.randomUUID().toString()
            ImageCache.saveImageTo(this, bitmap, fileName, false)
            // The map stays empty, so the update carries only the avatar part.
            val params: MutableMap<String, Any> = HashMap()
            val fileAvatar = ImageCache.getImageFile(this, fileName, false)
            // The cached file is sent as image/png in the form field avatar, under its own file
            // name.
            val requestImage = RequestBody.create("image/png".toMediaTypeOrNull(), fileAvatar)
            val body = MultipartBody.Part.createFormData("avatar", fileAvatar.name, requestImage)
            val delegate: Call<Profile> = MobifyApplication.getInstance().centurionInterface.updateProfile(login?.token, params, body)
            val executor = Executor<Profile>()
            // The call runs asynchronously, and both callbacks hide the loading spinner first.
            executor.execAsync(delegate, object : APICallbackImpl<Profile?>() {
                override fun onError(msg: String?) {
                    hideLoadingSpinner()
                    showError(getString(R.string.generic_error))
                    Log.println(Log.DEBUG, "centurion", "erro ao atualizar o perfil")

                }


                override fun onSuccess(response: Profile?) {
                    hideLoadingSpinner()
                    profile!!.fullAvatar = response!!.fullAvatar
                    profile!!.avatar = response.avatar
                    if (profile!!.avatar == null)
                        profile!!.avatar = "file://" + fileAvatar.path
                    // update() runs before the broadcast, and this activity's onProfileChanged
                    // then reloads the header from the application's login.
                    profile!!.update()
                    EventDispatcher.getInstance().notifyProfileChanged()

                    Log.println(Log.DEBUG, "centurion", "perfil atualizado com sucesso")
                    showSuccess(getString(R.string.profile_update_success))
                }
            })
        }
    }

    /**
     * Each call re-reads the login and, when one exists, runs initData, which inflates the account
     * header into the layout just set.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        login = MobifyApplication.getInstance().login
        if (login != null) initData()

    }
}
