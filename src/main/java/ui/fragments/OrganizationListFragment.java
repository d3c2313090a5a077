/*
 * Lists the user's organizations in a RecyclerView, loads them off the main thread from
 * OrganizationRepository, and narrows them with a search field in the options menu. Row actions
 * from the adapter either go to the repository (enter, exit) or open a detail or achievements
 * screen. The fragment registers with EventDispatcher in onCreate and unregisters in onDestroy, so
 * organization updates and switches made elsewhere refresh single rows. Order matters:
 * onViewCreated builds the adapter, then onActivityCreated takes the host as LoadingCallbacks and
 * starts the load, which needs both of them.
 */
package ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.OrganizationRepository;
import app.organization.OrganizationAdapter;
import app.util.ThemeDrawables;
import app.util.TutorialHelper;

import br.com.cni.talkative.R;

import organizations.OrganizationListener;

import java.util.ArrayList;
import java.util.List;

import media.talkative.mobify.models.Organization;
import media.talkative.mobify.views.achievement.OrgAchievementsActivity;
import media.talkative.mobify.views.organization.OrganizationDetailActivity;

import events.EventDispatcher;

public class OrganizationListFragment extends Fragment implements OrganizationAdapter.OrganizationListener, OrganizationListener {

    /**
     * This is the host activity, set in onActivityCreated. It shows and hides the loading
     * indicator around the load.
     */
    private LoadingCallbacks loadingListener;
    private RecyclerView recyclerView;
    /**
     * The adapter is null until onViewCreated. Dispatcher events can arrive before that, because
     * registration happens in onCreate.
     */
    private OrganizationAdapter adapter;

    public OrganizationListFragment() {
    }

    public static OrganizationListFragment newInstance() {
        OrganizationListFragment fragment = new OrganizationListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onOrganizationUpdated(Organization organization) {
        if (adapter != null) {
            adapter.updateOrganizationStatus(organization);
        }
    }

    /**
     * The anonymous task keeps a reference to this fragment until it finishes. The lint warning
     * about that is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadOrganizations() {
        new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected void onPreExecute() {
                loadingListener.showLoading();
            }

            @Override
            protected List<Organization> doInBackground(Void... params) {
                // This runs on a background thread, so the repository read does not block the UI.
                return OrganizationRepository.getInstance().getOrganizations();
            }

            @Override
            protected void onPostExecute(List<Organization> result) {
                // If the fragment has been detached before the load ends, the result is dropped
                // and hideLoading is not called.
                if (getActivity() != null) {
                    // The adapter gets its own copy, so later changes to the repository's list do
                    // not reach it directly.
                    adapter.setOrganizations(new ArrayList<>(result));
                    loadingListener.hideLoading();
                }
            }
        }.execute();
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view_organizations);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty and is filled by loadOrganizations. This fragment is passed in
        // to receive the row actions.
        adapter = new OrganizationAdapter(new ArrayList<Organization>(), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onExit(Organization organization) {
        // Exit and enter only change state through the repository; the list is not reloaded here.
        OrganizationRepository.getInstance().deactivateOrganization(organization);
    }

    @Override
    public void onEnter(Organization organization) {
        OrganizationRepository.getInstance().activateOrganization(organization);
    }

    @Override
    public void onDetails(Organization organization) {
        if (getActivity() != null) {
            Intent details = new Intent(getActivity(), OrganizationDetailActivity.class);
            // The organization travels under the key "organization_param". This putExtra overload
            // compiles only if Organization is Serializable or Parcelable.
            details.putExtra("organization_param", organization);
            startActivity(details);
        }
    }

    public void filterOrganizations(String query) {
        // An empty query is passed as null rather than "". For example, "ab" calls filter("ab")
        // and "" calls filter(null). The query itself must not be null.
        if (query.length() > 0) {
            adapter.filter(query);
        } else {
            adapter.filter(null);
        }
    }

    @Override
    public void onOpen(Organization organization) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), OrgAchievementsActivity.class);
            intent.putExtra("organization_param", organization);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must implement LoadingCallbacks, or this cast throws ClassCastException.
        loadingListener = (LoadingCallbacks) getActivity();
        loadOrganizations();
        // Tutorial section 6 is shown only when the hasRestrictOrganization resource flag is
        // false.
        if (!getResources().getBoolean(R.bool.hasRestrictOrganization)) {
            TutorialHelper.showSection(getContext(), 6, false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and removing in onDestroy keeps the events flowing while the view is
        // destroyed and rebuilt.
        EventDispatcher.getInstance().addOrganizationListener(this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);

        final MenuItem menuItem = menu.findItem(R.id.search);

        // set color filter to search button
        menuItem.getIcon().setColorFilter(ThemeDrawables.Factory.getThemeColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setSubmitButtonEnabled(false);
        // Turning iconified mode off, both by default and right now, keeps the text field open
        // instead of showing only an icon.
        searchView.setIconifiedByDefault(false);

        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.search_organizations));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the default handling. Filtering already happens
                // on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterOrganizations(newText);
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.requestFocus();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Setting the text to "" fires onQueryTextChange, which calls filter(null) and
                // restores the full list when the search closes.
                searchView.setQuery("", true);
                searchView.clearFocus();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organization, container, false);
    }

    @Override
    public void onDestroy() {
        EventDispatcher.getInstance().removeOrganizationListener(this);
        super.onDestroy();
    }

    /**
     * The dispatcher events with empty handlers are ignored. Only single-organization updates and
     * switches reach the adapter.
     */
    @Override
    public void onOrganizationsReset() {

    }

    @Override
    public void onOrganizationChanged() {

    }

    @Override
    public void onOrganizationsClosed() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is built here, before onActivityCreated starts the load that fills it.
        // setHasOptionsMenu makes the system call onCreateOptionsMenu.
        setupRecyclerView(getView());
        setHasOptionsMenu(true);
    }

    @Override
    public void onOrganizationSwitched(Organization organization) {
        // The null check covers a switch event that arrives before the view, and with it the
        // adapter, exists.
        if (adapter != null) {
            adapter.updateOrganizationStatus(organization);
        }
    }

    @Override
    public void onOrganizationsRefreshed() {

    }

    /**
     * Must be implemented by the activity that hosts this fragment. It is called on the main
     * thread before and after each load.
     */
    public interface LoadingCallbacks {
        void hideLoading();

        void showLoading();
    }
}
