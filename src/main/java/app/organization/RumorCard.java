package app.organization;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cni.talkative.R;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.cards.CardHolder;
import app.cards.social.TaskCardViewHolder;
import app.util.ImageCache;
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

        organizationName.setText(null);
        organizationAvatar.setImageResource(R.color.textLightGrey);
        for (Organization organization : organizations) {
            if (showOrganizationName && organization.getId().equals(rumor.getOrganization())) {
                organizationName.setText(organization.getName());
                if (organization.getAvatar() != null) {
                    Picasso.with(itemView.getContext()).load(organization.getAvatar()).into(organizationAvatar);
                }
                break;
            }
        }

        String url = ImageCache.getImageUrl(itemView.getContext(), rumor, Rumor.class);
        if (url != null && !url.isEmpty()) {
            cover.setVisibility(View.VISIBLE);
            Picasso.with(itemView.getContext()).load(url).into(cover);
        } else {
            cover.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openRumorDetail(rumor);
            }
        });
    }
}
