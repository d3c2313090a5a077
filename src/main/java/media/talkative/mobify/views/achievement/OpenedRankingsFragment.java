/*
 * Shows the user's opened rankings in a pull-to-refresh list that loads more data when the user
 * scrolls to the end. onCreateView wires the views, scopes a RankingsViewModel to this fragment,
 * subscribes to its network state, rankings and ranking accounts, and asks for the first page.
 * handleRankings then pairs each ranking with the account at the same index, looks up its
 * Organization in the local Sugar store, groups the account's badges and appends the rows to the
 * places list. Each update puts a new adapter over that same growing list, and row clicks go to
 * the host activity through OpenedRankingsListener.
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
import rankings.RankingsViewModel;

public class OpenedRankingsFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private View placeholder;

    private LinearLayoutManager layoutManager;

    private OpenedRankingsListener listener;
    private RankingsViewModel viewModel;
    /**
     * Rows built from every page so far. Only reload clears them, and each new adapter receives
     * this same list by reference.
     */
    private List<RankingPlaces> places;

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static OpenedRankingsFragment newInstance() {
        OpenedRankingsFragment fragment = new OpenedRankingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OpenedRankingsListener because every row click is
        // forwarded to it; any other host fails here, at attach time.
        if (context instanceof OpenedRankingsListener) {
            listener = (OpenedRankingsListener) context;
        } else {
            throw new RuntimeException(context + " must implement OpenedRankingsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_opened_rankings, container, false);
        final Context context = view.getContext();
        refreshLayout = view.findViewById(R.id.swipeRefreshOpenedRankings);
        recyclerView = view.findViewById(R.id.recyclerViewOpenedRankings);
        placeholder = view.findViewById(R.id.placeholder);

        TextView txtPlaceHolderTitle = placeholder.findViewById(R.id.txt_placeholder_title);
        TextView txtPlaceholderDescription = placeholder.findViewById(R.id.txt_placeholder_description);
        txtPlaceHolderTitle.setText(R.string.no_opened_rankings_title);
        txtPlaceholderDescription.setText(R.string.no_opened_rankings_description);

        // The view model is scoped to this fragment's own store rather than the activity's, so it
        // lives as long as this fragment and is not shared with other screens.
        viewModel = new ViewModelProvider(this.getViewModelStore(),
                new RankingsViewModel.ViewModelFactory())
                .get(RankingsViewModel.class);

        refreshLayout.setOnRefreshListener(this::reload);

        layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(createScrollListener());

        // Starts with the empty-state placeholder shown; handleRankings swaps it for the list once
        // a non-empty account list arrives.
        placeholder.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        observeViewModel();

        places = new ArrayList<>();

        // The first load and reload pass true, while the scroll listener's follow-up fetches pass
        // false.
        viewModel.fetchRankingsAccounts("opened", true);
        return view;
    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new  RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fetches more once the last item is on screen: 5 visible children starting at
                // position 7 of 12 items gives 12 >= 12. It also needs at least 4 items and no
                // refresh in progress, so a short list or a running load does not ask again.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                boolean canScrollFurther = (visibleItemCount + firstVisibleItemPosition) >= totalItemCount;
                if (canScrollFurther && firstVisibleItemPosition >= 0 && totalItemCount >= 4
                        && !refreshLayout.isRefreshing()) {
                    viewModel.fetchRankingsAccounts("opened", false);
                }
            }
        };
    }

    private void reload() {
        // Drops the old rows before asking for the first page again, so the refreshed result is
        // not appended to them.
        places.clear();
        viewModel.fetchRankingsAccounts("opened", true);
    }

    private void observeViewModel() {
        // All three observers are tied to the view lifecycle, so they stop when the view is
        // destroyed and are registered again on the next onCreateView.
        viewModel.getNetworkState().observe(
                getViewLifecycleOwner(), this::handleState);
        viewModel.getRankings().observe(getViewLifecycleOwner(),
                OpenedRankingsFragment::onAccountsChanged);
        viewModel.getRankingAccounts().observe(getViewLifecycleOwner(),
                this::handleRankings);
    }

    /**
     * Mirrors request state on the swipe spinner: loading turns it on, success or failure turns it
     * off, and any other status leaves it as it is.
     */
    private void handleState(final NetworkState state) {
        switch (state.getStatus()) {
            case FAILED:
            case SUCCESS:
                refreshLayout.setRefreshing(false);
                break;
            case LOADING:
                refreshLayout.setRefreshing(true);
                break;
            default:
                break;
        }
    }

    private static void onAccountsChanged(List<Ranking> rankings) {
        // Rankings are read when the accounts arrive.
    }

    private void handleRankings(List<RankingAccount> accounts) {
        // An empty account list leaves both the list and the placeholder as they were.
        if (accounts.isEmpty()) {
            return;
        }

        List<RankingPlaces> newRankings = new ArrayList<>();

        // Rankings are read from the view model's current value, not from their observer, and
        // paired with accounts by index, so the account at position i must belong to the ranking
        // at position i.
        List<Ranking> rankings = viewModel.getRankings().getValue();

        if (rankings != null) {
            try {
                for (int i = 0; i < rankings.size(); i++) {
                    Ranking ranking = rankings.get(i);
                    Map<String, List<Badge>> badgesMap = new HashMap<>();
                    RankingPlaces rankingPlaces = new RankingPlaces();
                    rankingPlaces.setRanking(ranking);
                    if (accounts.isEmpty()) {
                        continue;
                    }
                    // If there are fewer accounts than rankings, get throws; the catch below logs
                    // it and skips places.addAll, so no row from this update is kept.
                    RankingAccount account = accounts.get(i);
                    rankingPlaces.setRankingAccount(account);

                    // A ranking whose organization id has no row in the local Sugar store is left
                    // out of the list.
                    Organization organization = SugarRecord.findById(
                            Organization.class, ranking.getOrganization());

                    if (organization == null) {
                        continue;
                    }

                    // Group badges by the middle part of names with three or more parts, else by the first.
                    for (Badge badge : account.getBadges()) {
                        if (badge.getBadgeType() == null || badge.getBadgeType().getBadge() == null) {
                            continue;
                        }

                        // For example "gold-quiz-1" has three parts and groups under "quiz", while
                        // "quiz-1" and "quiz" also group under "quiz". A name made only of dashes
                        // splits to an empty array and is skipped.
                        String[] badgeInfo = badge.getBadgeType().getBadge().split("-");

                        if (badgeInfo.length <= 0) {
                            continue;
                        }

                        String badgeKey = badgeInfo.length > 2 ? badgeInfo[1] : badgeInfo[0];
                        List<Badge> badgeList = badgesMap.get(badgeKey);

                        if (badgeList == null) {
                            badgeList = new ArrayList<>();
                            badgesMap.put(badgeKey, badgeList);
                        }

                        badgeList.add(badge);
                    }

                    rankingPlaces.setOrganization(organization);
                    rankingPlaces.setBadges(account.getBadges());
                    rankingPlaces.setBadgesMap(badgesMap);
                    rankingPlaces.setPlaces(account.getAccounts());

                    newRankings.add(rankingPlaces);

                }

                // Rows are appended only after the whole loop has finished without an exception.
                places.addAll(newRankings);
            } catch (Exception e) {
                Log.e("OpenedRankingsFragment", "Failed to build ranking rows", e);
            }
        }

        // The list is shown even when no row could be built, for example when rankings is null.
        // The adapter is rebuilt over the full places list each time instead of notifying an
        // existing one.
        placeholder.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(new RankingPlacesAdapter2(getContext(), places, listener));

        // Past 10 rows, scrolls to the first row of this page: with 15 rows, 5 of them new, it
        // scrolls to position 10.
        if (places.size() > 10) {
            recyclerView.scrollToPosition(places.size() - newRankings.size());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host here; an adapter built earlier still holds the listener it was given.
        listener = null;
    }

    public interface OpenedRankingsListener {
        void onRewardsClick(final RankingPlaces places);

        void onPartialScoreClick(final RankingPlaces places);

        void onBadgesClick(final RankingPlaces places);
    }
}
