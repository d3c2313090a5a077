package media.talkative.mobify.forum.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.cni.talkative.R;
import media.talkative.mobify.forum.ui.detail.ForumPostDetailActivity;
import media.talkative.mobify.models.AccountComment;
import testing.SignedIn;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // the device's screen, where the rows that the test taps are laid out
public class ForumFragmentTest {

    @Rule
    public final SignedIn session = new SignedIn("demo@talkative.app");

    /** The answers of forum post 1 as the server lists them, each "answer: its replies". */
    private List<String> serverAnswers() throws IOException {
        return session.api.getForumComments(session.login.getToken(), 1, 1).execute().body()
                .getResults().stream().map(a -> a.getComment() + ": " + a.getAccountCommentSet().stream()
                        .map(AccountComment::getComment).collect(Collectors.joining(", "))).collect(Collectors.toList());
    }

    @Test
    public void listsPostsOpensOneAndAnswersEditsReportsAndDeletes() throws Exception {
        View list = Robolectric.buildActivity(ForumActivity.class).setup().get().getWindow().getDecorView();
        Ui.until(() -> Ui.find(list, "Como funciona a pontuação?") != null && Ui.find(list, "Sugestões para o encontro") != null);
        Ui.tapRow(list, "Como funciona a pontuação?");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1L, open.getLongExtra("publish_id", 0));

        ForumPostDetailActivity detail = Robolectric.buildActivity(ForumPostDetailActivity.class, open).setup().get();
        View screen = detail.findViewById(R.id.commentsRecyclerView); // the list only: the input fields hold the same words
        Ui.until(() -> Ui.find(screen, "Obrigado, Ana!") != null && Ui.find(screen, "2 respostas") != null);

        ((EditText) detail.findViewById(R.id.answerInput)).setText("Vale a pena");
        detail.findViewById(R.id.sendAnswerButton).performClick();
        Ui.until(() -> Ui.find(screen, "Vale a pena") != null && Ui.find(screen, "3 respostas") != null);

        Thread.sleep(1000); // the list tells an edited answer by its updated_at, which counts whole seconds
        Ui.tapBeside(screen, "Vale a pena", R.id.editButton);
        ((EditText) detail.findViewById(R.id.editCommentInput)).setText("Vale muito a pena");
        detail.findViewById(R.id.saveEditButton).performClick();
        Ui.until(() -> Ui.find(screen, "Vale muito a pena") != null);

        Ui.tapBeside(screen, "E o thunderclap vale o dobro.", R.id.reportButton);
        Ui.pick(1);
        Ui.tapBeside(screen, "Vale muito a pena", R.id.removeButton);
        Ui.confirm();
        Ui.until(() -> Ui.find(screen, "Vale muito a pena") == null);
        assertEquals(List.of("Cada tarefa vale os pontos mostrados no card.: Obrigado, Ana!"), serverAnswers());
    }
}
