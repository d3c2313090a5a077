package media.talkative.mobify.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;

import com.orm.SugarRecord;

import br.com.cni.talkative.R;
import centurion.Server;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.DelayedTask;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.views.player.YoutubePlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testing.Listeners;
import testing.MainScreen;
import testing.Session;
import testing.Ui;

/** A task's screen loads it, performs it by its type and shows what the server recorded. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

    private Login login;
    private ActivityController<TaskDetailActivity> controller;

    @Before
    public void setUp() throws IOException {
        Session.startServer();
        login = Session.signIn("demo@talkative.app");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        locateAt(-15.7939, -47.8828); // the check-in task's place
    }

    @After
    public void tearDown() {
        Server.stop();
        Listeners.forget(); // a test's screens stop hearing the next one's events
    }

    @Test
    public void answersAPollAndShowsThePointsTheServerRecorded() throws Exception {
        TaskDetailActivity activity = open(1);
        tap(activity.findViewById(R.id.view_content), "Sustentabilidade");
        activity.findViewById(R.id.btn_perform_task).performClick();

        Dialog dialog = await(() -> shows(ShadowDialog.getLatestDialog(), "60 pts"));
        assertTrue(shows(dialog, "Bônus de 20%"));
        Task recorded = serverTask(1);
        assertTrue(recorded.isMeCreateWololo());
        assertEquals(Long.valueOf(60), recorded.getPoints());
    }

    @Test
    public void eachKindOfTaskCompletesThroughItsOwnPath() throws Exception {
        assertEquals("30 pts", perform(3, a -> ((TextView) a.findViewById(R.id.txt_answer)).setText("Mais oficinas"), NOTHING));
        assertEquals("60 pts", perform(6, NOTHING, NOTHING)); // the check-in sends the device's location
        assertEquals("30 pts", perform(8, NOTHING, NOTHING)); // shared through the Facebook share stand-in
        assertEquals("44 pts", perform(4, a -> { // a photo chosen from the gallery is uploaded
            a.findViewById(R.id.photo_holder).performClick();
            ShadowLooper.idleMainLooper();
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Galeria");
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
            await(() -> !"".equals(a.findViewById(R.id.photo_holder).getTag()));
        }, NOTHING));
        assertEquals("20 pts", perform(10, NOTHING, a -> { // the player reports the video watched to the end
            ShadowActivity.IntentForResult play = shadowOf(a).getNextStartedActivityForResult();
            ActivityController<YoutubePlayerActivity> player = Robolectric.buildActivity(YoutubePlayerActivity.class, play.intent).setup();
            await(() -> player.get().isFinishing());
            shadowOf(a).receiveResult(play.intent, shadowOf(player.get()).getResultCode(), shadowOf(player.get()).getResultIntent());
        }));
        for (long id : new long[] {3, 6, 8, 4, 10}) assertTrue(serverTask(id).isMeCreateWololo());
    }

    @Test
    public void whatTheTaskRefusesIsShownAndNothingIsRecorded() throws Exception {
        TaskDetailActivity message = open(3); // an empty reply never leaves the screen
        message.findViewById(R.id.btn_perform_task).performClick();
        assertTrue(shows(message.getWindow().getDecorView(), message.getString(R.string.invalid_fields)));

        locateAt(-23.5505, -46.6333); // far from the check-in's place: the server refuses it
        TaskDetailActivity checkin = open(6);
        checkin.findViewById(R.id.btn_perform_task).performClick();
        await(() -> shows(ShadowDialog.getLatestDialog(), checkin.getString(R.string.checkin_incorrect_location)));

        TaskDetailActivity video = open(10); // the player closed before the end
        video.findViewById(R.id.btn_perform_task).performClick();
        ShadowActivity.IntentForResult play = shadowOf(video).getNextStartedActivityForResult();
        video.onActivityResult(play.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(shows(ShadowDialog.getLatestDialog(), video.getString(R.string.video_not_watched)));

        for (long id : new long[] {3, 6, 10}) assertFalse(serverTask(id).isMeCreateWololo());
    }

    @Test
    public void aLinkBackWithinTenSecondsIsNotRead() throws Exception {
        TaskDetailActivity activity = open(19);
        activity.findViewById(R.id.btn_perform_task).performClick();
        ShadowActivity.IntentForResult browser = shadowOf(activity).getNextStartedActivityForResult();
        controller.pause().stop();
        controller.start().resume();
        activity.onActivityResult(browser.requestCode, Activity.RESULT_OK, null);
        assertTrue(shows(ShadowDialog.getLatestDialog(), activity.getString(R.string.action_not_read)));
        assertFalse(serverTask(19).isMeCreateWololo());
    }

    @Test
    public void thunderclapLeavesAndJoinsOnTheServer() throws Exception {
        login = Session.signIn("bruno@talkative.app"); // Bruno is the one member of the seed's thunderclap (goal: 2)
        TaskDetailActivity activity = open(7);
        Switch join = activity.findViewById(R.id.switch_thunderclap);
        assertTrue(join.isChecked());

        View progress = activity.findViewById(R.id.progress_thunderclap);
        join.performClick();
        await(() -> weight(progress) == 0f && !join.isChecked() && serverTask(7).getThunderclapGoalPercent() == 0f);

        join.performClick();
        await(() -> weight(progress) == 50f && join.isChecked() && serverTask(7).getThunderclapGoalPercent() == 50f);
    }

    @Test
    public void remindLaterPostponesTheTaskOffTheTimeline() throws Exception {
        TaskDetailActivity activity = open(20);
        activity.findViewById(R.id.btn_remind_later).performClick();
        Ui.pick(DelayedTask.TONIGHT);
        assertTrue(activity.isFinishing());
        DelayedTask delayed = SugarRecord.first(DelayedTask.class);
        assertEquals(20L, delayed.getTaskId().longValue());
        assertTrue(delayed.getNotification());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), delayed.getDateTime().get(Calendar.DAY_OF_YEAR));
        assertEquals(20, delayed.getDateTime().get(Calendar.HOUR_OF_DAY));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.until(() -> MainScreen.timeline(main).getAdapter() != null);
        RecyclerView list = MainScreen.timeline(main);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            assertFalse("Publique no LinkedIn".equals(MainScreen.taskTitle(list, position))); // task 20, first on the page
        }
    }

    private static float weight(View progress) {
        return ((LinearLayout.LayoutParams) progress.getLayoutParams()).weight;
    }

    interface Step {
        void run(TaskDetailActivity activity) throws Exception;
    }

    private static final Step NOTHING = a -> { };

    /** Opens the task's screen, answers it, performs it, plays along and returns the points of the success dialog. */
    private String perform(long id, Step answer, Step then) throws Exception {
        TaskDetailActivity activity = open(id);
        answer.run(activity);
        activity.findViewById(R.id.btn_perform_task).performClick();
        then.run(activity);
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_points) != null
                && ShadowDialog.getLatestDialog().isShowing());
        String points = ((TextView) dialog.findViewById(R.id.txt_points)).getText().toString();
        dialog.dismiss();
        return points;
    }

    private TaskDetailActivity open(long id) throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("task_id", id);
        controller = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup();
        TaskDetailActivity activity = controller.get();
        await(() -> activity.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        return activity;
    }

    private Task serverTask(long id) {
        try {
            return MobifyApplication.getInstance().getCenturionInterface().getTask(login.getToken(), id).execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Idles the main looper until the condition holds (at most 5 s); returns the latest dialog. */
    private static Dialog await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shows(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the text's nearest clickable view, as a finger on it would. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void locateAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    private static File photo() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
