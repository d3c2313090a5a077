/*
 * Shows the user's closed rankings as a paged list, one row per ranking that has a matching
 * account and a locally stored organization. A RankingsViewModel asks for the "closed" set on
 * creation, on pull-to-refresh and when the list is scrolled to its end. Its network state drives
 * the refresh spinner. Each new accounts list is paired with the rankings list to build
 * RankingPlaces rows, which accumulate in places. Row buttons are forwarded to the host activity,
 * which must implement ClosedRankingsListener.
 */
package media.talkative.mobify.views.achievement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.cni.talkative.R;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.talkative.mobify.base.NetworkState;
import media.talkative.mobify.models.Badge;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.RankingPlaces;
import media.talkative.mobify.models.Reward;

import rankings.RankingsViewModel;

public class ClosedRankingsFragment extends Fragment {

    private ClosedRankingsListener listener;
    private SwipeRefreshLayout refreshLayout;
    private RankingsViewModel viewModel;
    private View placeholder;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Rows accumulated across pages. Only pull-to-refresh empties this list, and each new adapter
     * receives it directly.
     */
    private List<RankingPlaces> places;

    public ClosedRankingsFragment() {
        super();
    }

    /**
     * Factory method for this fragment class.
     *
     * @return A new instance of fragment ClosedRankingsFragment.
     */

