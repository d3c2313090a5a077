/*
 * Lists the contacts of one organization and opens a chat for the one tapped. The organization
 * comes from the fragment arguments set by newInstance and is read in onCreate. Once the activity
 * exists, bindOrganization fetches the contacts asynchronously. The reply decides whether the list
 * or the empty message is shown, and the list adapter calls back into onContactClick. When the
 * chat screen returns with the request code this fragment used, bindOrganization runs again, so
 * the list is fetched afresh after each chat.
 */
package app.contact

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.cni.talkative.R
import chat.ContactAdapter
import androidx.recyclerview.widget.RecyclerView
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.Contact
import media.talkative.mobify.models.Organization
import media.talkative.mobify.views.contact_us.ChatActivity

class ContactListFragment: ContactFragment(), ContactAdapter.OnContactClickListener {

	/**
	 * Holds the organization whose contacts are shown; bindOrganization overwrites it and
	 * onActivityResult reuses it to reload.
	 */
	private var organization: Organization? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		// Reads back the value newInstance stored under ARG_ORGANIZATION; it stays null when
		// newInstance was given null.
		organization = arguments?.getSerializable(ARG_ORGANIZATION) as Organization?
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_sent_contact_us, container, false)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// Android calls onViewCreated before onActivityCreated, so the recycler view already has
		// its layout manager when loading starts.
		if (organization != null) {
			bindOrganization(this.organization!!)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		with (view.findViewById<RecyclerView>(R.id.fragment_sent_contact_us_recycler_view)) {
			setHasFixedSize(true)
			layoutManager = LinearLayoutManager(this@ContactListFragment.context)
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun bindOrganization(organization: Organization) {
		this.organization = organization

		showLoadingSpinner()

		// Getting list of contacts
		val login = MobifyApplication.getInstance().login
		// The token is null when there is no login; the organization id is sent as text.
		val call = MobifyApplication.getInstance().centurionInterface.getContacts(login?.token, organization.id.toString())
		Executor<List<Contact>>().execAsync(call, object: APICallbackImpl<List<Contact>>() {
			override fun onSuccess(result: List<Contact>?) {
				// The reply can arrive after the fragment's view is gone; the spinner is
				// hidden in either case.
				if (view != null) {
					// A null reply and an empty list are treated alike: the empty message is shown
					// and the list is hidden.
					if (result == null || result.isEmpty()) {
						requireView().findViewById<View>(R.id.fragment_sent_contact_us_empty_me).visibility = View.VISIBLE
						requireView().findViewById<View>(R.id.fragment_sent_contact_us_recycler_view).visibility = View.GONE
					} else {
						requireView().findViewById<View>(R.id.fragment_sent_contact_us_empty_me).visibility = View.GONE
						requireView().findViewById<View>(R.id.fragment_sent_contact_us_recycler_view).visibility = View.VISIBLE

						// A new adapter replaces the old one on each successful load, with this
						// fragment as its click listener.
						requireView().findViewById<RecyclerView>(R.id.fragment_sent_contact_us_recycler_view).adapter = ContactAdapter(result, this@ContactListFragment)
					}
				}

				hideLoadingSpinner()
			}

			override fun onError(error: String?) {
				// The error text needs a resource lookup, so it is only shown while the fragment
				// is attached; the spinner is hidden either way.
				if (isAdded) {
					showError(getString(R.string.generic_error))
				}

				hideLoadingSpinner()
			}
		})
	}

	override fun onContactClick(contact: Contact) {
		if (activity != null) {
			val bundle = Bundle()
			bundle.putSerializable("CONTACT_PARAM", contact)

			val intent = Intent(context, ChatActivity::class.java)
			intent.putExtras(bundle)

			// The request code lets onActivityResult recognise this chat's return.
			startActivityForResult(intent, INTENT_ADAPTER)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			INTENT_ADAPTER -> {
				// Any result code reloads the list, including a cancelled chat.
				bindOrganization(organization!!)
			}

			else -> {
				super.onActivityResult(requestCode, resultCode, data)
			}
		}
	}

	companion object {

		private const val ARG_ORGANIZATION = "ORGANIZATION_ARG"

		private const val INTENT_ADAPTER = 999

		/**
		 * The organization is kept in the arguments bundle, so onCreate reads it again when the
		 * fragment is recreated.
		 */
		fun newInstance(organization: Organization?): ContactListFragment {
			val fragment = ContactListFragment()
			val args = Bundle()
			args.putSerializable(ARG_ORGANIZATION, organization)
			fragment.arguments = args
			return fragment
		}
	}

}
