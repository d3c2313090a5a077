package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cni.talkative.R;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import media.talkative.mobify.models.Badge;

/**
 * One row per badge group (the key the badges were grouped under, in name order), with each of
 * the group's badges: image, name and description.
 */
public class BadgesMapAdapter extends RecyclerView.Adapter<BadgesMapAdapter.GroupViewHolder> {

    private final Context context;
    private final Map<String, List<Badge>> badgesMap;
    private final List<String> keys;

    public BadgesMapAdapter(Context context, Map<String, List<Badge>> badgesMap) {
        this.context = context;
        this.badgesMap = badgesMap;
        this.keys = new ArrayList<>(badgesMap.keySet());
        Collections.sort(this.keys);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.view_badges_group, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        String key = keys.get(position);
        holder.titleText.setText(key.isEmpty() ? key : key.substring(0, 1).toUpperCase(Locale.getDefault()) + key.substring(1));
        holder.badgesLayout.removeAllViews();
        for (Badge badge : badgesMap.get(key)) {
            View badgeView = LayoutInflater.from(context).inflate(R.layout.view_badge_item, holder.badgesLayout, false);
            CircleImageView image = badgeView.findViewById(R.id.img_badge);
            image.setImageResource(R.color.textLightGrey);
            if (badge.getBadgeType().getImage() != null && !badge.getBadgeType().getImage().isEmpty()) {
                Picasso.with(context).load(badge.getBadgeType().getImage())
                        .placeholder(R.color.textLightGrey).error(R.color.textLightGrey).into(image);
            }
            ((TextView) badgeView.findViewById(R.id.txt_badge_name)).setText(badge.getBadgeType().getName());
            ((TextView) badgeView.findViewById(R.id.txt_badge_description)).setText(badge.getBadgeType().getDescription());
            holder.badgesLayout.addView(badgeView);
        }
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final ViewGroup badgesLayout;

        GroupViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_badge_group);
            badgesLayout = itemView.findViewById(R.id.layout_badges_group);
        }
    }
}
