/*
 * Renders each RankingPlaces row of the opened-rankings list: the organization's avatar, name and
 * points, the ranking's title and date range, up to four places of that ranking, and up to three
 * badge images with a "+N" count for the rest. onBindViewHolder fills the header and calls
 * bindBadges, which uses loadBadge. Only when a ranking exists does it call bindTopPlaces, which
 * calls bindPlace once per place row. Each holder remembers the RankingPlaces it was last bound
 * to, and its buttons pass that object to the OpenedRankingsListener. Every bind resets the views
 * it touches because holders are recycled.
 */
package media.talkative.mobify.views.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import media.talkative.mobify.models.Badge;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.RankingPlaces;

public class RankingPlacesAdapter2 extends RecyclerView.Adapter<RankingPlacesAdapter2.PlacesViewHolder> {

    /**
     * Stored by reference, not copied, so the caller's list is the one counted and bound.
     */
    private List<RankingPlaces> rankingPlaces;
    private Context context;
    private final OpenedRankingsFragment.OpenedRankingsListener listener;

    public RankingPlacesAdapter2(final Context context,
                                 final List<RankingPlaces> rankingPlaces,
                                 final OpenedRankingsFragment.OpenedRankingsListener listener) {
        this.context = context;
        this.rankingPlaces = rankingPlaces;
        this.listener = listener;
    }

    /**
     * An inner, non-static class, so the constructor and click handlers can use the adapter's
     * context and listener.
     */
    public class PlacesViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        CircleImageView organizationImage;
        TextView organizationName, scoreText, rankingTitle, rankingDate;
        View topPlaceLayout, firstPlaceLayout, secondPlaceLayout, thirdPlaceLayout, rankingLayout, placeholder,
                firstPlaceMarker, secondPlaceMarker, thirdPlaceMarker, badgesLayout, extraBadgesLayout, topPlaceMarker;
        TextView topPlaceScore, firstPlaceScore, secondPlaceScore, thirdPlaceScore, topPlaceName,
                firstPlaceName, secondPlaceName, thirdPlaceName, topPlaceRank, firstPlaceRank,
                secondPlaceRank, thirdPlaceRank, extraBadgesText;
        CircleImageView topPlaceAvatar, firstPlaceAvatar, secondPlaceAvatar, thirdPlaceAvatar,
                badge1Image, badge2Image, badge3Image;
        ImageView interPlacesImage;
        /**
         * Set on every bind and read by the click handlers, so a click reports whichever row the
         * holder shows at that moment.
         */
        RankingPlaces places;

        public PlacesViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            organizationImage = itemView.findViewById(R.id.img_organization);

            organizationName = itemView.findViewById(R.id.txt_organization);
            scoreText = itemView.findViewById(R.id.txt_score);

            rankingLayout = itemView.findViewById(R.id.layout_ranking);
            placeholder = itemView.findViewById(R.id.placeholder);
            rankingTitle = itemView.findViewById(R.id.txt_ranking_title);
            rankingDate = itemView.findViewById(R.id.txt_ranking_date);



