/*
 * Shows one support conversation with an organization and lets the user send messages into it.
 * onCreate takes the contact either by id from a notification, fetched through loadContact, or
 * whole from the CONTACT_PARAM extra. It then looks up the Organization locally and binds a
 * ChatAdapter to the message list. While alive, the activity is registered with EventDispatcher,
 * so bundles for the same contact reload it. The send listener posts the input text and swaps the
 * returned contact into the adapter, and each server reply replaces the contact field that later
 * checks read.
 */
package media.talkative.mobify.views.contact_us

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.cni.talkative.R
import callback.BundleListener
import chat.ChatAdapter
import com.orm.SugarRecord
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import events.EventDispatcher
import app.ids.ViewIds
import media.talkative.mobify.activities.ImageViewerActivity
import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.Contact
import media.talkative.mobify.models.Organization
import app.account.PushSettingsManager

class ChatActivity : BaseToolbarActivity(), ChatAdapter.ChatListener, BundleListener {
    /**
     * Null until read from the intent or loaded; replaced by every successful load or send,
     * including with null.
     */
    private var contact: Contact? = null
    /**
     * Looked up once; loadContact queries the local store only while this is still null, so
     * reloads keep the first organization found.
     */
    private var organization: Organization? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // Registered before any loading starts and removed in onDestroy, so bundles can arrive
        // while the first fetch is running.
        EventDispatcher.getInstance().addBundleListener(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without a login nothing beyond the toolbar is set up: no avatar, no input handling and
        // no messages.
        val login = MobifyApplication.getInstance().getLogin(true)
        if (login != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            Picasso.with(this)
                .load(login.account.profile.avatar)
                .placeholder(R.color.textLightGrey)
                .error(R.color.textLightGrey)
                .into(findViewById<CircleImageView>(ViewIds.avatarImage))
            findViewById<EditText>(ViewIds.messageInput).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // The send button is greyed out and disabled while the message is empty
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    findViewById<ImageView>(ViewIds.sendButton).setColorFilter(ContextCompat.getColor(this@ChatActivity, if (findViewById<EditText>(
                            ViewIds.messageInput
                        ).text.isEmpty())  R.color.colorSeparator else R.color.greenTalkative))
                    findViewById<ImageView>(ViewIds.sendButton).isClickable = findViewById<EditText>(ViewIds.messageInput).text.isNotEmpty()
                }
            })
            findViewById<ImageView>(ViewIds.sendButton).setOnClickListener(createSendClickListener())
            // The watcher fires only on later edits, so the starting clickable state is set here
            // from the current text.
            findViewById<ImageView>(ViewIds.sendButton).isClickable = findViewById<EditText>(ViewIds.messageInput).text.isNotEmpty()

            findViewById<RecyclerView>(ViewIds.messageList).layoutManager = LinearLayoutManager(this)

            if (intent.extras != null) {
                val bundle = intent.extras!!
                // A notification carries only ids, so the contact is fetched from the server;
                // otherwise the whole contact travels in the intent.
                if (bundle.getBoolean("from_notification", false)) {
                    // The notification is acknowledged only when its id is present in the bundle.
                    if (bundle.containsKey("notification_id")) {
                        val notificationId = bundle.getLong("notification_id")
                        PushSettingsManager.getInstance().ackNotification(notificationId)
                    }

                    // getLong yields 0 when contact_id is absent.
                    val contactId = bundle.getLong("contact_id")
                    loadContact(contactId)
                } else {
                    contact = intent.getSerializableExtra("CONTACT_PARAM") as Contact?
                    if (contact != null) {
                        // The organization comes from the local SugarRecord store by the contact's
                        // organization id; if none is found, the list gets no adapter.
                        organization = SugarRecord.findById(Organization::class.java, contact!!.getmOrganizationId())
                        if (organization != null) {
                            setToolbarTitle(organization!!.name)
                            findViewById<RecyclerView>(ViewIds.messageList).adapter =
                                    ChatAdapter(contact!!, this, organization!!.name)
                            // Scroll to the latest message
                            findViewById<RecyclerView>(ViewIds.messageList).post {
                                findViewById<RecyclerView>(ViewIds.messageList).scrollToPosition(findViewById<RecyclerView>(ViewIds.messageList).adapter!!.itemCount - 1)
                            }
                        }
                    } else {
                        // With no contact there is nothing to show, so the screen closes.
                        finish()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Removed before teardown so the dispatcher no longer calls into this activity after it is
        // destroyed.
        EventDispatcher.getInstance().removeBundleListener(this)
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun handlesBundle(contactId: Long): Boolean {
        // Tells the dispatcher whether this screen shows the given contact. For example, with
        // contact 42 open, 42 returns true and 7 false; with no contact or no id it is always
        // false.
        return contact != null && contact!!.getmId() != null && contactId == contact!!.getmId()
    }

    override fun onLinkOpen(linkUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(linkUrl)
        // With no app able to open the link, the tap is silently ignored.
        try {
            startActivity(intent)
        } catch (ignored: ActivityNotFoundException) {
        }
    }

    override fun onFileOpen(imageUrl: String, organization: String) {
        val intent = Intent(this, ImageViewerActivity::class.java)
        intent.putExtra("url", imageUrl)
        intent.putExtra("organization", organization)
        startActivity(intent)
    }

    override fun onBundleReceived(bundle: Bundle) {
        val contactId = bundle.getLong("contact_id")

        // Same test as handlesBundle: only a bundle for the open conversation triggers a reload.
        val shouldUpdateChat = contact != null && contact!!.getmId() != null && contactId == contact!!.getmId()
        if (shouldUpdateChat) {
            loadContact(contactId)
        }
    }

    private fun loadContact(contactId: Long) {
        val login = MobifyApplication.getInstance().getLogin(true)
        val call = MobifyApplication.getInstance().getCenturionInterface().getContact(login?.token, contactId.toString())
        // The spinner is hidden in both the success and the error callback.
        showLoadingSpinner()
        Executor<Contact>().execAsync(call, object : APICallbackImpl<Contact>() {
            override fun onSuccess(result: Contact?) {
                hideLoadingSpinner()
                // A null result clears the contact, which also turns off sending and bundle
                // matching until a later load succeeds.
                contact = result

                if (contact != null) {
                    if (organization == null) {
                        organization = SugarRecord.findById(Organization::class.java, contact!!.getmOrganizationId())
                    }

                    if (organization != null) {
                        setToolbarTitle(organization!!.name)

                        // A first load from a notification creates the adapter; later reloads only
                        // hand the existing adapter the new contact.
                        if (findViewById<RecyclerView>(ViewIds.messageList).adapter == null) {
                            findViewById<RecyclerView>(ViewIds.messageList).adapter =
                                    ChatAdapter(contact!!, this@ChatActivity, organization!!.name)
                        } else {
                            (findViewById<RecyclerView>(ViewIds.messageList).adapter as ChatAdapter).setContact(contact!!)
                        }

                        // Posted so the scroll runs after the list has taken in the new items; the
                        // target index is itemCount - 1, the last message.
                        findViewById<RecyclerView>(ViewIds.messageList).post {
                            findViewById<RecyclerView>(ViewIds.messageList).scrollToPosition(findViewById<RecyclerView>(ViewIds.messageList).adapter!!.itemCount - 1)
                        }
                    }
                }
            }

            // A failure leaves the current contact and the list as they were.
            override fun onError(error: String?) {
                hideLoadingSpinner()
                showError(getString(R.string.generic_error))
            }
        })
    }

    private fun createSendClickListener(): View.OnClickListener {
        return View.OnClickListener {
            // Taps before a contact is loaded do nothing.
            if (contact != null) {
                showLoadingSpinner()

                val body = HashMap<String, Any>()
                // The typed text is sent under the description key of a map body.
                body["description"] = findViewById<EditText>(ViewIds.messageInput).text.toString()
                val login = MobifyApplication.getInstance().getLogin()
                Executor<Contact>().execAsync(MobifyApplication.getInstance().getCenturionInterface()
                    .sendContactMessages(login?.token, contact!!.getmId().toString(), body), object: APICallbackImpl<Contact>() {

                    override fun onSuccess(result: Contact?) {
                        hideLoadingSpinner()
                        // The input is cleared only on success, so a failed send keeps the typed
                        // text in the field.
                        findViewById<EditText>(ViewIds.messageInput).setText("")

                        contact = result

                        // If no adapter exists yet, the returned contact is stored but not shown.
                        if (contact != null && findViewById<RecyclerView>(ViewIds.messageList).adapter != null) {
                            (findViewById<RecyclerView>(ViewIds.messageList).adapter as ChatAdapter).setContact(contact!!)
                            findViewById<RecyclerView>(ViewIds.messageList).post {
                                findViewById<RecyclerView>(ViewIds.messageList).scrollToPosition(findViewById<RecyclerView>(ViewIds.messageList).adapter!!.itemCount - 1)
                            }
                        }
                    }

                    override fun onError(error: String?) {
                        hideLoadingSpinner()
                        showError(getString(R.string.generic_error))
                    }
                })
            }
        }
    }

    companion object
}
