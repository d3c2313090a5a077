package app.cards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cards.social.TaskCardViewHolder;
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
}
