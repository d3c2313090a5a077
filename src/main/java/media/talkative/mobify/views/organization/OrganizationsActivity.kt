/*
 * Hosts the organization list fragment beneath a toolbar with an up button. onCreate puts the
 * fragment into R.id.fragment and picks the title from the restriction flag. The fragment reports
 * loading through LoadingCallbacks, and the two overrides forward this to the base class spinner.
 */
package media.talkative.mobify.views.organization

import android.os.Bundle
import android.view.WindowManager

import br.com.cni.talkative.R

import ui.fragments.OrganizationListFragment

import media.talkative.mobify.base.BaseToolbarActivity

class OrganizationsActivity : BaseToolbarActivity(), OrganizationListFragment.LoadingCallbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organizations)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        supportFragmentManager.beginTransaction().replace(R.id.fragment, OrganizationListFragment.newInstance()).commit()

        setTitle(getString(if(resources.getBoolean(R.bool.hasRestrictOrganization)) R.string.invitations else R.string.organizations))
    }


    override fun showLoading() {
        showLoadingSpinner()
    }

    override fun hideLoading() {
        hideLoadingSpinner()
    }

}
