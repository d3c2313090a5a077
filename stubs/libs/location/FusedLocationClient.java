/*
 * Stand-in for Google Play services' fused location client: the last known location comes from Android's
 * LocationManager (the freshest fix of its providers), handed to the listeners on the main thread.
 */
package location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import tasks.SuccessListener;

public class FusedLocationClient {

    private final LocationManager manager;

    FusedLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The answer may be null when no provider has a fix. */
    @SuppressWarnings("MissingPermission")
    public LastLocation getLastLocation() {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return new LastLocation(best);
    }

    /** The pending answer of getLastLocation. */
    public static final class LastLocation {
        private final Location location;

        LastLocation(Location location) {
            this.location = location;
        }

        /** The listener runs on the main thread unless the activity is finishing by then. */
        public LastLocation addOnSuccessListener(Activity activity, SuccessListener<Location> listener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (activity == null || !activity.isFinishing()) listener.onSuccess(location);
            });
            return this;
        }
    }
}
