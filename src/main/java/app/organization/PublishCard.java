package app.organization;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.cni.talkative.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.cards.CardHolder;
import app.cards.social.TaskCardViewHolder;
import app.util.DateUtils;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.PublishPost;

/**
 * A post of the timeline: its organization, date, cover, title, description and tags. A tap opens
 * the post; a tap on a tag filters the timeline by it.
 */
public class PublishCard extends CardHolder {

    public interface PublishListener {
        void openPublishDetail(PublishPost publishPost);

        void onFilterSubmitted(String tag);
    }

    private final PublishListener listener;
    private final ImageView organizationAvatar;
    private final TextView organizationName;
    private final TextView date;
    private final ImageView cover;
    private final TextView title;
    private final TextView description;
    private final TextView tags;

    public PublishCard(View itemView, PublishListener listener) {
        super(itemView);
        this.listener = listener;
        organizationAvatar = itemView.findViewById(R.id.image_view_organization);
        organizationName = itemView.findViewById(R.id.text_view_organization);
        date = itemView.findViewById(R.id.text_view_date);
        cover = itemView.findViewById(R.id.image_view_cover);
        title = itemView.findViewById(R.id.text_view_title);
        description = itemView.findViewById(R.id.text_view_description);
        tags = itemView.findViewById(R.id.text_view_tags);
        tags.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void bind(Object item, int position, boolean showOrganizationName,
                     List<? extends Organization> organizations, TaskCardViewHolder.ExpandState state) {
        final PublishPost post = (PublishPost) item;

        bindOrganization(organizationAvatar, organizationName, post.getOrganization(), showOrganizationName, organizations);

        date.setText(null);
        if (post.getPublishedAt() != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                date.setText(DateUtils.getRelativeTime(format.parse(post.getPublishedAt())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        bindCover(cover, post, PublishPost.class);

        title.setText(post.getTitle());
        description.setText(post.getDescription());

        // Each tag of the comma-separated list is a link of its own, as on the post's screen.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (post.getTags() != null) {
            for (String component : post.getTags().split(",")) {
                final String tag = component.trim();
                if (tag.isEmpty()) continue;
                int start = builder.length();
                builder.append(tag);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        listener.onFilterSubmitted(tag);
                    }
                }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append("  ");
            }
        }
        tags.setText(builder);
        tags.setVisibility(builder.length() > 0 ? View.VISIBLE : View.GONE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openPublishDetail(post);
            }
        });
    }
}
