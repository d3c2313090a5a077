/*
 * Shows the rewards of one ranking in a RecyclerView, or a no-rewards placeholder when there are
 * none. Each time its view is created it runs LoadRewardsTask, which syncs the ranking through
 * RankingRepository and pairs every stored Reward with the other ranking accounts that point to
 * it. The sorted result goes to RankingRewardsAdapter. The host activity must implement
 * ClosedRankingsListener; it is told when loading starts and ends and receives the adapter's
 * button clicks.
 */
package media.talkative.mobify.views.ranking;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cni.talkative.R;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.account.RankingRepository;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingPlaces;
import media.talkative.mobify.models.Reward;
import media.talkative.mobify.models.RewardAccounts;

public class RankingRewardsFragment extends Fragment {

    private ClosedRankingsListener listener;

    private RecyclerView recyclerView;
    private View placeholderView;
    private RankingPlaces rankingPlaces;

    /**
     * Returns null instead of a fragment when the data, its ranking or its ranking account is
     * missing; the activity treats that null as an error.
     */
    public static RankingRewardsFragment newInstance(RankingPlaces rankingPlaces) {
        if (rankingPlaces == null ||
                rankingPlaces.getRankingAccount() == null ||
                rankingPlaces.getRanking() == null) {
            return null;
        }

        RankingRewardsFragment fragment = new RankingRewardsFragment();
        Bundle args = new Bundle();
        args.putSerializable("ranking_places_param", rankingPlaces);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails here with a RuntimeException.
        if (context instanceof ClosedRankingsListener) {
            listener = (ClosedRankingsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ClosedRankingsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the argument set by newInstance; the fragment has no other source for its
        // data.
        rankingPlaces = (RankingPlaces) getArguments().get("ranking_places_param");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking_rewards, container, false);
        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        placeholderView = view.findViewById(R.id.placeholder);
        TextView placeholderText = (TextView) placeholderView.findViewById(R.id.txt_placeholder_title);
        TextView placeholderDesc = (TextView) placeholderView.findViewById(R.id.txt_placeholder_description);
        placeholderText.setText(R.string.no_ranking_rewards_title);
        placeholderDesc.setText(R.string.no_ranking_rewards_description);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // A new load starts whenever the view is recreated.
        new LoadRewardsTask().execute();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the task checks it for null before every callback.
        listener = null;
    }

    class LoadRewardsTask extends AsyncTask<Void, Void, List<RewardAccounts>> {
        @Override
        protected void onPreExecute() {
            // No activity means the fragment is no longer attached, so nothing is shown or
            // reported.
            if (getActivity() == null) {
                return;
            }

            if(listener != null) {
                listener.onRewardsLoading();
            }

            // The placeholder stays visible while loading and is swapped for the list only when
            // rewards arrive.
            placeholderView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }


        @Override
        protected List<RewardAccounts> doInBackground(Void... params) {
            // Stores this ranking's rewards, whichever way the screen was opened.
            RankingRepository.getInstance().syncRanking(rankingPlaces.getRanking().getPk());
            // Rewards are read back after the sync using the ranking's pk, the same key the sync
            // and account load use.
            List<Reward> rewards = SugarRecord.find(Reward.class,
                    "m_ranking = ?", String.valueOf(rankingPlaces.getRanking().getPk()));
            List<RewardAccounts> rewardAccountsList = new ArrayList<>();
            List<OtherRankingAccount> accounts = RankingRepository
                    .getInstance().loadOtherAccounts(rankingPlaces.getRanking().getPk());

            if (rewards != null) {
                for (Reward r : rewards) {
                    RewardAccounts rewardAccounts = new RewardAccounts();
                    rewardAccounts.setReward(r);

                    if(accounts != null) {
                        for (OtherRankingAccount a : accounts) {
                            // Accounts with no reward are skipped; an account goes under every
                            // reward whose id equals its reward's id.
                            if (a.getReward() != null && a.getReward().getId().equals(r.getId())) {
                                rewardAccounts.getOtherRankingAccounts().add(a);
                            }
                        }
                    }

                    rewardAccountsList.add(rewardAccounts);
                }
            }
            // Ordered by RewardAccounts' own comparison; the adapter shows rows in this order.
            Collections.sort(rewardAccountsList);
            return rewardAccountsList;
        }

        @Override
        protected void onPostExecute(List<RewardAccounts> result) {
            // A detached fragment updates nothing, and onRewardsLoaded is not called.
            if (getActivity() == null) {
                return;
            }

            if (result.isEmpty()) { // show placeholder
                placeholderView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                placeholderView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The listener is handed on so the adapter's button clicks reach the host
                // activity.
                recyclerView.setAdapter(new RankingRewardsAdapter(getContext(), result,
                        rankingPlaces.getRanking(), rankingPlaces.getRankingAccount(), listener));
            }

            if(listener != null) {
                listener.onRewardsLoaded();
            }

        }
    }

    /**
     * Implemented by the host activity: it opens regulations, sends take-reward requests and shows
     * or hides a spinner around each rewards load.
     */
    public interface ClosedRankingsListener {
        void onRegulationClick(Ranking ranking);

        void onTakeReward(Ranking ranking, Reward reward);

        void onRewardsLoaded();

        void onRewardsLoading();
    }
}
