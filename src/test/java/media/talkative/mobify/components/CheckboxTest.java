package media.talkative.mobify.components;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import br.com.cni.talkative.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The checkbox shows the description its XML gives (StyleableIds.CHECKBOX, index 0) beside the box.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckboxTest {

    @Test
    public void showsTheDescriptionFromItsXml() {
        Checkbox checkbox = new Checkbox(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.description, "Não perguntar de novo").build());

        assertEquals("Não perguntar de novo", ((TextView) checkbox.findViewById(R.id.txt_description)).getText().toString());
    }
}
