/*
 * Shows one organization's invitation URL and a description that names the app. The URL can be
 * shared through the system chooser as a plain-text ACTION_SEND, or copied to the clipboard by
 * tapping its text. newInstance puts the organization into the fragment's argument bundle, and
 * onCreate reads it back before onCreateView uses it. Both click handlers read the URL from that
 * same field.
 */
package connections

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.ids.ViewIds
import br.com.cni.talkative.R
import media.talkative.mobify.components.CustomButton
import media.talkative.mobify.models.Organization

class InvitationFragment : Fragment() {

    /**
     * Read from the arguments in onCreate; it stays null when the arguments lack the key, and the
     * URL text and shared text are then null too.
     */
    private var organization: Organization? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        organization = arguments?.getSerializable(ORGANIZATION_ARG_KEY) as Organization?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_my_connections_invitation, container, false)
        rootView.findViewById<TextView>(ViewIds.invitationUrlText).text = organization?.invitationUrl
        // The description resource is a format template whose single argument is the app name.
        rootView.findViewById<TextView>(ViewIds.invitationDescriptionText)
                .text = String.format(getString(R.string.my_connections_invitation_description),
                                      getString(R.string.app_name))
        rootView.findViewById<CustomButton>(ViewIds.shareInvitationButton).setOnClickListener {
            // Does nothing when the fragment is detached, since starting the chooser needs a host
            // activity.
            activity?.let {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, organization?.invitationUrl)
                // createChooser makes the system show a target picker, titled with share_with,
                // even when a default share app exists.
                startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share_with)))
            }
        }

        rootView.findViewById<TextView>(ViewIds.invitationUrlText).setOnClickListener {
            activity?.let {
                val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE)
                        as ClipboardManager
                // Any exception while building or setting the clip is logged and reported with a
                // toast.
                try {
                    // The same URL string serves as both the clip label and the parsed URI stored
                    // in the clip.
                    val clip = ClipData.newRawUri(organization?.invitationUrl,
                            Uri.parse(organization?.invitationUrl))
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(activity, R.string.invite_link_copy, Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Log.e("InvitationFragment", "Could not copy invitation link", e)
                    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show()
                }
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val ORGANIZATION_ARG_KEY = "ORGANIZATION_ARG"

        /**
         * Returns null for a null organization, so callers must handle a missing fragment;
         * otherwise the organization travels in the argument bundle, which the framework keeps
         * when it recreates the fragment.
         */
        fun newInstance(organization: Organization?): InvitationFragment? {
            var fragment: InvitationFragment? = null
            if (organization != null) {
                fragment = InvitationFragment()
                val args = Bundle()
                args.putSerializable(ORGANIZATION_ARG_KEY, organization)
                fragment.arguments = args
            }

            return fragment
        }
    }
}
