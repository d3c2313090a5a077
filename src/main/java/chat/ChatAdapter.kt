/*
 * Shows one conversation as a list in which row 0 is the contact itself and each later row is one
 * of its messages. getItemViewType compares each row's owner with the account that is logged in.
 * That choice picks the sent or the received card layout in onCreateViewHolder. onBindViewHolder
 * reads the same fields from either source and shows or hides the link, the three file icons and
 * the location icon. Taps on links and files are passed to the ChatListener. setContact swaps in a
 * new conversation and redraws every row.
 */
package chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.util.DateUtils
import br.com.cni.talkative.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import media.talkative.mobify.base.HeaderAdapter
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.components.CustomCircleImageView
import media.talkative.mobify.components.CustomLinearLayout
import media.talkative.mobify.models.Contact
import media.talkative.mobify.models.Login
import media.talkative.mobify.models.Message

/**
 * organizationName is the title passed with every file tap.
 */
class ChatAdapter(private var contact: Contact, private val listener: ChatListener, private val organizationName: String): RecyclerView.Adapter<ChatAdapter.ChatViewHolder>() {

    interface ChatListener {
        fun onLinkOpen(link: String)
        fun onFileOpen(file: String, title: String)
    }

    /**
     * The login is read once, when the adapter is built, so a later change of login is not seen by
     * this adapter.
     */
    private var login: Login? = MobifyApplication.getInstance().login

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatAdapter.ChatViewHolder {
        // create a new view
        val view = LayoutInflater.from(parent.context)
                .inflate(
                        when {
                            // Type 1 means the item belongs to the current account; every other
                            // type, in practice 2, uses the received layout.
                            viewType == 1 -> R.layout.card_message_chat_sent
                            else -> R.layout.card_message_chat_received
                        },
                        parent,
                        false
                )

        return ChatViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        // get element from your dataset at this position
        // replace the contents of the view with that element
        val description: String?
        val link: String?
        val file1: String?
        val file2: String?
        val file3: String?
        val lat: Double?
        val lng: Double?
        val createdAt: String?
        val avatar: String?

        if (position == 0) {
            // Row 0 takes its fields from the contact, which holds the conversation's opening
            // message.
            description = contact.mDescription
            link = contact.mLink
            file1 = contact.mFile
            file2 = contact.mFile1
            file3 = contact.mFile2
            lat = contact.mLat
            lng = contact.mLng
            createdAt = contact.mCreatedAt
            avatar = contact.mOwner?.avatar128
        } else {
            // Message rows are shifted by one for the header row: position 3 reads
            // mContactMessages[2].
            val message = contact.mContactMessages[position - 1] as Message
            description = message.mDescription
            link = message.mLink
            file1 = message.mFile
            file2 = message.mFile1
            file3 = message.mFile2
            lat = message.mLat
            lng = message.mLng
            createdAt = message.mCreatedAt
            avatar = message.mOwner?.avatar128
        }

        // Each optional part below is set visible or gone in both branches, because recycled
        // holders would otherwise keep the previous row's state.
        with (holder.view) {
            findViewById<TextView>(ViewIds.messageDescription).text = description

            // Checking link
            if (link == null || link.isBlank()) {
                findViewById<CustomLinearLayout>(ViewIds.messageLinkLayout).visibility = View.GONE
            } else {
                findViewById<CustomLinearLayout>(ViewIds.messageLinkLayout).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.messageLink).text = link

                // The lambda captures this row's link, so a recycled view's listener is replaced
                // on each bind.
                findViewById<CustomLinearLayout>(ViewIds.messageLinkLayout).setOnClickListener { listener.onLinkOpen(link) }
            }

            // Checking file 1
            if (file1 == null || file1.isBlank()) {
                findViewById<CustomCircleImageView>(ViewIds.messageFile1).visibility = View.GONE
            } else {
                findViewById<CustomCircleImageView>(ViewIds.messageFile1).visibility = View.VISIBLE

                // The file tap passes the organization name as the title, not a name taken from
                // the message.
                findViewById<CustomCircleImageView>(ViewIds.messageFile1).setOnClickListener { listener.onFileOpen(file1, organizationName) }
            }

            // Checking file 2
            if (file2 == null || file2.isBlank()) {
                findViewById<CustomCircleImageView>(ViewIds.messageFile2).visibility = View.GONE
            } else {
                findViewById<CustomCircleImageView>(ViewIds.messageFile2).visibility = View.VISIBLE

                findViewById<CustomCircleImageView>(ViewIds.messageFile2).setOnClickListener { listener.onFileOpen(file2, organizationName) }
            }

            // Checking file 3
            if (file3 == null || file3.isBlank()) {
                findViewById<CustomCircleImageView>(ViewIds.messageFile3).visibility = View.GONE
            } else {
                findViewById<CustomCircleImageView>(ViewIds.messageFile3).visibility = View.VISIBLE

                findViewById<CustomCircleImageView>(ViewIds.messageFile3).setOnClickListener { listener.onFileOpen(file3, organizationName) }
            }

            // Checking locator
            if (lat == 0.0 && lng == 0.0) {
                findViewById<CircleImageView>(ViewIds.messageLocation).visibility = View.GONE
            } else {
                findViewById<CircleImageView>(ViewIds.messageLocation).visibility = View.VISIBLE
            }

            // Setting created at text
            findViewById<TextView>(ViewIds.messageCreatedAt).text = DateUtils.reformatDate(createdAt, "yyyy-MM-dd\'T\'HH:mm:ss\'Z\'", "dd/MM/yyyy - HH:mm")

            // Setting user picture
            if (avatar == null || avatar.isBlank()) {
                // A blank or missing avatar URL falls back to the bundled user drawable.
                findViewById<CircleImageView>(ViewIds.messageAvatar).setImageResource(R.drawable.item_user)
            } else {
                // Picasso loads the image in the background and sets it on the view when it
                // arrives.
                Picasso.with(holder.view.context).load(avatar).into(findViewById<CircleImageView>(ViewIds.messageAvatar))
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        // The count adds one for the header row, so a contact with no messages still shows one
        // row.
        return contact.mContactMessages.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Without a login or an account, every row is drawn as received.
        if (this.login != null && this.login!!.account != null) {
            when {
                position == 0 -> {
                    // Row 0 compares the contact's owner; a mismatch falls through to type 2
                    // without checking any message.
                    if (contact.mOwner.id == this.login!!.account.id) {
                        return 1
                    }
                }

                (contact.mContactMessages[position - 1] as Message).mOwner.id == this.login!!.account.id -> {
                    // For a message row, type 1 is chosen when its owner id equals the account id.
                    return 1
                }
            }
        }

        return 2
    }

    fun setContact(contact: Contact) {
        this.contact = contact

        // The whole list is redrawn because the row count and the view types may both change.
        this.notifyDataSetChanged()
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class ChatViewHolder(v: View) : HeaderAdapter.ViewHolder(v)

    companion object {

    }
}
