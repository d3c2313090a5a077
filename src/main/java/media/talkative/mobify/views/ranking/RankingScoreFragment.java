/*
 * Shows the signed-in user's standing in a ranking above a paged list of the other accounts, with
 * an optional reward-claim button. newInstance stores RankingPlaces in the arguments and onCreate
 * reads it back, so both must run before onCreateView uses it. onCreateView fills the user summary
 * and starts loading page 1. Each LoadScoresTask fetches a page on a background thread, then
 * builds or extends the adapter on the main thread. The fields page, loading and hasMoreItems are
 * shared between the task and the scroll listener and decide when the next page is requested. The
 * host activity must implement RankingScoreListener, which receives the first-page loading
 * callbacks and reward claims.
 */
package media.talkative.mobify.views.ranking;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cni.talkative.R;

import com.squareup.picasso.Picasso;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingPlaces;
import media.talkative.mobify.models.Reward;

import app.account.RankingRepository;

public class RankingScoreFragment extends Fragment {
    private static final String ARG_RANKING_PLACES = "ranking_places_param";

    private RankingPlaces rankingPlaces;
    private RankingScoreListener listener;

    private RecyclerView recyclerView;
    private RankingScoreAdapter adapter;
    private View placeholderView;

    private LinearLayoutManager layoutManager;
    private int page = 1;
    private boolean loading;
    private boolean hasMoreItems;

    public RankingScoreFragment() {
       // required empty constructor
    }

