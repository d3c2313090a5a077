package media.talkative.mobify.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.orm.SugarRecord;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import br.com.cni.talkative.R;
import media.talkative.mobify.models.Contact;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.views.contact_us.ChatActivity;
import testing.SignedIn;
import testing.Ui;
import testing.Gallery;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Rule
    public final SignedIn demo = new SignedIn("demo@talkative.app");

    @Test
    public void sendsAMessageWithTwoPhotosAndALinkThenRepliesInItsChat() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE).edit()
                .putLong("CONTACT_US_ORG_SELECTED", 1L).commit(); // Talkative, which offers contact types
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        activity.findViewById(R.id.layout_contact_type).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(null, 2, 2);
        ((EditText) activity.findViewById(R.id.edit_text_message)).setText("Gostei do encontro");
        ((EditText) activity.findViewById(R.id.edit_text_link)).setText("talkative.app/encontro");
        pickPhoto(activity, R.id.image_view_attachment);
        pickPhoto(activity, R.id.image_view_attachment2);

        activity.findViewById(R.id.button_send).performClick();
        Ui.until(() -> activity.findViewById(R.id.text_view_chat).isShown());
        List<Contact> sent = demo.api.getContacts(demo.login.getToken(), "1").execute().body();
        Contact contact = sent.get(0);
        assertEquals("Gostei do encontro", contact.mDescription);
        assertEquals("http://talkative.app/encontro", contact.mLink);
        assertNotNull(contact.mFile1);
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_text_message)).getText().toString());

        // Sent messages: the new one opens its chat, where a reply goes to the server
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.fragment_sent_contact_us_recycler_view);
        Ui.until(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contactCard).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertFalse(chat.findViewById(R.id.sendButton).isClickable()); // nothing typed: a tap sends nothing
        ((EditText) chat.findViewById(R.id.messageInput)).setText("Obrigada!");
        chat.findViewById(R.id.sendButton).performClick();
        Ui.until(() -> ((RecyclerView) chat.findViewById(R.id.messageList)).getAdapter().getItemCount() == 2);
        Contact answered = demo.api.getContact(demo.login.getToken(), contact.mId.toString()).execute().body();
        assertEquals("Obrigada!", answered.mContactMessages.get(0).mDescription);

        // A photo of the message opens in the image viewer
        RecyclerView messages = chat.findViewById(R.id.messageList);
        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.messageFile1).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(contact.mFile, viewer.getStringExtra("url"));
    }

    @Test
    public void opensWithNoActiveOrganization() {
        SugarRecord.deleteAll(Organization.class);

        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.txt_change_organization).getVisibility());
    }

    /** Adds a photo from the gallery and waits for its slot. */
    private static void pickPhoto(Activity activity, int slot) throws Exception {
        activity.findViewById(R.id.image_view_add_attachment).performClick();
        Gallery.pick(activity);
        Ui.until(() -> activity.findViewById(slot).getVisibility() == View.VISIBLE);
    }
}
