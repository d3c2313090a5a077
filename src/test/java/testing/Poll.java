package testing;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Waits for the app's HTTP calls and background tasks (the main looper idles between tries) and finds shown views. */
public final class Poll {

    private Poll() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("the app never got there", condition.getAsBoolean());
    }

    /** The first shown text view under root that reads text, or null. */
    public static TextView text(View root, String text) {
        for (TextView view : shown(root, TextView.class)) {
            if (view.getText().toString().equals(text)) return view;
        }
        return null;
    }

    /** The texts of the shown views with this id under root, in screen order. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (TextView view : shown(root, TextView.class)) {
            if (view.getId() == id) texts.add(view.getText().toString());
        }
        return texts;
    }

    private static <T extends View> List<T> shown(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (view == null || !view.isShown()) return found;
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(shown(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