    public static RankingScoreFragment newInstance(RankingPlaces rankingPlaces) {
        // Returns null rather than a fragment when any required part is missing, so callers must
        // check the result.
        if (rankingPlaces == null || rankingPlaces.getRankingAccount() == null || rankingPlaces.getRanking() == null){
            return null;
        }

        RankingScoreFragment fragment = new RankingScoreFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_RANKING_PLACES, rankingPlaces);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host has to implement the listener; any other host fails on attach.
        if (context instanceof RankingScoreListener) {
            listener = (RankingScoreListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RankingScoreListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankingPlaces = (RankingPlaces)getArguments().get(ARG_RANKING_PLACES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking_score, container, false);
        Context context = view.getContext();

        recyclerView = view.findViewById(R.id.list);
        placeholderView = view.findViewById(R.id.placeholder);

        TextView placeText = view.findViewById(R.id.txt_user_place);
        TextView nameText = view.findViewById(R.id.txt_user_name);
        TextView scoreText = view.findViewById(R.id.txt_user_score);
        ImageView imgProfile = view.findViewById(R.id.img_user_avatar);
        Button btnClaim = view.findViewById(R.id.btn_take_reward);

        // The claim button shows only when the rewards flag is on, the ranking is not "opened", a
        // reward exists and it has not been rescued. The list then gets 120dp of bottom padding to
        // clear the button, otherwise 80dp.
        if(MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRewards) && !rankingPlaces.getRanking().getStatus().equals("opened") && rankingPlaces.getRankingAccount().getReward() != null && !rankingPlaces.getRankingAccount().getRescued() ){
            // dp becomes pixels through the display density and the cast truncates; at density
            // 2.0, 120dp gives 240px.
            int pxListPadding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    120,
                    getResources().getDisplayMetrics()
            );

            btnClaim.setVisibility(View.VISIBLE);
            btnClaim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTakeReward(rankingPlaces.getRanking(), rankingPlaces.getRankingAccount().getReward());
                }
            });

            recyclerView.setPadding(0, 0, 0, pxListPadding);
        }
        else{
            int pxListPadding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    80,
                    getResources().getDisplayMetrics()
            );
            btnClaim.setVisibility(View.GONE);
            recyclerView.setPadding(0, 0, 0, pxListPadding);
        }

        // If the points are null, the catch leaves the score at 0.
        int score = 0;
        try{
            score = rankingPlaces.getRankingAccount().getPoints().intValue();
        }
        catch(NullPointerException e){}

        scoreText.setText(String.format(getContext().getString(R.string.new_score_short),score));
        placeText.setText(String.format("%sº", rankingPlaces.getRankingAccount().getPosition()));

        // The name and avatar come from the logged-in account's profile, not from the ranking
        // account.
        Login login = MobifyApplication.getInstance().getLogin();
        nameText.setText( login.getAccount().getProfile().getName());
        if( login.getAccount().getProfile().getAvatar()!= null && !login.getAccount().getProfile().getAvatar().isEmpty()){
            imgProfile.setImageResource(R.drawable.ic_avatar_image_default);
            Picasso.with(getContext())
                    .load( login.getAccount().getProfile().getAvatar())
                    .into(imgProfile);
        }else{
            imgProfile.setImageResource(R.drawable.ic_avatar_image_default);
        }

        TextView placeholderTitle = placeholderView.findViewById(R.id.txt_placeholder_title);
        TextView placeholderDescription = placeholderView.findViewById(R.id.txt_placeholder_description);
        placeholderTitle.setText(R.string.no_ranking_score_title);
        placeholderDescription.setText(R.string.no_ranking_score_description);

        // set up the RecyclerView
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // A new view starts over from page 1 with a new adapter.
        adapter = null;
        page = 1;
        new LoadScoresTask().execute();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // A page is fetched once the last visible row is within 5 of the end. With 22 rows
                // and the last visible at 17, 22 <= 22 triggers a load. The loading flag keeps a
                // second task from starting while one is in flight. The count includes the header
                // and loader rows.
                if (!loading && totalItemCount <= (lastVisibleItem + 5) && hasMoreItems) {
                    // Get more items
                    new LoadScoresTask().execute();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared here, which is why the task checks it for null before calling
        // back.
        listener = null;
    }

    public interface RankingScoreListener {
        void onTakeReward(Ranking ranking, Reward reward);
        void onRewardsLoading();
        void onRewardsLoaded();
    }

    /**
     * firstPage is captured in onPreExecute, so onPostExecute still knows after page has been
     * incremented.
     */
    class LoadScoresTask extends AsyncTask<Void, Void, Paginator<OtherRankingAccount>> {
        boolean firstPage;

        @Override
        protected Paginator<OtherRankingAccount> doInBackground(Void... voids) {
            // The current value of page is read on the background thread and advanced only in
            // onPostExecute.
            return RankingRepository.getInstance().loadOtherAccountsPage(rankingPlaces.getRanking().getPk(), page);
        }

        @Override
        protected void onPostExecute(Paginator<OtherRankingAccount> results){
            // With no activity the fragment is detached, and no views are touched.
            Activity activity = getActivity();
            if (activity != null){
                // A null or empty result leaves page, hasMoreItems and the adapter unchanged; only
                // on the first page does it switch to the placeholder.
                if (results != null && !results.getResults().isEmpty()){
                    if (firstPage){
                        // Hide the loading placeholder
                        placeholderView.setVisibility(View.GONE);

                        // Make sure the list is visible
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    page++;
                    // More pages exist exactly when the paginator reports a next link.
                    hasMoreItems = results.getNext() != null;

                    if (adapter == null){
                        // Create adapter with first page
                        adapter = new RankingScoreAdapter(getContext(), results.getResults(), rankingPlaces.getRanking(), rankingPlaces.getRankingAccount(), hasMoreItems, listener);
                        recyclerView.setAdapter(adapter);
                    } else{
                        // Append page to existing accounts
                        adapter.appendAccounts(results.getResults(), hasMoreItems);
                        // A full refresh also adds or removes the trailing loading row when
                        // hasMore changes.
                        adapter.notifyDataSetChanged();
                    }
                } else{
                    // First page and 0 accounts
                    if (firstPage){
                        // Show placeholder
                        placeholderView.setVisibility(View.VISIBLE);

                        // Make sure the list is hidden
                        recyclerView.setVisibility(View.GONE);
                    }
                }

                // The loaded callback fires only after the first page, matching the loading
                // callback in onPreExecute.
                if (firstPage && listener != null) {
                    listener.onRewardsLoaded();
                }
            }

            // The flag is cleared even when the activity is gone, so scrolling can trigger later
            // loads.
            loading = false;
        }

        @Override
        protected void onPreExecute(){
            loading = true;
            // The first page is identified by page still being 1.
            firstPage = page == 1;

            Activity activity = getActivity();
            if (activity != null && firstPage){
                // Notify listener
                if (listener != null) {
                    listener.onRewardsLoading();
                }

                // Show the loading placeholder
                placeholderView.setVisibility(View.VISIBLE);

                // Make sure the list is hidden
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
