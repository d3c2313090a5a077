package media.talkative.mobify.views.donation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import br.com.cni.talkative.R;
import testing.SignedIn;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {

    @Rule
    public final SignedIn demo = new SignedIn("demo@talkative.app");
    private DonationActivity activity;

    @Before
    public void openTheForm() {
        activity = Robolectric.buildActivity(DonationActivity.class).setup().get();
    }

    @Test
    public void donatesByBoletoOnceTheFormIsFilled() throws Exception {
        activity.findViewById(R.id.btn_donate).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Ui.shows(activity, activity.getString(R.string.invalid_fields)));
        assertEquals(null, ShadowDialog.getLatestDialog());

        fill();
        activity.findViewById(R.id.radio_boleto).performClick();
        activity.findViewById(R.id.btn_donate).performClick();
        Ui.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.txt_title);
        assertEquals(activity.getString(R.string.donation_success_title), title.getText().toString());
    }

    @Test
    public void showsTheServersErrorForACardField() throws Exception {
        fill();
        type(R.id.edt_card_number, "4111111111111111");
        type(R.id.edt_card_month, "13");
        type(R.id.edt_card_year, "2030");
        type(R.id.edt_card_cvv, "123");
        assertEquals("4111  1111  1111  1111", ((EditText) activity.findViewById(R.id.edt_card_number)).getText().toString());

        activity.findViewById(R.id.btn_donate).performClick();
        Ui.until(() -> Ui.shows(activity, "Mês inválido."));
        assertFalse(activity.isFinishing());
    }

    private void fill() {
        type(R.id.edt_full_name, "Ana Souza");
        type(R.id.edt_cpf, "12345678901");
        type(R.id.edt_email, "demo@talkative.app");
        type(R.id.edt_postal, "70040010");
        type(R.id.edt_address, "Rua das Flores");
        type(R.id.edt_number, "100");
        type(R.id.edt_neighborhood, "Centro");
        type(R.id.edt_city, "Brasília");
        type(R.id.edt_uf, "DF");
        type(R.id.edt_value, "5000");
        assertEquals("123.456.789-01", ((EditText) activity.findViewById(R.id.edt_cpf)).getText().toString());
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }
}
