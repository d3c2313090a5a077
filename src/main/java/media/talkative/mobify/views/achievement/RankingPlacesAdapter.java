/*
 * Renders RankingPlaces rows for closed rankings: organization avatar and name, the account's
 * points and position, the ranking title and date span, and a won-reward marker. It keeps the list
 * it is given without copying, so rows that ClosedRankingsFragment appends show up once a new
 * adapter or a change notice arrives. Each holder keeps the row it last displayed. Its
 * final-score, rewards and take-reward buttons report that row to the ClosedRankingsListener.
 */
package media.talkative.mobify.views.achievement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cni.talkative.R;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.RankingPlaces;

public class RankingPlacesAdapter extends RecyclerView.Adapter<RankingPlacesAdapter.RankingViewHolder> {

    private List<RankingPlaces> places;
    private Context context;
    private final ClosedRankingsFragment.ClosedRankingsListener listener;

    public RankingPlacesAdapter(Context context, List<RankingPlaces> rankings, ClosedRankingsFragment.ClosedRankingsListener listener) {
        this.context = context;
        this.places = rankings;
        this.listener = listener;
    }

    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rankingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_closed_ranking_item, parent, false);
        return new RankingViewHolder(rankingView);
    }

    @Override
    public void onBindViewHolder(final RankingViewHolder holder, int position) {

        RankingPlaces placeItem = places.get(position);
        Organization organization = placeItem.getOrganization();
        Ranking ranking = placeItem.getRanking();
        RankingAccount rankingAccount = placeItem.getRankingAccount();
        // Stored on the holder because holders are reused for other rows. The button handlers read
        // this field, so they act on the row now shown, not the one the holder was created for.
        holder.places = placeItem;

        // A null or empty avatar shows the bundled drawable instead, which also replaces any image
        // left from the holder's previous row.
        if (organization.getAvatar() != null && !organization.getAvatar().isEmpty()) {
            Picasso picasso = Picasso.with(this.context);
            picasso.load(organization.getAvatar())
                    .into(holder.organizationImage);
        } else {
            holder.organizationImage.setImageResource(R.drawable.item_talkative);
        }

        holder.organizationName.setText(organization.getName());

        int points = 0;
        // A missing points value shows as 0 rather than failing the bind.
        try {
            points = rankingAccount.getPoints().intValue();
        } catch (NullPointerException np) {
        }

        holder.scoreText.setText(String.format(context.getString(R.string.new_score_short), points));
        // The position is shown with an ordinal sign, so 3 becomes "3º".
        holder.placeText.setText(String.format("%sº", rankingAccount.getPosition()));

        holder.rankingTitle.setText(ranking.getTitle());

        Date openDate = ranking.getOpenAt();
        Date closeDate = ranking.getCloseAt();

        // The date line needs both dates. Otherwise it is cleared, so a reused holder does not
        // keep an earlier row's dates.
        if (openDate != null && closeDate != null) {
            // The format is built on each bind from the localized R.string.date_fmt pattern and
            // the device locale.
            @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat(context.getString(R.string.date_fmt), Locale.getDefault());
            String openDateStr = format.format(openDate);
            String closeDateStr = format.format(closeDate);

            String rankingDate = String.format(this.context.getString(R.string.date_ranking), openDateStr, closeDateStr);
            holder.rankingDate.setText(rankingDate);
        } else {
            holder.rankingDate.setText("");
        }

        boolean hasRewards = MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRewards);

        // The reward marker shows only when the account has a reward, has not rescued it, and the
        // hasRewards resource is true.
        holder.rewardLayout.setVisibility(rankingAccount.getReward() == null || rankingAccount.getRescued() || !hasRewards ? View.GONE : View.VISIBLE);

        holder.rootView.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View view) {
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public class RankingViewHolder extends RecyclerView.ViewHolder {

        final View rootView;
        CircleImageView organizationImage;
        TextView organizationName;
        TextView scoreText;
        TextView placeText;
        View rewardLayout;
        TextView rankingTitle;
        TextView rankingDate;
        RankingPlaces places;

        public RankingViewHolder(View itemView) {

            super(itemView);
            rootView = itemView;

            organizationImage = rootView.findViewById(R.id.img_organization);
            organizationName = rootView.findViewById(R.id.txt_organization);
            scoreText = rootView.findViewById(R.id.txt_score);
            placeText = rootView.findViewById(R.id.txt_place);
            rewardLayout = rootView.findViewById(R.id.layout_won_reward);
            rankingTitle = rootView.findViewById(R.id.txt_ranking_title);
            rankingDate = rootView.findViewById(R.id.txt_ranking_date);

            rootView.findViewById(R.id.btn_final_score).setOnClickListener(this::onFinalScoreClick);
            // The same hasRewards switch hides the rewards button on every row.
            boolean hasRewards = MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRewards);

            rootView.findViewById(R.id.btn_rewards).setVisibility(hasRewards ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.btn_rewards).setOnClickListener(this::onRewardsClick);
            rootView.findViewById(R.id.btn_take_reward).setOnClickListener(this::onTakeRewardClick);
        }

        private void onFinalScoreClick(View view) {
            listener.showFinalScore(places);
        }

        private void onRewardsClick(View view) {
            listener.showRankingRewards(places);
        }

        private void onTakeRewardClick(View view) {
            // Claims the reward of the account bound last; AchievementsActivity passes it on to
            // RewardContactService.
            listener.claimReward(this.places.getRanking(), this.places.getRankingAccount().getReward());
        }

    }
}
