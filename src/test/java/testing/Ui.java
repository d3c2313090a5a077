package testing;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the screen tests do as a user: wait for the app's calls, find a text on the screen, tap a button of its row. */
public final class Ui {

    private Ui() {
    }

    /** Runs the main looper until the condition holds (the app's HTTP calls answer on it), failing after ten seconds. */
    public static void until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the screen did not get there in time");
    }

    /** Whether a shown view of the activity's window (a message bar included) holds exactly this text. */
    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The shown text view under root whose text is the given one, or null. */
    public static TextView find(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of the shown views with this id under root, in screen order. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        if (!root.isShown()) return texts;
        if (root instanceof TextView && root.getId() == id) texts.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return texts;
    }

    /** Clicks the list row (the child of a RecyclerView) that shows the text. */
    public static void tapRow(View root, String text) {
        View row = find(root, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
    }

    /** Clicks the view with that id in the row (the nearest enclosing layout) that shows the text. */
    public static void tapBeside(View root, String text, int id) {
        View row = find(root, text);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        row.findViewById(id).performClick();
    }

    /** Says yes to the dialog on top. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks an item of the list dialog on top. */
    public static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }
}
