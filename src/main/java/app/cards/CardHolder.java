package app.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cni.talkative.R;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.cards.social.TaskCardViewHolder;
import app.util.ImageCache;
import media.talkative.mobify.models.Organization;

/**
 * A timeline row (task, post, rumor or the loading row) that shows one item of the feed.
 */
public class CardHolder extends RecyclerView.ViewHolder {

    public CardHolder(View itemView) {
        super(itemView);
    }

    /**
     * Shows item (a Task, PublishPost or Rumor); the loading row shows nothing.
     */
    public void bind(Object item, int position, boolean showOrganizationName,
                     List<? extends Organization> organizations, TaskCardViewHolder.ExpandState state) {
    }

    /**
     * Shows the name and avatar of the item's organization when the timeline shows names; otherwise they stay blank.
     */
    protected void bindOrganization(ImageView avatar, TextView name, Long organizationId, boolean showOrganizationName,
                                    List<? extends Organization> organizations) {
        name.setText(null);
        avatar.setImageResource(R.color.textLightGrey);
        for (Organization organization : organizations) {
            if (showOrganizationName && organization.getId().equals(organizationId)) {
                name.setText(organization.getName());
                if (organization.getAvatar() != null) {
                    Picasso.with(itemView.getContext()).load(organization.getAvatar()).into(avatar);
                }
                break;
            }
        }
    }

    /**
     * Shows the item's cover image, or hides the view when the item has none.
     */
    protected <T> void bindCover(ImageView cover, Object item, Class<T> type) {
        String url = ImageCache.getImageUrl(itemView.getContext(), item, type);
        if (url != null && !url.isEmpty()) {
            cover.setVisibility(View.VISIBLE);
            Picasso.with(itemView.getContext()).load(url).into(cover);
        } else {
            cover.setVisibility(View.GONE);
        }
    }
}
