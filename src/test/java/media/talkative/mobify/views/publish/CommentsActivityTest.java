package media.talkative.mobify.views.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.cni.talkative.R;
import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.models.AccountComment;
import testing.MainScreen;
import testing.SignedIn;
import testing.Ui;

/** The comments of a post or task and the reply thread of one, as the user uses them and the server keeps them. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    @Rule
    public final SignedIn session = new SignedIn("demo@talkative.app");

    private List<AccountComment> serverComments() throws IOException {
        return session.api.getPostComments(session.login.getToken(), 1, 1).execute().body().getResults();
    }

    @Test
    public void createsEditsDeletesAndReportsComments() throws Exception {
        Intent intent = new Intent().putExtra(CommentsActivity.PUBLISH_PARAM, session.api.getPublishedPost(session.login.getToken(), 1).execute().body());
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        View screen = activity.findViewById(R.id.comments_list); // the list only: the input fields hold the same words
        Ui.until(() -> Ui.find(screen, "Estarei lá!") != null);

        assertFalse(activity.findViewById(R.id.post_comment).isClickable()); // nothing typed: a tap sends nothing
        ((EditText) activity.findViewById(R.id.new_comment_edit_text)).setText("Vou sim");
        activity.findViewById(R.id.post_comment).performClick();
        Ui.until(() -> Ui.find(screen, "Vou sim") != null);
        assertEquals("Vou sim", serverComments().get(0).getComment());

        Ui.tapBeside(screen, "Vou sim", R.id.replyButton);
        ((EditText) activity.findViewById(R.id.edit_comment_edit_text)).setText("Vou sim, com certeza");
        activity.findViewById(R.id.confirm_edit_comment).performClick();
        Ui.until(() -> Ui.find(screen, "Vou sim, com certeza") != null);
        assertEquals("Vou sim, com certeza", serverComments().get(0).getComment());

        Ui.tapBeside(screen, "Vou sim, com certeza", R.id.deleteButton);
        Ui.confirm();
        Ui.until(() -> Ui.find(screen, "Vou sim, com certeza") == null);
        assertEquals(1, serverComments().size());

        Ui.tapBeside(screen, "Estarei lá!", R.id.openButton);
        Ui.pick(1);
        Ui.until(() -> Ui.find(screen, "Estarei lá!") == null);
        assertTrue(serverComments().isEmpty());
    }

    private ReplyCommentActivity thread() throws IOException {
        Intent intent = new Intent().putExtra(ReplyCommentActivity.COMMENT_PARAM, serverComments().get(0));
        return Robolectric.buildActivity(ReplyCommentActivity.class, intent).setup().get();
    }

    @Test
    public void repliesThenEditsAndDeletesOwnReplies() throws Exception {
        ReplyCommentActivity reply = thread();
        assertFalse(reply.findViewById(R.id.postCommentSend).isClickable());
        ((EditText) reply.findViewById(R.id.edt_comment)).setText("Combinado");
        reply.findViewById(R.id.postCommentSend).performClick();
        Ui.until(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        assertEquals("Combinado", serverComments().get(0).getAccountCommentSet().get(1).getComment());

        ReplyCommentActivity edit = thread();
        Ui.tapBeside(edit.getWindow().getDecorView(), "Eu também!", R.id.replyButton);
        ((EditText) edit.findViewById(R.id.editTextEditComment)).setText("Eu também vou!");
        edit.findViewById(R.id.sendEditEditsBtn).performClick();
        Ui.until(edit::isFinishing);
        assertEquals("Eu também vou!", serverComments().get(0).getAccountCommentSet().get(0).getComment());

        ReplyCommentActivity delete = thread();
        Ui.tapBeside(delete.getWindow().getDecorView(), "Combinado", R.id.deleteButton);
        Ui.confirm();
        Ui.until(delete::isFinishing);
        assertEquals(1, serverComments().get(0).getAccountCommentSet().size());
    }

    @Test
    public void opensATasksCommentsFromItsDoneCardOnTheTimeline() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.until(() -> MainScreen.timeline(main).getAdapter() != null);
        RecyclerView list = MainScreen.timeline(main);
        View card = null;
        for (int position = 0; card == null; position++) {
            if (position == list.getAdapter().getItemCount()) {
                int loaded = position;
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom()); // the page before in place
                list.scrollBy(0, 100 * list.getHeight());
                Ui.until(() -> list.getAdapter().getItemCount() > loaded);
            }
            if ("Visite o site".equals(MainScreen.taskTitle(list, position))) card = MainScreen.row(list, position); // task 18, done by the demo account
        }
        assertEquals("Tarefa realizada", ((TextView) card.findViewById(R.id.layout_done)).getText().toString());
        assertEquals("2", ((TextView) card.findViewById(R.id.text_view_comments_count)).getText().toString());
        card.findViewById(R.id.layout_comments_count).performClick();

        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = activity.findViewById(R.id.comments_list);
        Ui.until(() -> Ui.find(screen, "O site tem a agenda completa.") != null);
        ((EditText) activity.findViewById(R.id.new_comment_edit_text)).setText("Vou visitar hoje");
        activity.findViewById(R.id.post_comment).performClick();
        Ui.until(() -> Ui.find(screen, "Vou visitar hoje") != null);
        assertEquals("Vou visitar hoje", session.api.getTaskComments(session.login.getToken(), 18, 1).execute().body().getResults().get(0).getComment());
    }
}
