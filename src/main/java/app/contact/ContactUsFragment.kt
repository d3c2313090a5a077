/*
 * Builds a contact form that posts a message, an optional link, up to three image attachments, an
 * optional location and an optional contact type to the server for one organization. Views are
 * looked up through findViewCached, which keeps them in viewCache2 until onDestroyView.
 * onViewCreated wires the form's listeners and then calls bindOrganization, which fills the
 * contact-type choices from the organization's settings. Attachments pass through pickImage, which
 * checks storage and camera permissions, saves each picked bitmap to the image cache and counts it
 * in imageCount. The send button reads those cached files back by index, and the contact returned
 * on success feeds the chat link.
 */
package app.contact

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import br.com.cni.talkative.R
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.components.CustomButton
import media.talkative.mobify.components.CustomCircleImageView
import media.talkative.mobify.components.CustomSwitch
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.models.Contact
import media.talkative.mobify.models.Login
import media.talkative.mobify.models.Organization
import media.talkative.mobify.views.contact_us.ChatActivity
import app.ids.ViewIds
import app.util.ImageCache
import app.util.StringUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import pickersetup.ImagePickerFragment
import pickerdialog.ImagePickerLauncher

class ContactUsFragment : ContactFragment() {

    /**
     * Stores views found by findViewCached, keyed by view id; the overrides below empty it when
     * the view hierarchy is destroyed.
     */
    private val viewCache2: MutableMap<Int, View> = mutableMapOf()

    /**
     * Comes from the fragment arguments in onCreate and is replaced whenever bindOrganization is
     * called.
     */
    private var organization: Organization? = null
    /**
     * Number of filled attachment slots, which is also the index of the next free slot in
     * attachmentViews and the number of cached files uploaded on send.
     */
    private var imageCount = 0
    /**
     * Holds the three thumbnail views in slot order, so its size of 3 is the attachment limit
     * checked in pickImage.
     */
    private var attachmentViews: Array<CircleImageView>? = null

    /**
     * Index into contactTypes chosen in the dialog, or -1 while nothing is chosen; send is blocked
     * at -1 only if the contact-type row is visible.
     */
    private var selectedContactType: Int = -1
    /**
     * Only the non-empty configured types are kept, so positions here match the dialog's items
     * rather than the settings' numbering.
     */
    private val contactTypes: MutableList<String> = mutableListOf()

    // The last contact sent from this form: the chat link opens its conversation.
    private var sentContact: Contact? = null

