package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.cni.talkative.R;
import media.talkative.mobify.activities.PublishDetailActivity;
import media.talkative.mobify.models.AccountComment;
import media.talkative.mobify.views.history.HistoryActivity;
import media.talkative.mobify.views.publish.ReplyCommentActivity;
import testing.SignedIn;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // the device's screen, where the rows that the test taps are laid out
public class HistoryFragmentTest {

    @Rule
    public final SignedIn session = new SignedIn("demo@talkative.app");

    private static final String POST = "Nova publicação: Encontro anual 2026";
    private static final String REPLY = "Bruno Lima respondeu ao seu comentário";
    private static final String RANKING = "Novo ranking: Desafio Indústria Viva";

    private View screen;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void openHistory() throws Exception {
        screen = Robolectric.buildActivity(HistoryActivity.class).setup().get().getWindow().getDecorView();
        Ui.until(() -> Ui.find(screen, RANKING) != null);
    }

    @Test
    public void opensThePostAndTheReplyThreadOfItsItems() throws Exception {
        Ui.tapRow(screen, POST);
        Intent post = shadowOf(app).getNextStartedActivity();
        assertEquals(PublishDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1L, post.getLongExtra("publish_id", 0));

        Ui.tapRow(screen, REPLY);
        Ui.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent thread = shadowOf(app).getNextStartedActivity();
        assertEquals(ReplyCommentActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(4L, (long) ((AccountComment) thread.getSerializableExtra("COMMENT_PARAM")).getId());
        assertTrue(thread.getBooleanExtra("FROM_FORUM_PARAM", false));
    }

    @Test
    public void aDeletedCommentShowsItsErrorAndARecycledRowForgetsItsItem() throws Exception {
        session.api.deleteForumComment(session.login.getToken(), 4).execute();
        Ui.tapRow(screen, REPLY);
        String deleted = app.getString(R.string.deleted_comment_error);
        Ui.until(() -> Ui.find(screen, deleted) != null);
        assertNull(shadowOf(app).getNextStartedActivity());

        RecyclerView list = screen.findViewById(R.id.commentsRecyclerView);
        RecyclerView.ViewHolder postRow = list.findContainingViewHolder(Ui.find(screen, POST));
        list.getAdapter().bindViewHolder(postRow, list.getChildAdapterPosition(list.findContainingItemView(Ui.find(screen, RANKING))));
        postRow.itemView.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
