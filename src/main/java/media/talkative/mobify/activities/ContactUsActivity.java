/*
 * Shows a contact screen for one chosen organization, with a header that lists organizations and
 * two tabs that swap fragments. Only when a login exists, onCreate runs setupContent, setupTabs
 * and showTabFragment in that order. setupContent picks the organization list and the starting
 * organization, which applyOrganization stores, saves and shows, and showTabFragment then builds
 * the tab fragment from it. Later picks from the header list go through onOrganizationSelected and
 * rebind the current fragment instead of replacing it.
 */
package media.talkative.mobify.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.OrganizationAdapter;

import br.com.cni.talkative.R;

import app.contact.ContactFragment;
import app.contact.ContactListFragment;
import app.contact.ContactUsFragment;

import com.google.android.material.tabs.TabLayout;
import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import media.talkative.mobify.base.BaseCollapsingToolbarActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;

import app.util.ThemeDrawables;

public class ContactUsActivity extends BaseCollapsingToolbarActivity implements OrganizationAdapter.OnOrganizationSelectedListener {

    private Login login;
    private Organization organization;

    private CircleImageView avatarView;
    private TextView nameView;

    private View selectOrgLayout;
    private View contactLayout;

    private OrganizationAdapter orgAdapter;

    private ContactFragment tabFragment;
    /**
     * Position of the active tab; 0 means the ContactUsFragment tab and any other value the
     * ContactListFragment tab, matching the tab order in setupTabs.
     */
    private int selectedTab = 0;

    /**
     * Assigned in onCreateOptionsMenu; the picker's click handlers use it, so the menu must exist
     * before they run.
     */
    private MenuItem closeItem = null;