    /**
     * The organization is read back from the arguments that newInstance stored under
     * ARG_ORGANIZATION, before the base class runs its own onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        organization = arguments?.getSerializable(ARG_ORGANIZATION) as Organization?

        super.onCreate(savedInstanceState)
    }

    /**
     * Resets the contact-type choice each time it runs, which lets the success handler call it to
     * clear the form's type selection.
     */
    override fun bindOrganization(organization: Organization) {
        this.organization = organization

        val organizationSettings = organization.organizationSettings

        // Clearing first keeps repeated binds from adding the same types twice.
        contactTypes.clear()
        selectedContactType = -1
        (findViewCached(ViewIds.text_view_contact_type) as TextView).text = getString(R.string.select_contact_type)

        // With no settings the list stays empty and the contact-type row is hidden below.
        if (organizationSettings != null) {
            if (StringUtils.isNotEmpty(organizationSettings.emailContactType1)) {
                contactTypes.add(organizationSettings.emailContactType1)
            }

            if (StringUtils.isNotEmpty(organizationSettings.emailContactType2)) {
                contactTypes.add(organizationSettings.emailContactType2)
            }

            if (StringUtils.isNotEmpty(organizationSettings.emailContactType3)) {
                contactTypes.add(organizationSettings.emailContactType3)
            }
        }

        // Hiding the row also turns off the send check that demands a type, because that check
        // looks at this row's visibility.
        if (contactTypes.isEmpty()) {
            (findViewCached(ViewIds.layout_contact_type) as LinearLayout).visibility = View.GONE
        } else {
            (findViewCached(ViewIds.layout_contact_type) as LinearLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Inflates without attaching to the container; the fragment manager attaches the returned
     * view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_new_contact_us, container, false)

        return view
    }

    /**
     * Sets the counter to the full 1000 characters before any text is typed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (findViewCached(ViewIds.text_view_remaining_characters) as TextView).text = getString(R.string.remaining_characters, 1000)

        (findViewCached(ViewIds.edit_text_message) as EditText).setOnTouchListener { v, event ->
            if ((findViewCached(ViewIds.edit_text_message) as EditText).hasFocus()) {
                // While the message field has focus, the scrolling parent is told not to intercept
                // touches so drags scroll the text inside the field.
                v.parent.requestDisallowInterceptTouchEvent(true)
                // Only the action part of the event is compared, with pointer-index bits masked
                // off.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        // A scroll action gives interception back to the parent and is consumed
                        // here.
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            // Returning false lets the field handle the touch normally as well.
            false
        }

        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, after: Int) {}
            // Shows 1000 minus the current length, so 340 typed characters display 660 remaining.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                (findViewCached(ViewIds.text_view_remaining_characters) as TextView).text = getString(R.string.remaining_characters, 1000 - s.length)
            }
        }
        (findViewCached(ViewIds.edit_text_message) as EditText).addTextChangedListener(watcher)

        (findViewCached(ViewIds.switch_location) as CustomSwitch).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Turning the switch on passes true to requestLocation; the permission result
                // handler later passes false.
                requestLocation(true)
            } else {
                (findViewCached(ViewIds.switch_location) as CustomSwitch).isChecked = false
            }
        }

        (findViewCached(ViewIds.button_send) as CustomButton).setOnClickListener {
            // The link is trimmed before validation, so a link of only spaces counts as empty and
            // is allowed.
            val link = (findViewCached(ViewIds.edit_text_link) as EditText).text.toString().trim()
            val length = (findViewCached(ViewIds.edit_text_message) as EditText).text.toString().length

            // An empty message is the only required field check; the checks run in order and stop
            // at the first error.
            if (length == 0) {
                showError(getString(R.string.fill_message))
                return@setOnClickListener
            }

            // A non-empty link must match the platform web URL pattern.
            if (link.isNotEmpty() && !Patterns.WEB_URL.matcher(link).matches()) {
                showError(getString(R.string.link_error))
                return@setOnClickListener
            }

            // A type must be picked only when bindOrganization found at least one configured type
            // and left the row visible.
            if ((findViewCached(ViewIds.layout_contact_type) as LinearLayout).visibility == View.VISIBLE && selectedContactType == -1) {
                showError(getString(R.string.contact_type_error))
                return@setOnClickListener
            }

            // The spinner is hidden again in both callbacks of the request.
            showLoadingSpinner()
            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            // Cached files are numbered from 1, so slot i reads contactUsImage(i+1); part names
            // are file, file1 and file2 for i = 0, 1 and 2.
            for (i in 0 until imageCount) {
                val file = File(ImageCache.getExternalImagePath("contactUsImage" + (i + 1)))
                builder.addFormDataPart("file" + (if (i == 0) "" else i), file.name, file.asRequestBody("image/png".toMediaTypeOrNull()))
            }

            var modifiedLink = link
            if (link.isNotEmpty() && !link.startsWith("http://") && !link.startsWith("https://")) {
                modifiedLink = "http://$modifiedLink"
            }

            builder.addFormDataPart("description", (findViewCached(ViewIds.edit_text_message) as EditText).text.toString())
            builder.addFormDataPart("link", modifiedLink)

            // Coordinates are sent only when the location switch is on; otherwise both fields are
            // sent as 0.
            if ((findViewCached(ViewIds.switch_location) as CustomSwitch).isChecked) {
                builder.addFormDataPart("lat", lat.toString())
                builder.addFormDataPart("lng", lng.toString())
            } else {
                builder.addFormDataPart("lat", "0")
                builder.addFormDataPart("lng", "0")
            }

            // The type is sent as the label text, which the dialog set to contactTypes at the
            // chosen index.
            if (selectedContactType != -1) {
                builder.addFormDataPart("type", (findViewCached(ViewIds.text_view_contact_type) as TextView).text.toString())
            } else {
                builder.addFormDataPart("type", "")
            }

            // With no organization the id becomes -1, and the string concatenation below sends it
            // as the text -1.
            val id: Long? = if (organization != null) organization!!.id else -1
            val login: Login? = MobifyApplication.getInstance().getLogin()
            // The login token may be null if no login is stored.
            val call = MobifyApplication.getInstance().getCenturionInterface().createOrganizationContact(login?.token, "" + id, builder.build())
            val executor = Executor<Contact>()
            executor.execAsync(call, object : APICallbackImpl<Contact>() {
                // The contact is kept before the view check so the chat link can still use it if
                // the view is recreated.
                override fun onSuccess(contact: Contact?) {
                    hideLoadingSpinner()
                    sentContact = contact
                    // Skips the view updates once the fragment is detached or its view is gone.
                    if (view == null || !isAdded) return
                    (findViewCached(ViewIds.text_view_chat) as CustomTextView).visibility = View.VISIBLE
                    showSuccessDialog()
                    (findViewCached(ViewIds.edit_text_message) as EditText).setText("")
                    (findViewCached(ViewIds.edit_text_link) as EditText).setText("")
                    // Rebinding clears the chosen contact type and restores the placeholder label.
                    if (organization != null) {
                        bindOrganization(organization!!)
                    }
                    // All thumbnails are hidden and the count reset, so the next pick starts again
                    // at slot 0 and overwrites the cached file names.
                    for (imageView in attachmentViews!!) {
                        imageView.visibility = View.GONE
                    }
                    (findViewCached(ViewIds.switch_location) as CustomSwitch).isChecked = false
                    // Setting the count to 0 also means no stale cached files are uploaded on the
                    // next send.
                    imageCount = 0
                }

                // Any failure shows one generic message whatever text the server returns.
                override fun onError(message: String?) {
                    hideLoadingSpinner()
                    if (view == null || !isAdded) return
                    showError(getString(R.string.generic_error))
                }
            })
        }

        // These three views become attachmentViews in slot order.
        val attachment1 = findViewCached(ViewIds.image_view_attachment) as CircleImageView
        val attachment2 = findViewCached(ViewIds.image_view_attachment2) as CircleImageView
        val attachment3 = findViewCached(ViewIds.image_view_attachment3) as CircleImageView

        // Must be set before pickImage or the success handler dereference it.
        attachmentViews = arrayOf(attachment1, attachment2, attachment3)

        (findViewCached(ViewIds.image_view_add_attachment) as CustomCircleImageView).setOnClickListener { pickImage(true) }

        (findViewCached(ViewIds.image_view_attachment) as CircleImageView).setOnClickListener {
            (findViewCached(ViewIds.image_view_attachment) as CircleImageView).visibility = View.GONE
            // Tapping a thumbnail hides it and lowers the count; pickImage leaves only the newest
            // thumbnail enabled, so removal happens from the end.
            imageCount--
        }

        (findViewCached(ViewIds.image_view_attachment2) as CircleImageView).setOnClickListener {
            (findViewCached(ViewIds.image_view_attachment2) as CircleImageView).visibility = View.GONE
            (findViewCached(ViewIds.image_view_attachment) as CircleImageView).isEnabled = true
            // Removing the second slot re-enables the first so it can be removed next.
            imageCount--
        }

        (findViewCached(ViewIds.image_view_attachment3) as CircleImageView).setOnClickListener {
            (findViewCached(ViewIds.image_view_attachment3) as CircleImageView).visibility = View.GONE
            (findViewCached(ViewIds.image_view_attachment2) as CircleImageView).isEnabled = true
            // Removing the third slot re-enables the second.
            imageCount--
        }

        (findViewCached(ViewIds.text_view_chat) as CustomTextView).setOnClickListener {
            // Passes the last sent contact as a serializable extra for the chat screen.
            startActivity(Intent(requireContext(), ChatActivity::class.java).putExtra("CONTACT_PARAM", sentContact))
        }

        (findViewCached(ViewIds.layout_contact_type) as LinearLayout).setOnClickListener { showContactTypeDialog() }

        // Binding here happens after every view is inflated, so findViewCached can reach the
        // contact-type views.
        if (organization != null) {
            bindOrganization(organization!!)
        }
    }

    /**
     * Handles the results of the location and image-permission requests; other request codes are
     * ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Both location permissions must be granted; anything less turns the switch off and
            // shows an alert.
            REQUEST_CODE_MAP -> {
                if (grantResults.size >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Passing false here keeps the grant from starting another permission request.
                    requestLocation(false)
                } else {
                    (findViewCached(ViewIds.switch_location) as CustomSwitch).isChecked = false
                    showDialogGpsPermissionsAlert()
                }
            }
            // Only the first result is checked before opening the picker.
            REQUEST_CODE_PICK_IMAGE_PERMISSION -> {
                // The picker is reopened with request false, so a denial after this point cannot
                // start a request loop.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage(false)
                } else {
                    // The denied dialog can restart the request flow from its negative button.
                    showPermissionsDeniedDialog()
                }
            }
        }
    }

    /**
     * Requests the permissions required to read images and to capture them,
     * showing a rationale first if any of them is not granted yet.
     */
    private fun checkAndRequestPermissions() {
        // Does nothing if the fragment is not attached to an activity.
        activity?.let {
            val permissions: Array<String>

            // Image access permission depends on the platform version
            permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the media images permission is asked together with the camera; older
                // versions ask for external storage with the camera.
                arrayOf(READ_MEDIA_IMAGES, CAMERA)
            } else {
                arrayOf(WRITE_EXTERNAL_STORAGE, CAMERA)
            }

            // One missing permission is enough to show the rationale first.
            var requestNeeded = false // Assume false for all permissions

            for (permission in permissions) {
                if (requireContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestNeeded = true // Change as soon as any permission is not granted
                    break
                }
            }

            // When a request is needed the rationale dialog makes the request from its OK button,
            // so this method returns without requesting directly.
            if (requestNeeded) {
                showPermissionRationale(permissions)
                return
            }

            // Reached only when every permission is already granted.
            requestPermissions(permissions, REQUEST_CODE_PICK_IMAGE_PERMISSION)
        }
    }

