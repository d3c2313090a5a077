package media.talkative.mobify.views.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.cni.talkative.R;
import testing.SignedIn;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    @Rule
    public final SignedIn demo = new SignedIn("demo@talkative.app");

    @Test
    public void listsOrdersAndOpensTheDownloads() throws Exception {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.download_recycler);
        Ui.until(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount()); // the header and the three files of organization 1

        shadowOf(activity).clickMenuItem(R.id.order);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // by size
        Ui.until(() -> "Logotipo".equals(title(list, 1)));
        assertEquals("Manual do participante", title(list, 3));
        assertEquals(2, activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE).getInt("order_downloads", 0));

        // Without an app for the file an error shows; with a browser the file opens in it
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(Ui.shows(activity, activity.getString(R.string.download_error)));
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://localhost:8089/media/download-logo.png", open.getDataString());
    }

    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.downloadTitle)).getText().toString();
    }
}