            topPlaceLayout = itemView.findViewById(R.id.layout_top_place);
            topPlaceRank = topPlaceLayout.findViewById(R.id.txt_place);
            topPlaceName = topPlaceLayout.findViewById(R.id.txt_name);
            topPlaceScore = topPlaceLayout.findViewById(R.id.txt_score);
            topPlaceAvatar = topPlaceLayout.findViewById(R.id.img_avatar);
            topPlaceMarker = topPlaceLayout.findViewById(R.id.view_place);
            // Starting marker colors only; bindPlace sets each marker again on every bind from the
            // place's position.
            topPlaceMarker.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_yellow));

            firstPlaceLayout = itemView.findViewById(R.id.layout_1place);
            firstPlaceRank = firstPlaceLayout.findViewById(R.id.txt_place);
            firstPlaceName = firstPlaceLayout.findViewById(R.id.txt_name);
            firstPlaceScore = firstPlaceLayout.findViewById(R.id.txt_score);
            firstPlaceAvatar = firstPlaceLayout.findViewById(R.id.img_avatar);
            firstPlaceMarker = firstPlaceLayout.findViewById(R.id.view_place);
            firstPlaceMarker.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_gray));

            secondPlaceLayout = itemView.findViewById(R.id.layout_2place);
            secondPlaceRank = secondPlaceLayout.findViewById(R.id.txt_place);
            secondPlaceName = secondPlaceLayout.findViewById(R.id.txt_name);
            secondPlaceScore = secondPlaceLayout.findViewById(R.id.txt_score);
            secondPlaceAvatar = secondPlaceLayout.findViewById(R.id.img_avatar);
            secondPlaceMarker = secondPlaceLayout.findViewById(R.id.view_place);
            secondPlaceMarker.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_gray));

            thirdPlaceLayout = itemView.findViewById(R.id.layout_3place);
            thirdPlaceRank = thirdPlaceLayout.findViewById(R.id.txt_place);
            thirdPlaceName = thirdPlaceLayout.findViewById(R.id.txt_name);
            thirdPlaceScore = thirdPlaceLayout.findViewById(R.id.txt_score);
            thirdPlaceAvatar = thirdPlaceLayout.findViewById(R.id.img_avatar);
            thirdPlaceMarker = thirdPlaceLayout.findViewById(R.id.view_place);
            thirdPlaceMarker.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_gray));

            interPlacesImage = itemView.findViewById(R.id.img_inter_places);
            badgesLayout = itemView.findViewById(R.id.layout_badges);
            extraBadgesLayout = itemView.findViewById(R.id.layout_extra_badges);
            badge1Image = itemView.findViewById(R.id.img_badge1);
            badge2Image = itemView.findViewById(R.id.img_badge2);
            badge3Image = itemView.findViewById(R.id.img_badge3);
            extraBadgesText = itemView.findViewById(R.id.txt_extra_badges);

            itemView.findViewById(R.id.btn_partial_score).setOnClickListener(this::onPartialScoreClick);
            // The rewards button is shown only when the app's hasRewards boolean resource is true;
            // its click listener is set either way.
            boolean hasRewards = MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRewards);
            itemView.findViewById(R.id.btn_rewards).setVisibility(hasRewards ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.btn_rewards).setOnClickListener(this::onRewardsClick);
            badgesLayout.setOnClickListener(this::onBadgesClick);
        }

        private void onPartialScoreClick(final View view) {
            // The listener is the one the fragment passed when it built this adapter.
            listener.onPartialScoreClick(places);
        }

        private void onRewardsClick(final View view) {
            listener.onRewardsClick(places);
        }

        private void onBadgesClick(final View view) {

            listener.onBadgesClick(places);

        }
    }

    @Override
    public PlacesViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_opened_ranking_item, viewGroup, false);
        return new PlacesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlacesViewHolder holder, final int position) {
        // Expects a non-null organization; the fragment adds a row only after finding one.
        final RankingPlaces places = rankingPlaces.get(position);
        final Organization organization = places.getOrganization();
        final Ranking ranking = places.getRanking();
        holder.places = places;

        // Cancelling first stops an earlier load into this recycled view from replacing the
        // default image later.
        if (organization.getAvatar() != null && !organization.getAvatar().isEmpty()) {
            Picasso.with(context).load(organization.getAvatar()).into(holder.organizationImage);
        } else {
            Picasso.with(context).cancelRequest(holder.organizationImage);
            holder.organizationImage.setImageResource(R.drawable.item_talkative);
        }
        holder.organizationName.setText(organization.getName());
        int totalPoints = 0;
        try {
            // Points arrive as a string: "120" shows 120, while a null or non-numeric value throws
            // NumberFormatException and shows 0.
            totalPoints = Integer.valueOf(organization.getPoints());
        } catch (NumberFormatException e) {

        }
        holder.scoreText.setText(String.format(context.getString(R.string.new_score), totalPoints));

        // Without a ranking the ranking block is hidden and the placeholder is shown; badges are
        // still bound.
        holder.rankingLayout.setVisibility(ranking != null ? View.VISIBLE : View.GONE);
        holder.placeholder.setVisibility(ranking == null ? View.VISIBLE : View.GONE);

        bindBadges(holder, places);

        if (ranking != null) {
            holder.rankingTitle.setText(ranking.getTitle());
            Date openDate = ranking.getOpenAt();
            Date closeDate = ranking.getCloseAt();

            // The date range is shown only when both dates are known; otherwise the text is
            // cleared so a recycled holder does not keep an old range.
            if (openDate != null && closeDate != null) {
                DateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_fmt), Locale.getDefault());
                holder.rankingDate.setText(String.format(context.getString(R.string.date_ranking),
                        dateFormat.format(openDate), dateFormat.format(closeDate)));
            } else {
                holder.rankingDate.setText("");
            }

            bindTopPlaces(holder, places);

        }
        holder.rootView.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(final View view) {
    }

    /**
     * Binds four place rows: index 0 goes to the top row and 1 to 3 to the rows below it. Nothing
     * is bound, and the place rows and separator are hidden, when the item has no ranking account.
     */
    private void bindTopPlaces(final PlacesViewHolder holder, final RankingPlaces places) {
        final RankingAccount rankingAccount = places.getRankingAccount();

        // Without a ranking account there are no places to bind.
        if (rankingAccount == null) {
            holder.topPlaceLayout.setVisibility(View.GONE);
            holder.firstPlaceLayout.setVisibility(View.GONE);
            holder.secondPlaceLayout.setVisibility(View.GONE);
            holder.thirdPlaceLayout.setVisibility(View.GONE);
            holder.interPlacesImage.setVisibility(View.GONE);
            return;
        }

        bindPlace(0, places, holder.topPlaceLayout, holder.topPlaceRank, holder.topPlaceName,
                holder.topPlaceScore, holder.topPlaceAvatar, holder.topPlaceMarker);
        bindPlace(1, places, holder.firstPlaceLayout, holder.firstPlaceRank, holder.firstPlaceName,
                holder.firstPlaceScore, holder.firstPlaceAvatar, holder.firstPlaceMarker);
        bindPlace(2, places, holder.secondPlaceLayout, holder.secondPlaceRank, holder.secondPlaceName,
                holder.secondPlaceScore, holder.secondPlaceAvatar, holder.secondPlaceMarker);
        bindPlace(3, places, holder.thirdPlaceLayout, holder.thirdPlaceRank, holder.thirdPlaceName,
                holder.thirdPlaceScore, holder.thirdPlaceAvatar, holder.thirdPlaceMarker);

        // The separator image is shown when the user's own position is 4 or more: position 7 shows
        // it, position 3 hides it.
        holder.interPlacesImage.setVisibility(rankingAccount.getPosition() < 4 ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills one place row from the ranking's place list at placeIndex and colors it for the
     * current user and for first place. A list shorter than placeIndex + 1 hides the row, so with
     * two places rows 2 and 3 are hidden.
     */
    private void bindPlace(final int placeIndex, final RankingPlaces places,
                           final View placeLayout, final TextView placeRank, final TextView placeName,
                           final TextView placeScore, final CircleImageView placeAvatar,
                           final View placeMarker) {
        List<OtherRankingAccount> otherAccounts = places.getPlaces();

        if (otherAccounts.size() <= placeIndex) {
            placeLayout.setVisibility(View.GONE);
            return;
        }

        OtherRankingAccount account = otherAccounts.get(placeIndex);

        placeLayout.setVisibility(View.VISIBLE);
        int points = 0;
        try {
            // A null point total throws NullPointerException here and shows as 0.
            points = account.getPoints().intValue();
        } catch (NullPointerException e) {

        }
        placeScore.setText(String.format(context.getString(R.string.new_score_short), points));
        // Shows the position followed by the ordinal sign, so 3 shows as 3º.
        placeRank.setText(String.format("%s\u00ba", account.getPosition()));
        if (account.getName() != null && !account.getName().isEmpty()) {
            placeName.setText(account.getName());
        } else {
            placeName.setText("---");
        }

        if (account.getAvatar128X0() != null && !account.getAvatar128X0().isEmpty()) {
            // The default avatar is set before the load so a recycled holder does not show the
            // previous person's picture while the new one loads.
            placeAvatar.setImageResource(R.drawable.ic_avatar_image_default);
            Picasso.with(context).load(account.getAvatar128X0()).into(placeAvatar);
        } else {
            Picasso.with(context).cancelRequest(placeAvatar);
            placeAvatar.setImageResource(R.drawable.ic_avatar_image_default);
        }

        // The current user's own row turns green. Every other row is reset to grey because this
        // holder may have been green before.
        if (account.getPosition().equals(places.getRankingAccount().getPosition())) {
            placeName.setTextColor(ContextCompat.getColor(context, R.color.greenTalkative));
            placeScore.setTextColor(ContextCompat.getColor(context, R.color.greenTalkative));
            placeMarker.setBackgroundResource(R.drawable.circle_talkative);
        } else {
            placeName.setTextColor(ContextCompat.getColor(context, R.color.textDarkGrey));
            placeScore.setTextColor(ContextCompat.getColor(context, R.color.textDarkGrey));
            placeMarker.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_gray));
        }
        // First place always gets the yellow marker, even when it is the user's own row, though
        // that row keeps its green text.
        if (account.getPosition()== 1) {
            placeMarker.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_yellow));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the badge area's space when there are no badges; a null
     * list and an empty list are treated alike.
     */
    private void bindBadges(final PlacesViewHolder holder, final RankingPlaces places) {
        List<Badge> badges = places.getBadges();

        if (badges == null || badges.isEmpty()) {
            holder.badgesLayout.setVisibility(View.INVISIBLE);
            return;
        }

        holder.badgesLayout.setVisibility(View.VISIBLE);

        loadBadge(0, places, holder.badge1Image);
        loadBadge(1, places, holder.badge2Image);
        loadBadge(2, places, holder.badge3Image);

        // Three images are shown and the rest are counted: 5 badges show three images and "+2".
        if (badges.size() > 3) {
            holder.extraBadgesLayout.setVisibility(View.VISIBLE);
            holder.extraBadgesText.setText(String.format(Locale.getDefault(), "+%d", badges.size() - 3));
        } else {
            holder.extraBadgesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the badge at badgeIndex, or hides its image when the list is shorter. Callers reach
     * this only with a non-null, non-empty list.
     */
    private void loadBadge(final int badgeIndex, final RankingPlaces places,
                           final CircleImageView imageView) {
        List<Badge> badges = places.getBadges();

        if (badges.size() <= badgeIndex) {
            imageView.setVisibility(View.INVISIBLE);
            return;
        }

        Badge badge = badges.get(badgeIndex);

        imageView.setVisibility(View.VISIBLE);
        // A grey fill goes in first so a recycled image never shows an older badge; a badge with
        // no type or no image URL stays grey.
        imageView.setImageResource(R.color.textLightGrey);

        if (badge.getBadgeType() == null
                || badge.getBadgeType().getImage() == null
                || badge.getBadgeType().getImage().isEmpty()) {
            return;
        }

        // Picasso shows the same grey while loading and when the load fails.
        Picasso.with(context)
                .load(badge.getBadgeType().getImage())
                .error(R.color.textLightGrey)
                .placeholder(R.color.textLightGrey)
                .into(imageView);
    }

    @Override
    public int getItemCount() {
        // Counts the shared list; the fragment builds a new adapter on each update rather than
        // notifying this one.
        return rankingPlaces.size();
    }
}
