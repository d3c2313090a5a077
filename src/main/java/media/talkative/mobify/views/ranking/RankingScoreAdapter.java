/*
 * Shows a ranking as one scrolling list: a header row with the title and the open and close dates,
 * one row per account, and a loading row at the end while more pages remain. getItemViewType
 * derives the row type from the position, and onCreateViewHolder and the holder's constructor use
 * that type to pick the layout and look up views. The account list is shared with the paging code:
 * appendAccounts adds to the same list and updates hasMore, and the caller must then notify the
 * adapter. The user's own row is highlighted by comparing each account's position with the
 * RankingAccount passed in.
 */
package media.talkative.mobify.views.ranking;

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

import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;

/**
 * Row types are 0 for the header, 1 for an account and 2 for the loading indicator; every method
 * here relies on these three values.
 */
public class RankingScoreAdapter extends RecyclerView.Adapter<RankingScoreAdapter.RankingViewHolder> {
    private Context context;
    private Ranking ranking;
    private RankingAccount rankingAccount;
    private List<OtherRankingAccount> accounts;
    private boolean hasMore;
    private final RankingScoreFragment.RankingScoreListener listener;

    public RankingScoreAdapter(Context context, List<OtherRankingAccount> accounts, Ranking ranking, RankingAccount RankingAccount, boolean hasMore, RankingScoreFragment.RankingScoreListener listener) {
        this.context = context;
        this.ranking = ranking;
        this.rankingAccount = RankingAccount;
        this.accounts = accounts;
        this.hasMore = hasMore;
        this.listener = listener;
    }

    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_ranking_score_header, parent, false);
        } else if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_loading, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_ranking_score_item, parent, false);
        }

        return new RankingViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final RankingViewHolder holder, int position){
        // the header occupies the first row
        int delta = 1;
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            Date open = ranking.getOpenAt();
            Date close = ranking.getCloseAt();
            if (open != null && close != null){
                DateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_fmt), Locale.getDefault());;
                holder.dateText.setText(String.format(context.getString(R.string.date_ranking), dateFormat.format(open), dateFormat.format(close)));
            } else{
                holder.dateText.setText("");
            }

            if("opened".equals(ranking.getStatus())){
                holder.dateText.setTextColor(context.getResources().getColor(R.color.grayTab));
            }else{
                holder.dateText.setTextColor(context.getResources().getColor(R.color.redClosed));
            }

            holder.titleText.setText(ranking.getTitle());
        } else if(viewType == 1){
            // Account rows start at position 1, so position 1 reads accounts index 0.
            OtherRankingAccount account = this.accounts.get(position-delta);
            holder.account = account;

            if(account.getAvatar128X0() != null && !account.getAvatar128X0().isEmpty()){
                // Resetting to the default first stops a recycled row from showing the previous
                // account's avatar while Picasso loads the new one.
                holder.avatarView.setImageResource(R.drawable.ic_avatar_image_default);
                Picasso.with(context)
                        .load(account.getAvatar128X0())
                        .into(holder.avatarView);
            } else {
                // Cancelling the pending request from an earlier bind keeps a late download from
                // replacing the default image on this recycled row.
                Picasso.with(context).cancelRequest(holder.avatarView);
                holder.avatarView.setImageResource(R.drawable.ic_avatar_image_default);
            }

            holder.nameView.setText(account.getName());

            // If getPoints() returns null, intValue throws, the catch swallows it and the row
            // shows 0.
            int score = 0;
            try {
                score = account.getPoints().intValue();
            } catch (NullPointerException e) { }
            holder.scoreView.setText(String.format(context.getString(R.string.new_score_short), score));

            holder.placeText.setText(String.format("%sº", account.getPosition()));

            // Any row whose position equals the user's position is drawn in green, so tied
            // positions all get the highlight.
            if (account.getPosition().equals(rankingAccount.getPosition())) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.greenTalkative));
                holder.scoreView.setTextColor(context.getResources().getColor(R.color.greenTalkative));
                holder.rankBadge.setBackgroundResource(R.drawable.circle_talkative);

            }else{
                holder.nameView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
                holder.scoreView.setTextColor(context.getResources().getColor(R.color.textDarkGrey));
                holder.rankBadge.setBackground(context.getResources().getDrawable(R.drawable.circle_gray));
                // In a ranking that is not "opened", scores on other users' rows turn red.
                if(!"opened".equals(ranking.getStatus())){
                    holder.scoreView.setTextColor(context.getResources().getColor(R.color.redClosed));
                }
            }

           // First place gets the yellow badge, which replaces the green or gray badge set above,
           // including on the user's own row.
           if(account.getPosition() == 1){
                holder.rankBadge.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));
           }

        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, plus one more for the loader when hasMore is set; with 10
        // accounts and hasMore true there are 12 rows.
        return this.accounts.size() + (hasMore ? 2 : 1);
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return 0;
        } else if (position > this.accounts.size()){
            return 2;
        }
        return 1;
    }

    /**
     * The adapter is not notified here; the caller has to do it after appending.
     */
    public void appendAccounts(List<OtherRankingAccount> accounts, boolean hasMore) {
        this.accounts.addAll(accounts);
        this.hasMore = hasMore;
    }

    /**
     * Only the views for the holder's own type are looked up, so the other fields stay null; the
     * loading type gets none, and onBindViewHolder never touches it.
     */
    public class RankingViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final int viewType;
        TextView titleText;
        TextView dateText;
        View rankBadge;
        CircleImageView avatarView;
        TextView scoreView;
        TextView placeText;
        TextView nameView;
        OtherRankingAccount account;

        public RankingViewHolder(View view, int viewType) {
            super(view);
            this.rootView = view;
            this.viewType = viewType;

            if (viewType == 0) {
                titleText = view.findViewById(R.id.txt_ranking_title);
                dateText = view.findViewById(R.id.txt_ranking_date);
            } else if (viewType == 1){
                rankBadge = view.findViewById(R.id.view_place);
                avatarView = view.findViewById(R.id.img_avatar);
                nameView = view.findViewById(R.id.txt_name);
                scoreView = view.findViewById(R.id.txt_score);
                placeText = view.findViewById(R.id.txt_place);
            }
        }
    }
}
