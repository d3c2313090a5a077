package app.cards.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cni.talkative.R;

import java.util.ArrayList;
import java.util.function.Consumer;

import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Task;
import timeline.TimelineFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.Ui;
import testing.MainScreen;

/** A task card of the timeline answers its task, and the server records the points. */
@RunWith(RobolectricTestRunner.class)
public class TaskCardTest {

    @Rule
    public final MainScreen screen = new MainScreen();

    private MainActivity activity;

    @Before
    public void open() throws Exception {
        activity = screen.open(new Intent());
    }

    /** Finds the task by a word, expands its card (a tap on its bottom bar), fills the answer in and sends it; returns the points the success dialog shows. */
    private String answer(String word, Consumer<View> fill) {
        RecyclerView list = MainScreen.timeline(activity);
        RecyclerView.Adapter before = list.getAdapter();
        ((TimelineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).filterByWord(word);
        Ui.until(() -> list.getAdapter() != before);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        card.findViewById(R.id.view_bottom).performClick();
        Ui.until(() -> card.findViewById(R.id.btn_perform_task).isShown());
        fill.accept(card);
        card.findViewById(R.id.btn_perform_task).performClick();
        Ui.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_points) != null);
        Dialog success = ShadowDialog.getLatestDialog();
        return ((TextView) success.findViewById(R.id.txt_points)).getText().toString();
    }

    private static Task serverTask(long id) throws Exception {
        return MobifyApplication.getInstance().getCenturionInterface()
                .getTask(MobifyApplication.getInstance().getLogin().getToken(), id).execute().body();
    }

    private static View withText(View card, String text) {
        ArrayList<View> views = new ArrayList<>();
        card.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    @Test
    public void answersAPollAndAMessage() throws Exception {
        // The poll (50 points and a 20% bonus): the option's row is what takes the tap.
        assertEquals("60 pts", answer("tema", card -> ((View) withText(card, "Sustentabilidade").getParent()).performClick()));
        assertTrue(serverTask(1).isMeCreateWololo());
        assertEquals(60L, (long) serverTask(1).getPoints());

        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("30 pts", answer("sugestão", card ->
                ((TextView) card.findViewById(R.id.txt_answer)).setText("Mais oficinas")));
        assertEquals(30L, (long) serverTask(3).getPoints());
    }
}
