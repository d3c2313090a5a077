package media.talkative.mobify.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.cni.talkative.R;
import media.talkative.mobify.models.ExternalAccount;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testing.SignedIn;

/** Each network connects (the Facebook stand-in, or the server's OAuth page) and disconnects. */
@RunWith(RobolectricTestRunner.class)
public class ProfileNetworksActivityTest {

    @Rule
    public final SignedIn demo = new SignedIn("demo@talkative.app"); // the seed links the demo account to Facebook only
    private ProfileNetworksActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ProfileNetworksActivity.class).setup().get();
    }

    @Test
    public void instagramConnectsThroughTheServersPageAndDisconnects() throws Exception {
        Button instagram = activity.findViewById(R.id.button_instagram);
        assertEquals(activity.getString(R.string.connect), instagram.getText().toString());

        instagram.performClick();
        WebView page = page();
        new URL(shadowOf(page).getLastLoadedUrl().replace("/?", "/authorize?")).openStream().close(); // "Autorizar"
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, activity.getString(R.string.centurion_url)
                + "v1/accounts/me/oauthinstagram/done");
        await(() -> instagram.getText().toString().equals(activity.getString(R.string.disconnect)));
        assertTrue(networks().contains("instagram"));
        assertTrue(prefs().getBoolean("insta_logged", false));

        instagram.performClick();
        await(() -> instagram.getText().toString().equals(activity.getString(R.string.connect)));
        assertFalse(networks().contains("instagram"));
        assertFalse(prefs().getBoolean("insta_logged", true));
    }

    @Test
    public void facebookDisconnectsAndConnectsAgain() throws Exception {
        Button facebook = activity.findViewById(R.id.button_facebook);
        facebook.performClick();
        await(() -> facebook.getText().toString().equals(activity.getString(R.string.connect)));
        assertFalse(networks().contains("facebook"));

        facebook.performClick();
        await(() -> facebook.getText().toString().equals(activity.getString(R.string.disconnect)));
        assertTrue(networks().contains("facebook"));
        assertTrue(prefs().getBoolean("fb_logged", false));
    }

    @Test
    public void aDeniedPageReportsOneErrorAndLinksNothing() throws Exception {
        activity.findViewById(R.id.button_linkedin).performClick();
        WebView page = page();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, activity.getString(R.string.centurion_url)
                + "v1/accounts/me/oauthlinkedin/denied");
        ShadowLooper.idleMainLooper();
        assertEquals(1, count(activity.getWindow().getDecorView(), activity.getString(R.string.generic_error)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(networks().contains("linkedin"));
        assertEquals(activity.getString(R.string.connect), ((Button) activity.findViewById(R.id.button_linkedin)).getText().toString());
    }

    /** The WebView of the login dialog, with the server's page for this account loaded. */
    private WebView page() {
        ShadowLooper.idleMainLooper();
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/?id=" + demo.login.getAccount().getId()));
        return page;
    }

    private static WebView webView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** The types of the account's external accounts, as the server has them. */
    private List<String> networks() throws IOException {
        List<String> types = new ArrayList<>();
        for (ExternalAccount account : demo.api.getAccount(demo.login.getToken())
                .execute().body().getExternalaccountSet()) {
            types.add(account.getType());
        }
        return types;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int count(View view, String text) {
        int found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += count(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
