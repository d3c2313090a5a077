/*
 * Lays out a ranking's rewards as one header row, one row per RewardAccounts entry and a closing
 * regulation-button row. While the ranking status is "opened", each reward row shows only the
 * reward's description. Otherwise it lists the accounts tied to that reward: four at first, plus
 * an extra row that appends the rest on tap, with the logged-in user highlighted and offered a
 * take-reward button. Clicks on the regulation and take-reward buttons go back through the
 * ClosedRankingsListener supplied by the fragment.
 */
package media.talkative.mobify.views.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.Reward;
import media.talkative.mobify.models.RewardAccounts;

public class RankingRewardsAdapter extends RecyclerView.Adapter<RankingRewardsAdapter.RewardViewHolder> {

    /**
     * Receives regulation and take-reward clicks from the rows.
     */
    private final RankingRewardsFragment.ClosedRankingsListener listener;

    private Context context;

    private Ranking ranking;

    private RankingAccount rankingAccount;

    /**
     * One entry per reward row; a reward row's adapter position minus 1 (for the header) is its
     * index here.
     */
    private List<RewardAccounts> rewards;

    public RankingRewardsAdapter(Context context, List<RewardAccounts> rewards, Ranking ranking, RankingAccount rankingAccount, RankingRewardsFragment.ClosedRankingsListener listener) {
        this.context = context;
        this.ranking = ranking;
        this.rankingAccount = rankingAccount;
        this.rewards = rewards;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == 0) { // Ranking Header
            Date openAt = ranking.getOpenAt();
            Date closeAt = ranking.getCloseAt();

            if (openAt != null && closeAt != null) {
                // Both dates use the resource pattern and are placed into the date_ranking
                // template; a missing date blanks the text.
                DateFormat format = new SimpleDateFormat(context.getString(R.string.date_fmt), Locale.getDefault());
                holder.dateView.setText(String.format(context.getString(R.string.date_ranking), format.format(openAt), format.format(closeAt)));
            } else {
                holder.dateView.setText("");
            }

            // Open rankings get a gray date and any other status a red one.
            if ("opened".equals(ranking.getStatus())) { // ranking aberto
                holder.dateView.setTextColor(context.getResources().getColor(R.color.grayTab));
            } else {
                holder.dateView.setTextColor(context.getResources().getColor(R.color.redClosed));
            }

            holder.titleView.setText(ranking.getTitle());

        } else if (viewType == 1) { // Ranking Item
            // Position 1 is the first reward, e.g. position 3 binds rewards.get(2).
            RewardAccounts rewardAccounts = rewards.get(position - 1);

            Reward r = rewardAccounts.getReward();
            holder.rankingReward = r;
            holder.rewardTitle.setText(r.getTitle());

            if ("opened".equals(ranking.getStatus())) { // ranking aberto - mostrar somente a descricao do premio
                holder.allScoresLayout.setVisibility(View.GONE);
                holder.winnerPlaceholder.setVisibility(View.GONE);

                holder.rewardDescription.setVisibility(View.VISIBLE);
                holder.rewardDescription.setText(r.getDescription());
            } else { // ranking fechado
                holder.rewardDescription.setVisibility(View.GONE);
                holder.allScoresLayout.setVisibility(View.VISIBLE);

                // Rows for a closed ranking show either the winners for this reward or the
                // no-winner placeholder.
                if(!rewardAccounts.getOtherRankingAccounts().isEmpty()) {
                    holder.winnerPlaceholder.setVisibility(View.GONE);
                    // Holders are recycled and bindOtherAccounts only appends, so old score rows
                    // are cleared first.
                    holder.scoresLayout.removeAllViews();
                    // Starts with the first four accounts; the rest are offered through the extra
                    // scores row.
                    bindOtherAccounts(holder, rewardAccounts, 0, 4);
                }
                else {
                    holder.allScoresLayout.setVisibility(View.GONE);
                    holder.winnerPlaceholder.setVisibility(View.VISIBLE);
                }
            }

            // decide background color
            String t = r.getType();
            // Only a "unique" reward for first place gets the yellow square.
            if ("unique".equals(t) && r.getFirstPosition() == 1) { // first place
                holder.placeLayout.setBackgroundResource(R.drawable.square_yellow);
            } else {
                holder.placeLayout.setBackgroundResource(R.drawable.square_talkative);
            }

            if (r.getImage() != null && !r.getImage().isEmpty()) {
                Picasso.with(context)
                    .load(r.getImage())
                    .placeholder(R.color.textLightGrey)
                    .error(R.color.textLightGrey)
                    .into(holder.rewardImage);
            } else {
                // Cancelling stops an earlier load for a recycled holder from filling in a stale
                // image.
                Picasso.with(context).cancelRequest(holder.rewardImage);
                holder.rewardImage.setImageDrawable(null);
                holder.rewardImage.setBackgroundResource(R.color.textLightGrey);
            }

            if ("unique".equals(t)) { // cada colocacao
                holder.placeDescription.setText(R.string.reward_place);
                // A "unique" reward shows its single place, e.g. firstPosition 3 gives "3º".
                holder.placeText.setText(String.format("%dº", r.getFirstPosition()));
            } else if ("points".equals(t)) { // determinada pontuacao
                holder.placeDescription.setText(R.string.reward_points);

                int points;
                try {
                    // Falls back to 0 if reading the points throws NumberFormatException.
                    points = r.getPoints().intValue();
                } catch (NumberFormatException ex){
                    points = 0;
                }

                holder.placeText.setText(String.format(context.getString(R.string.new_score_short), points));
            } else { // todas as posicoes
                holder.placeDescription.setText(R.string.reward_places);
                // Any other type shows its range of places, e.g. positions 1 to 5 give "1º/5º".
                holder.placeText.setText(String.format("%dº/%dº", r.getFirstPosition(), r.getLastPosition()));
            }

        }
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ranking_rewards_header, parent, false);
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ranking_rewards_regulation, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ranking_rewards_item, parent, false);
        }

        return new RewardViewHolder(itemView, viewType);
    }

    @Override
    public int getItemCount() {
        // Header and regulation rows come on top of the rewards, e.g. 3 rewards give 5 rows.
        return rewards.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0; // ranking header

        if (position > rewards.size())
            return 2; // ranking regulation

        return 1; // ranking reward
    }

    /**
     * Looks up only the views of its own row type; the others stay null, so a holder must be bound
     * as the type it was created with.
     */
    public class RewardViewHolder extends RecyclerView.ViewHolder {

        // base
        final int viewType;
        final View rootView;

        // header view holder
        TextView titleView;
        TextView dateView;

        // regulation view holder
        Button regulationButton;

        // ranking reward view holder
        ImageView rewardImage;
        View placeLayout;
        TextView placeText;
        TextView placeDescription;
        TextView rewardTitle;
        TextView rewardDescription;
        View allScoresLayout;
        ViewGroup scoresLayout;
        View extraScoresLayout;
        View winnerPlaceholder;
        /**
         * Set during binding so the take-reward click uses the reward this holder currently shows.
         */
        Reward rankingReward;

        public RewardViewHolder(View parentView, final int viewType) {
            super(parentView);

            this.rootView = parentView;
            this.viewType = viewType;

            if (viewType == 0) { // ranking header view
                titleView = (TextView) parentView.findViewById(R.id.txt_ranking_title);
                dateView = (TextView) parentView.findViewById(R.id.txt_ranking_date);
            } else if (viewType == 2){
                regulationButton = (Button) parentView.findViewById(R.id.btn_regulation);
                // The click reads the adapter's ranking field at click time.
                regulationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRegulationClick(ranking);
                    }
                });
            } else {  // reward view
                rewardImage = (ImageView) parentView.findViewById(R.id.img_reward);
                placeLayout = parentView.findViewById(R.id.layout_place);
                placeText = (TextView) parentView.findViewById(R.id.txt_place);
                placeDescription = (TextView) parentView.findViewById(R.id.txt_place_description);
                rewardTitle = (TextView) parentView.findViewById(R.id.txt_title);
                rewardDescription = (TextView) parentView.findViewById(R.id.txt_description);
                allScoresLayout = parentView.findViewById(R.id.layout_all_scores);
                scoresLayout = (ViewGroup) parentView.findViewById(R.id.layout_scores);
                extraScoresLayout = parentView.findViewById(R.id.layout_extra_scores);
                winnerPlaceholder = parentView.findViewById(R.id.layout_winner_placeholder);
            }
        }
    }

    /**
     * Appends score rows for accounts from start up to but not including the smaller of end and
     * the list size, then shows the extra scores row if accounts remain beyond end. Each score row
     * is inflated fresh, so the button and colors start from the layout's defaults.
     */
    private void bindOtherAccounts(final RewardViewHolder holder, final RewardAccounts rewardAccounts,
                                   final int start, final int end){
        List<OtherRankingAccount> accounts = rewardAccounts.getOtherRankingAccounts();
        int totalAccounts = accounts.size();
        Login login = MobifyApplication.getInstance().getLogin();

        // Hidden first so an expansion that shows the last accounts also removes the extra row.
        holder.extraScoresLayout.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(context);

        // With 6 accounts, start 0 and end 4, rows 0 to 3 are added.
        for(int i = start; i < Math.min(end, totalAccounts); i++){
            final OtherRankingAccount otherRankingAccount = accounts.get(i);
            View scoreItemView = inflater.inflate(R.layout.view_ranking_rewards_score, holder.scoresLayout, false);

            CircleImageView avatarView = (CircleImageView) scoreItemView.findViewById(R.id.img_avatar);
            TextView nameView = (TextView) scoreItemView.findViewById(R.id.txt_name);
            TextView pointsView = (TextView) scoreItemView.findViewById(R.id.txt_score);
            Button rescueView = (Button) scoreItemView.findViewById(R.id.btn_take_reward);

            boolean hasRewards = MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRewards);

            // The logged-in user's row is found by comparing the account id as text with the
            // account field of each entry.
            if (String.valueOf(login.getAccount().getId()).equals(otherRankingAccount.getAccount())) {
                scoreItemView.setBackgroundResource(R.drawable.bkg_ranking_place);
                nameView.setTextColor(context.getResources().getColor(android.R.color.white));
                pointsView.setTextColor(context.getResources().getColor(android.R.color.white));

                // The take-reward button appears only for the user's own row, only while the
                // reward is not yet rescued and only when the app's hasRewards flag is set.
                if (!otherRankingAccount.getRescued() && hasRewards) {
                    // user can rescue reward
                    rescueView.setVisibility(View.VISIBLE);
                    rescueView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // holder.rankingReward is read at click time, so it gives the reward
                            // the holder currently shows.
                            listener.onTakeReward(ranking, holder.rankingReward);
                        }
                    });
                }
            }

            int points;
            try {
                points = otherRankingAccount.getPoints().intValue();
            } catch (NumberFormatException ex){
                points = 0;
            }

            if (otherRankingAccount.getAvatar128X0() != null && !otherRankingAccount.getAvatar128X0().isEmpty()) {
                // The default avatar stays visible until Picasso delivers the downloaded image.
                avatarView.setImageResource(R.drawable.ic_avatar_image_default);
                Picasso.with(context).load(otherRankingAccount.getAvatar128X0()).into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.ic_avatar_image_default);
            }

            nameView.setText(otherRankingAccount.getName());
            pointsView.setText(String.format(context.getString(R.string.new_score_short), points));

            holder.scoresLayout.addView(scoreItemView);
        }

        // Continuing with 6 accounts and end 4, the extra row appears; tapping it adds rows 4 and
        // 5 and leaves it hidden, since 6 is not more than 6.
        if(totalAccounts > end) {
            holder.extraScoresLayout.setVisibility(View.VISIBLE);
            holder.extraScoresLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bindOtherAccounts(holder, rewardAccounts, end, totalAccounts);
                }
            });
        }
    }
}