    /**
     * Shows a dialog with the specified permission requests.
     *
     * @param permissions the permissions to be requested
     */
    private fun showPermissionRationale(permissions: Array<String>) {
        // Runs only while a context is attached.
        context?.run {
            // The dialog cannot be cancelled, so the only way out is OK, which sends the
            // permission request.
            val dialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.required_permissions_title))
                .setMessage(getString(R.string.required_storage_permissions_message))
                .setPositiveButton(R.string.ok) { _, _ ->
                    requestPermissions(
                        permissions,
                        REQUEST_CODE_PICK_IMAGE_PERMISSION
                    )
                }
                .setCancelable(false)
                .create()
            // The dialog is handed to showDialog instead of being shown here.
            showDialog(dialog)
        }
    }

    /**
     * Attempts to pick an image from the media store.
     *
     * @param request whether or not to attempt requesting permissions
     */
    private fun pickImage(request: Boolean) {
        // Returns early if the fragment is detached or its activity is finishing, before any
        // permission check.
        if (activity == null || requireActivity().isFinishing) return

        // Uses the same version split as checkAndRequestPermissions.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(READ_MEDIA_IMAGES, CAMERA)
        } else {
            arrayOf(WRITE_EXTERNAL_STORAGE, CAMERA)
        }

        // Starts true and is combined with each grant, stopping at the first permission that is
        // missing.
        var hasPermission = true
        for (permission in permissions) {
            hasPermission = hasPermission and (requireContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            if (!hasPermission) break
        }

        // Without every permission the picker never opens; it is requested only when the caller
        // passed true.
        if (!hasPermission) {
            if (request) checkAndRequestPermissions()
            return
        }

        // Opens the picker only while a slot is free: with 3 views, counts 0 to 2 allow picking
        // and 3 shows the limit error.
        if (imageCount < attachmentViews!!.size) {
            val pickerFragment = ImagePickerFragment()
            ImagePickerLauncher
                .build(pickerFragment)
                .show(requireActivity().supportFragmentManager)
                .setOnPickResult {
                    // A result without error fills the slot at the current count.
                    if (it.error == null) {
                        // Earlier thumbnails are disabled so only the newest can be tapped for
                        // removal.
                        for (i in 0 until imageCount) {
                            attachmentViews!![i].isEnabled = false
                        }
                        attachmentViews!![imageCount].isEnabled = true
                        attachmentViews!![imageCount].visibility = View.VISIBLE
                        attachmentViews!![imageCount].setImageBitmap(it.bitmap)
                        attachmentViews!![imageCount].scaleType = ImageView.ScaleType.CENTER_CROP
                        // The count goes up before saving, so the first image is saved as
                        // contactUsImage1, which is the name the send loop reads for slot 0.
                        imageCount++
                        ImageCache.saveImage(requireContext(), it.bitmap, "contactUsImage$imageCount")
                    } else {
                        // On a picker error the free slot is reset and hidden, and the count is
                        // left unchanged.
                        showError(getString(R.string.generic_error))

                        attachmentViews!![imageCount].scaleType = ImageView.ScaleType.CENTER
                        attachmentViews!![imageCount].visibility = View.GONE
                    }
                }
        } else {
            // Shown when all three slots are already filled.
            showError(getString(R.string.max_images_error))
        }
    }

    /**
     * Shows a dialog telling that the storage permissions were denied.
     */
    private fun showPermissionsDeniedDialog() {
        // Runs only while a context is attached.
        context?.run {
            // The yes button only closes the dialog; the no button restarts the permission request
            // flow.
            val dialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.permissions_denied_title))
                .setMessage(getString(R.string.storage_permissions_denied_message))
                .setPositiveButton(R.string.yes) { dialogInterface, _ ->
                    dialogInterface.cancel()
                }
                .setNegativeButton(R.string.no) { _, _ ->
                    checkAndRequestPermissions()
                }
                .setCancelable(false)
                .create()
            // The dialog is handed to showDialog instead of being shown here.
            showDialog(dialog)
        }
    }

    /**
     * Shows a simple dialog with a positive button indicating a successful message sent event.
     */
    private fun showSuccessDialog() {
        // Returns early once the fragment has left its activity.
        if (activity == null) return

        val builder = AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        // The layout is inflated without a parent because the dialog supplies one when it is
        // shown.
        val dialogView = inflater.inflate(R.layout.message_dialog_success, null)
        val button = dialogView.findViewById<Button>(R.id.btn_ok)
        builder.setCancelable(true)
        builder.setView(dialogView)
        val dialog = builder.create()
        // The layout's own OK button closes the dialog.
        button.setOnClickListener { dialog.dismiss() }
        showDialog(dialog)
    }

    /**
     * Displays a dialog for selecting and changing the contact method type.
     */
    private fun showContactTypeDialog() {
        // Runs only while a context is attached.
        context?.run {
            // Opens with the current choice checked, or nothing checked when the index is -1; a
            // tap stores the index, updates the label and closes the dialog.
            val dialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.contact_type))
                .setSingleChoiceItems(
                    contactTypes.toTypedArray(), selectedContactType
                ) { di, i ->
                    selectedContactType = i

                    (findViewCached(ViewIds.text_view_contact_type) as TextView).text = contactTypes[i]

                    // The dialog closes on the first tap.
                    di.dismiss()
                }
                .create()
            showDialog(dialog)
        }
    }

    /**
     * Returns the stored view if there is one; otherwise it searches the current view hierarchy.
     */
    private fun findViewCached(viewId: Int): View? {
        // A miss falls back to findViewById on the fragment's current view.
        var result: View? = viewCache2[viewId]
        if (result == null) {
            result = view?.findViewById(viewId)
            // Only found views are stored, so a miss before the view exists is looked up again on
            // the next call.
            if (result != null) {
                viewCache2[viewId] = result
            }
        }
        // Null when the view has not been created yet or the id is not in the layout.
        return result
    }

    /**
     * Without this, stored views would still point to the old hierarchy after the view is
     * recreated.
     */
    override fun clearViewCache() {
        viewCache2.clear()
    }

    /**
     * The cache is emptied after the base teardown, so lookups after this point search the new
     * view once it exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Holds the argument key, the request codes and the factory.
     */
    companion object Factory {

        /**
         * Must match the key that onCreate reads.
         */
        private const val ARG_ORGANIZATION = "ORGANIZATION_ARG"
        /**
         * Used only to tell location permission results apart in onRequestPermissionsResult.
         */
        private const val REQUEST_CODE_MAP = 2294
        /**
         * Shared by the rationale dialog and the direct request, so both results arrive in the
         * same branch.
         */
        private const val REQUEST_CODE_PICK_IMAGE_PERMISSION = 2295

        /**
         * Creates an instance of this class with the specified organization argument.
         *
         * @param organization the organization passed to be attributed to this instance of the class
         * @return a new fragment instance initialized with the specified argument
         */
        fun newInstance(organization: Organization?): ContactUsFragment {
            // The organization goes into arguments instead of a constructor, so onCreate can read
            // it back when the fragment is recreated.
            val fragment = ContactUsFragment()
            val args = Bundle()
            // A null organization is stored as well, and onCreate reads it back as null.
            args.putSerializable(ARG_ORGANIZATION, organization)
            fragment.arguments = args

            return fragment
        }
    }
}
