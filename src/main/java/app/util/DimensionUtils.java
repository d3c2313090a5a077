/*
 * Converts density-independent pixels to physical pixels using the application's display metrics.
 */
package app.util;

import android.content.res.Resources;
import android.util.TypedValue;

import media.talkative.mobify.base.MobifyApplication;

public class DimensionUtils {

    public static int dpToPx(int dp) {
        Resources r = MobifyApplication.getInstance().getResources();
        // The cast truncates toward zero, so 3 dp at density 1.5 gives 4.5, returned as 4.
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                r.getDisplayMetrics()
        );

        return px;
    }
}