    /**
     * Creates a fragment only when there is none or the current one is of the other class, so
     * showing the tab already shown does not rebuild it. The new fragment gets whatever
     * organization is current, which may be null if none was found.
     */
    private void showTabFragment() {
        if (this.login != null) {
            if (this.selectedTab == 0) {
                if (this.tabFragment == null || !this.tabFragment.getClass().equals(ContactUsFragment.class)) {
                    this.tabFragment =
                            ContactUsFragment.Factory.newInstance(this.organization);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, this.tabFragment).commit();
                }
            } else {
                if (this.tabFragment == null || !this.tabFragment.getClass().equals(ContactListFragment.class)) {
                    this.tabFragment =
                            ContactListFragment.Companion.newInstance(this.organization);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, this.tabFragment).commit();
                }
            }
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void setupContent() {
        setContentView(R.layout.activity_contact_us);

        // assuring that the keyboard will not be shown until the user tap on the edit text
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // inflating the header view into the collapsing content
            LinearLayout content = findViewById(R.id.collapsing_content);
            // Inflated against the collapsing container without attaching it, so it gets that
            // container's layout params, and then added once by addView.
            final View headerLayout = getLayoutInflater().inflate(R.layout.view_actionbar_contact_us, content, false);
            content.addView(headerLayout);

            // Same preferences file and key that applyOrganization writes, so the last chosen
            // organization is reused on the next visit.
            SharedPreferences prefs = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

            List<Organization> orgs;
            // Precedence: an id from ThemeDrawables, then the restricted resource id, then
            // the aggregated resource id; only without any of these are all active organizations
            // without a custom app listed. Every branch sorts by name.
            Long restrictedOrganizationId = ThemeDrawables.Factory.getCustomOrganizationId(MobifyApplication.getInstance());
            if (restrictedOrganizationId != null) {
                orgs = SugarRecord.find(
                    Organization.class,
                    "m_status=? and id=?",
                    new String[]{"active",
                    String.valueOf(restrictedOrganizationId)},
                    null, "m_name ASC", null
                );
            } else if (getResources().getBoolean(R.bool.hasRestrictOrganization)) {
                orgs = SugarRecord.find(
                    Organization.class,
                    "m_status=? and id=?",
                    new String[]{"active",
                    String.valueOf(getResources().getInteger(R.integer.restrictedOrganizationId))},
                    null, "m_name ASC", null
                );
            } else if (getResources().getBoolean(R.bool.hasAggregateOrganization)) {
                orgs = SugarRecord.find(
                    Organization.class,
                    "m_status=? and id=?",
                    new String[]{"active",
                    String.valueOf(getResources().getInteger(R.integer.aggregatedOrganizationId))},
                    null, "m_name ASC", null
                );
            } else {
                orgs = SugarRecord.find(
                    Organization.class,
                    "m_status=? and m_custom_app=0",
                    new String[]{"active"},
                    null, "m_name ASC", null
                );
            }

            // A ThemeDrawables id overrides any saved choice; otherwise the saved id is used,
            // falling back to the first listed organization or -1. For example, with nothing saved
            // and an empty list, -1 reaches selectOrganization, which finds nothing and leaves
            // organization null.
            Long selectedOrgId = restrictedOrganizationId != null ? restrictedOrganizationId
                    : prefs.getLong("CONTACT_US_ORG_SELECTED", orgs.isEmpty() ? -1L : orgs.get(0).getId());

            RecyclerView organizations = headerLayout.findViewById(R.id.rv_contact_us_orgs);
            organizations.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

            this.orgAdapter = new OrganizationAdapter(this, orgs, selectedOrgId);
            organizations.setAdapter(this.orgAdapter);

            this.avatarView = headerLayout.findViewById(R.id.img_organization);
            this.nameView = headerLayout.findViewById(R.id.txt_organization);

            this.selectOrgLayout = headerLayout.findViewById(R.id.layout_select_org);
            this.contactLayout = headerLayout.findViewById(R.id.layout_contact_us_org);

            TextView changeOrgView = findViewById(R.id.txt_change_organization);
            // Hidden for zero or one organization, since there is nothing to switch to.
            if (orgs.size() > 1) {
                changeOrgView.setVisibility(View.VISIBLE);
            } else {
                changeOrgView.setVisibility(View.GONE);
            }
            // Opens the picker over the contact area; INVISIBLE keeps contactLayout's space in the
            // layout while hiding it.
            changeOrgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectOrgLayout.setVisibility(View.VISIBLE);
                    contactLayout.setVisibility(View.INVISIBLE);
                    closeItem.setVisible(true);
                }
            });

            // Applies the starting organization before the tabs are built, so showTabFragment can
            // hand it to the first fragment.
            selectOrganization(selectedOrgId);
        }
        setHasTabs(true);
    }

    /**
     * The one place where an organization becomes current: the existing fragment is rebound rather
     * than replaced, the header is refreshed and the id is saved. On the first call from
     * setupContent tabFragment is still null, so only later calls rebind.
     */
    private void applyOrganization(Organization org) {
        organization = org;

        if (tabFragment != null) {
            tabFragment.bindOrganization(organization);
        }

        SharedPreferences prefs = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

        // The grey color shows while the avatar loads and also if loading fails.
        Picasso.with(this)
                .load(organization.getAvatar())
                .placeholder(R.color.textLightGrey)
                .error(R.color.textLightGrey)
                .into(avatarView);
        nameView.setText(organization.getName());

        prefs.edit().putLong("CONTACT_US_ORG_SELECTED", organization.getId()).apply();
    }

    /**
     * Looks the id up again among active organizations, so a saved id for an organization that is
     * no longer active or no longer stored is ignored: nothing is applied and false is returned.
     */
    private boolean selectOrganization(Long id) {
        List<Organization> result = SugarRecord.find(Organization.class, "m_status=? and id=?", "active", id.toString());
        Organization org = null;
        if (result != null && result.size() > 0) {
            org = result.get(0);
            if (org != null) {
                applyOrganization(org);
            }
        }
        return org != null;
    }

    /**
     * removeAllTabs keeps repeated calls from duplicating tabs. The listener is attached after
     * both tabs are added, so the automatic selection of the first tab raises no callback;
     * onCreate calls showTabFragment itself.
     */
    private void setupTabs() {
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.removeAllTabs();

        TabLayout.Tab contactUs = tabLayout.newTab().setText(getString(R.string.new_message));
        TabLayout.Tab contactForm = tabLayout.newTab().setText(getString(R.string.send_messages));

        tabLayout.addTab(contactUs, 0);
        tabLayout.addTab(contactForm, 1);
        tabLayout.addOnTabSelectedListener(createTabListener());
    }

    /**
     * Called by the adapter when a header organization is tapped; switches to it, moves the
     * adapter's highlight and closes the picker the same way the close item does.
     */
    @Override
    public void onOrganizationSelected(Organization org) {
        selectOrganization(org.getId());
        this.orgAdapter.setSelectedOrganizationId(org.getId());

        selectOrgLayout.setVisibility(View.INVISIBLE);
        contactLayout.setVisibility(View.VISIBLE);
        closeItem.setVisible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get login instance from application
        login = MobifyApplication.getInstance().getLogin();

        // Without a login no content view is set and the screen stays empty.
        if (login != null) {
            setupContent();
            setupTabs();
            showTabFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.context, menu);
        closeItem = menu.findItem(R.id.close);
        closeItem.getIcon().setColorFilter(
                ThemeDrawables.Factory.getThemeColor(this, R.color.colorAccent),
                PorterDuff.Mode.SRC_IN
        );
        // Hidden until the change-organization link opens the picker.
        closeItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Close returns from the picker to the contact area; every other item goes to the base
        // class.
        if (id == R.id.close) {
            selectOrgLayout.setVisibility(View.INVISIBLE);
            contactLayout.setVisibility(View.VISIBLE);

            closeItem.setVisible(false);

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public TabLayout.OnTabSelectedListener createTabListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Acts only when the position really changes, so showTabFragment is not called
                // again for the same tab.
                if (selectedTab != tab.getPosition()) {
                    selectedTab = tab.getPosition();
                    showTabFragment();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }
}
