package media.talkative.mobify.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.cni.talkative.R;
import testing.SignedIn;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class RumorDetailActivityTest {

    @Rule
    public final SignedIn session = new SignedIn("demo@talkative.app");

    @Test
    public void showsTheRumorWithItsOrganizationAndDate() throws Exception {
        RumorDetailActivity activity = Robolectric.buildActivity(RumorDetailActivity.class,
                new Intent().putExtra("rumor_id", 2L)).setup().get();
        TextView title = activity.findViewById(R.id.text_view_title);
        Ui.until(() -> "Um novo desafio".contentEquals(title.getText()));
        assertEquals("Indústria Viva", ((TextView) activity.findViewById(R.id.text_view_organization)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.text_view_date_created)).getText().toString().startsWith("05/07/2026"));
    }
}
