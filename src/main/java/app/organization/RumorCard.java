package app.organization;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cni.talkative.R;

import java.util.List;

import app.cards.CardHolder;
import app.cards.social.TaskCardViewHolder;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Rumor;

/**
 * A rumor of the timeline: its organization and cover. A tap opens the rumor.
 */
public class RumorCard extends CardHolder {

    public interface RumorListener {
        void openRumorDetail(Rumor rumor);
    }

    private final RumorListener listener;
    private final ImageView organizationAvatar;
    private final TextView organizationName;
    private final ImageView cover;

    public RumorCard(View itemView, RumorListener listener) {
        super(itemView);
        this.listener = listener;
        organizationAvatar = itemView.findViewById(R.id.image_view_organization);
        organizationName = itemView.findViewById(R.id.text_view_organization);
        cover = itemView.findViewById(R.id.image_view_cover);
    }

    @Override
    public void bind(Object item, int position, boolean showOrganizationName,
                     List<? extends Organization> organizations, TaskCardViewHolder.ExpandState state) {
        final Rumor rumor = (Rumor) item;

        bindOrganization(organizationAvatar, organizationName, rumor.getOrganization(), showOrganizationName, organizations);

        bindCover(cover, rumor, Rumor.class);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openRumorDetail(rumor);
            }
        });
    }
}
