/*
 * Builds the side-menu entries from app resources and locally stored organization data, and maps
 * the fixed entries back to fragments. buildMenuItems resolves an organization id, reads that
 * organization's settings row to switch optional modules on, then appends fixed items, custom
 * pages sorted by title and closing items, ending with logout. createFragment turns an item's id
 * back into a fragment and returns null for entries it has no fragment for.
 */
package app.util

import androidx.fragment.app.Fragment
import app.downloads.OrderedDownloadsFragment
import app.navigation.NavigationItem
import br.com.cni.talkative.R
import com.orm.SugarRecord
import history.HistoryFragment
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.forum.ui.ForumFragment
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.OrganizationPage
import media.talkative.mobify.models.OrganizationSettings
import app.scores.ScoresFragment
import ui.fragments.OrganizationListFragment

class NavigationMenu {
    companion object Factory {
        fun buildMenuItems(): ArrayList<NavigationItem> {
            val res = MobifyApplication.getInstance().resources
            // A custom id from ThemeDrawables wins; otherwise the restricted id when
            // hasRestrictOrganization is set, else the default id from resources.
            val organizationId: Int = ThemeDrawables.getCustomOrganizationId(MobifyApplication.getInstance()).let {
                if (it != null) it.toInt()
                else if (res.getBoolean(R.bool.hasRestrictOrganization)) res.getInteger(R.integer.restrictedOrganizationId)
                else res.getInteger(R.integer.defaultOrganizationId)
            }
            // Counts active organizations; under restriction only the restricted id is counted, so
            // My connections appears only if that organization is stored as active.
            var countOrg = SugarRecord.count<Organization>(Organization::class.java, "m_status=?", arrayOf("active"))
            if (res.getBoolean(R.bool.hasRestrictOrganization)) {
                countOrg = SugarRecord.count<Organization>(Organization::class.java, "m_status=? and id=?", arrayOf("active", res.getInteger(R.integer.restrictedOrganizationId).toString()))
            }
            // The first settings row for the chosen organization, or null if none; with null every
            // module flag below reads as off, except contact.
            val settings = SugarRecord
                .find(OrganizationSettings::class.java, "m_organization=?", organizationId.toString())
                .let { if (it == null || it.isEmpty()) null else it.first() }

            var list = ArrayList<NavigationItem>()

            val hasRestrictOrganization = res.getBoolean(R.bool.hasRestrictOrganization)

            // Under restriction the first entry is labelled invitations instead of organizations;
            // createFragment sends both to the same list fragment.
            list.add(NavigationItem(if (hasRestrictOrganization) R.string.invitations else R.string.organizations, R.drawable.ic_item_organizations, null))
            if (countOrg > 0) { list.add(NavigationItem(R.string.my_connections, R.drawable.ic_item_connections, null)) }
            list.add(NavigationItem(R.string.scores_and_achievements, R.drawable.ic_item_ranking, null))
            list.add(NavigationItem(R.string.history, R.drawable.ic_item_history, null))
            if (settings?.moduleForum == true) { list.add(NavigationItem(R.string.forum, R.drawable.ic_forum, null)) }
            if (settings?.moduleDownloads == true) { list.add(NavigationItem(R.string.downloads, R.drawable.ic_item_downloads, null)) }
            list.add(NavigationItem(R.string.help_support, R.drawable.ic_item_suggestions, null))
            list.add(NavigationItem(R.string.tips, R.drawable.ic_faq, null))

            /* INSERIR OS ITENS CUSTOMIZADOS */
            var pages = SugarRecord.listAll(OrganizationPage::class.java)
            // compareValues orders pages with a null title before any titled page.
            var sorted = pages.sortedWith(PageTitleComparator())
            for (page in sorted) {
                // Custom pages pass their record id where other items pass a string resource id,
                // with the page title as label.
                list.add(NavigationItem(page.id.toInt(), R.drawable.ic_custom_section, page.title))
            }

            var hasDonation = settings?.moduleDonation == true
            // Contact shows unless settings exist and set moduleContact to false; donation needs
            // an explicit true and a restricted organization.
            var hasContact = settings?.moduleContact ?: true
            if (hasRestrictOrganization && hasDonation) {
                list.add(NavigationItem(R.string.menu_donation, R.drawable.ic_item_donation, null))
            }
            if (hasContact) {
                list.add(NavigationItem(R.string.contact_us, R.drawable.ic_item_complaints, null))
            }
            list.add(NavigationItem(R.string.logout, R.drawable.ic_item_logout, null))
            return list
        }

        class PageTitleComparator : Comparator<OrganizationPage> {
            override fun compare(first: OrganizationPage?, second: OrganizationPage?): Int {
                return compareValues(first?.title, second?.title)
            }
        }

        fun createFragment(id: Int): Fragment? {
            // Ids for connections, help, tips, contact, logout and custom pages fall through to
            // null, leaving those entries to the caller.
            return when (id) {
                R.string.scores_and_achievements -> ScoresFragment.create()
                R.string.history -> HistoryFragment.create()
                R.string.invitations -> OrganizationListFragment.newInstance()
                R.string.organizations -> OrganizationListFragment.newInstance()
                R.string.downloads -> OrderedDownloadsFragment.newInstance()
                R.string.forum -> ForumFragment.create()
                else -> null
            }
        }
    }
}
