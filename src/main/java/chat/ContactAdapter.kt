package chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.util.DateUtils
import br.com.cni.talkative.R
import com.orm.SugarRecord
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import media.talkative.mobify.base.HeaderAdapter
import media.talkative.mobify.models.Contact
import media.talkative.mobify.models.Organization

class ContactAdapter(dataset: List<Contact>, private val listener: OnContactClickListener): RecyclerView.Adapter<ContactAdapter.ContactViewHolder>() {

    interface OnContactClickListener {
        fun onContactClick(contact: Contact)
    }

    private var contacts: List<Contact> = dataset

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactAdapter.ContactViewHolder {
        // create a new view
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_message, parent, false)

        return ContactViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = contacts[position]
        // One database lookup per bind; a missing row gives null, which shows an empty name and
        // the default avatar.
        val organization = SugarRecord.findById(Organization::class.java, contact.mOrganizationId)

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        with (holder.view) {
            findViewById<TextView>(ViewIds.contactOrganizationName).text = organization?.name ?: ""
            // All double quotes are removed from the description.
            findViewById<TextView>(ViewIds.contactDescription).text = contact.mDescription.replace("\"", "")
            // The timestamp is shown as day/month/year only.
            findViewById<TextView>(ViewIds.contactDate).text = DateUtils.reformatDate(contact.mCreatedAt, "yyyy-MM-dd\'T\'HH:mm:ss\'Z\'", "dd/MM/yyyy")

            // Recycled holders may still show a previous organization's image, so the default is
            // set before any load.
            findViewById<CircleImageView>(ViewIds.contactAvatar).setImageResource(R.drawable.item_talkative)

            if (organization != null && organization.avatar != null) {
                Picasso.with(holder.view.context).load(organization.avatar).error(R.drawable.item_talkative).into(findViewById<CircleImageView>(ViewIds.contactAvatar))
            } else {
                findViewById<CircleImageView>(ViewIds.contactAvatar).setImageResource(R.drawable.item_talkative)
            }

            // The listener is set again on each bind so a click reports the contact now in this
            // row, not one from an earlier bind.
            findViewById<CardView>(ViewIds.contactCard).setOnClickListener { view -> listener.onContactClick(contact) }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return contacts.size
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class ContactViewHolder(v: View) : HeaderAdapter.ViewHolder(v)
}
