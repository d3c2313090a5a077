package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.cni.talkative.R;
import media.talkative.mobify.activities.TaskDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskDialogsTest {

    @Test
    public void theBadgeDialogNamesTheLevelInItsSentence() {
        Activity activity = Robolectric.buildActivity(TaskDetailActivity.class).setup().get();
        AlertDialog dialog = TaskDialogs.getInstance().createBadgeDialog(activity, null, "Pioneira", "Pioneira", "ouro",
                "Entre as primeiras a participar.", null);
        dialog.show();
        assertEquals("Nível ouro", ((TextView) dialog.findViewById(R.id.txt_badge_level)).getText().toString());
    }
}
