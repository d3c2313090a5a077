package media.talkative.mobify.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.cni.talkative.R;
import media.talkative.mobify.models.PublishPost;
import testing.SignedIn;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class PublishDetailActivityTest {

    @Rule
    public final SignedIn session = new SignedIn("demo@talkative.app");

    private PublishPost serverPost() throws IOException {
        return session.api.getPublishedPost(session.login.getToken(), 1).execute().body();
    }

    @Test
    public void likeItsUndoAndVoteReachTheServerAndATagFiltersTheTimeline() throws Exception {
        PublishDetailActivity activity = Robolectric.buildActivity(PublishDetailActivity.class,
                new Intent().putExtra("publish_id", 1L)).setup().get();
        TextView likes = activity.findViewById(R.id.text_view_likes_count);
        Ui.until(() -> "1".contentEquals(likes.getText()));

        activity.findViewById(R.id.layout_likes).performClick();
        Ui.until(() -> "2".contentEquals(likes.getText()));
        assertTrue(serverPost().getMeLike());
        activity.findViewById(R.id.layout_likes).performClick();
        Ui.until(() -> "1".contentEquals(likes.getText()));
        assertNull(serverPost().getMeLike());

        activity.findViewById(R.id.btn_poll_no).performClick();
        Ui.until(() -> !activity.findViewById(R.id.btn_poll_yes).isEnabled());
        assertEquals("no", serverPost().getMePoll());
        assertEquals("50,0%", ((TextView) activity.findViewById(R.id.btn_poll_no)).getText().toString());

        // a link in the content opens the server's post screen; another site's page opens as a web page
        WebView content = activity.findViewById(R.id.web_view_content);
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, activity.getString(R.string.centurion_url) + "post/2");
        assertEquals(2L, shadowOf(activity).getNextStartedActivity().getLongExtra("publish_id", 0));
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://example.com/postcards/42");
        assertEquals("https://example.com/postcards/42", shadowOf(activity).getNextStartedActivity().getDataString());

        TextView tags = activity.findViewById(R.id.text_view_tags);
        ((Spanned) tags.getText()).getSpans(0, tags.length(), ClickableSpan.class)[1].onClick(tags);
        assertEquals("evento", activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE).getString("filterByTag", null));
        Intent timeline = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), timeline.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