    public static ClosedRankingsFragment newInstance() {
        ClosedRankingsFragment fragment = new ClosedRankingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Fails at once with a RuntimeException when the host does not implement the listener,
        // because the adapter's buttons call it without checks.
        super.onAttach(context);
        if (context instanceof ClosedRankingsListener) {
            listener = (ClosedRankingsListener) context;
        } else {
            throw new RuntimeException(context + " must implement ClosedRankingsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_closed_rankings, container, false);
        Context context = rootView.getContext();

        refreshLayout = rootView.findViewById(R.id.swipeRefreshClosedRankings);
        recyclerView = rootView.findViewById(R.id.recyclerViewClosedRankings);

        placeholder = rootView.findViewById(R.id.placeholder);
        TextView titleText = placeholder.findViewById(R.id.txt_placeholder_title);
        TextView descriptionText = placeholder.findViewById(R.id.txt_placeholder_description);

        titleText.setText(R.string.no_closed_rankings_title);
        descriptionText.setText(R.string.no_closed_rankings_description);

        // Uses this fragment's own ViewModelStore, so the model lives as long as this fragment
        // instance.
        viewModel = new ViewModelProvider(getViewModelStore(),
                new RankingsViewModel.ViewModelFactory())
                .get(RankingsViewModel.class);

        refreshLayout.setOnRefreshListener(this::refreshRankings);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(createScrollListener());

        // Starts in the empty state; bindRankings swaps the list in once a non-empty page of
        // accounts arrives.
        placeholder.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // The observers are bound to the view lifecycle owner, so they are removed when this view
        // is destroyed even if the fragment itself lives on.
        observeViewModel();

        places = new ArrayList<>();

        viewModel.fetchRankingsAccounts("closed", true);

        return rootView;
    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                // Loads the next page when the last item is visible. For example, with 5 children
                // visible, first visible position 15 and 20 items, 5 + 15 >= 20 triggers a fetch.
                // A list of fewer than 4 items, or an empty one (first position -1), never
                // triggers. No fetch starts while the refresh spinner shows.
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && pastVisiblesItems >= 0 && totalItemCount >= 4) {
                    if (!refreshLayout.isRefreshing()) {
                        viewModel.fetchRankingsAccounts("closed", false);
                    }
                }
            }
        };
    }

    private void observeViewModel() {
        viewModel.getNetworkState().observe(this.getViewLifecycleOwner(), this::updateLoadingState);
        viewModel.getRankings().observe(this.getViewLifecycleOwner(), ClosedRankingsFragment::onAccountsUpdated);
        viewModel.getRankingAccounts().observe(this.getViewLifecycleOwner(), this::bindRankings);
    }

    private static void onAccountsUpdated(final List<Ranking> rankings) {

    }

    private void refreshRankings() {
        // Clearing first makes the next bindRankings rebuild the list from the first page instead
        // of appending to the old rows.
        places.clear();
        viewModel.fetchRankingsAccounts("closed", true);
    }

    private void updateLoadingState(NetworkState status) {
        switch (status.getStatus()) {
            case LOADING:
                refreshLayout.setRefreshing(true);
                break;
            case FAILED:
            case SUCCESS:
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    /**
     * Builds one row per ranking from the current rankings value and this accounts list, appends
     * the rows to places and replaces the adapter. An empty accounts list returns at once and
     * leaves the view as it was, so the placeholder stays until some account arrives.
     */
    private void bindRankings(final List<RankingAccount> accounts) {
        if (accounts.isEmpty()) {
            return;
        }

        List<RankingPlaces> newPlaces = new ArrayList<>();
        List<Ranking> rankings = viewModel.getRankings().getValue();

        if (rankings != null) {
            try {
                for (Ranking ranking : rankings) {

                    List<Badge> badges;
                    List<Badge> groups;
                    Map<String, List<Badge>> badgesMap = new HashMap<>();

                    RankingPlaces rankingPlaces = new RankingPlaces();
                    rankingPlaces.setRanking(ranking);

                    // Ranking i belongs to account i, both taken from the same page.
                    if (!accounts.isEmpty()) {
                        // Pairs by position: each ranking gets the account at its own index in
                        // rankings. If accounts is shorter, get throws, and the catch keeps the
                        // rows built before that point.
                        RankingAccount account = accounts.get(rankings.indexOf(ranking));
                        rankingPlaces.setRankingAccount(account);

                        // A ranking whose organization is not in the local Sugar table produces no
                        // row.
                        Organization organization = SugarRecord.findById(Organization.class, ranking.getOrganization());
                        if (organization != null) {

                            badges = account.getBadges();
                            for (Badge badge : badges) {
                                if (badge.getBadgeType() != null &&
                                        badge.getBadgeType().getBadge() != null) {
                                    // Groups badges by a key taken from their dash-separated type
                                    // name. With three or more parts the second part is the key,
                                    // otherwise the first, so "a-b-c" goes under "b" and "a-b"
                                    // under "a". A name made only of dashes splits to an empty
                                    // array and is skipped.
                                    String[] badgeSlice = badge.getBadgeType().getBadge().split("-");
                                    if (badgeSlice.length > 0) {
                                        int index = badgeSlice.length > 2 ? 1 : 0;
                                        String key = badgeSlice[index];
                                        groups = badgesMap.get(key);
                                        if (groups == null) {
                                            groups = new ArrayList<>();
                                            badgesMap.put(key, groups);
                                        }
                                        groups.add(badge);
                                    }
                                }
                            }


                            rankingPlaces.setOrganization(organization);
                            rankingPlaces.setBadges(badges);
                            rankingPlaces.setBadgesMap(badgesMap);
                            newPlaces.add(rankingPlaces);
                        }
                    }
                }
                // Rows are appended here, or in the catch below if building them stops early.
                places.addAll(newPlaces);
            } catch (Exception t) {
                // Rows built before the failure are still added, so a failure drops only that
                // ranking and the ones after it.
                Log.e("ClosedRankingsFragment", "Failed to build ranking rows", t);
                places.addAll(newPlaces);
            }
        }

        placeholder.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // A new adapter is set for each page, which resets the scroll position; the scroll below
        // makes up for that.
        recyclerView.setAdapter(new RankingPlacesAdapter(getContext(), places, listener));

        if (places.size() > 10) {
            // Jumps to the first newly added row: after adding 5 rows to reach 12, it scrolls to
            // position 7. Lists of 10 or fewer rows stay at the top.
            recyclerView.scrollToPosition(places.size() - newPlaces.size());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer points at the activity; adapters created earlier still
        // hold their own reference.
        listener = null;
    }

    public interface ClosedRankingsListener {
        void showFinalScore(RankingPlaces places);

        void showRankingRewards(RankingPlaces places);

        void claimReward(Ranking ranking, Reward reward);
    }
}
