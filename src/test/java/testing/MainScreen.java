package testing;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cni.talkative.R;

import java.io.IOException;

import centurion.Server;
import media.talkative.mobify.activities.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen as a sign-in opens it, its timeline's first page loaded, and a wait for the app's HTTP calls. As a
 * rule, it closes the screen and stops the server after each test.
 */
public final class MainScreen extends ExternalResource {

    private ActivityController<MainActivity> controller;

    /** Starts the server, signs the demo account in and opens MainActivity with the intent. */
    public MainActivity open(Intent intent) throws IOException {
        Session.startServer();
        Session.signIn("demo@talkative.app");
        return reopen(intent);
    }

    /** Closes the open MainActivity and opens another with the intent; returns once its feed has come. */
    public MainActivity reopen(Intent intent) {
        close();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Ui.until(() -> timeline(controller.get()).getAdapter() != null);
        return controller.get();
    }

    private void close() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    @Override
    protected void after() {
        close();
        Server.stop();
    }

    public static RecyclerView timeline(MainActivity activity) {
        return activity.findViewById(R.id.timelineList);
    }

    /** The row at the position, bound as the list binds it, whether it is on screen or not. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The title of the task at the position, or null where the row is no task. */
    public static String taskTitle(RecyclerView list, int position) {
        TextView title = row(list, position).findViewById(R.id.task_title);
        return title == null ? null : title.getText().toString();
    }

}
