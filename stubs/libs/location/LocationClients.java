/*
 * Stand-in for Google Play services' location entry point (LocationServices): Play services are not on this
 * host, so the client reads Android's LocationManager instead (see FusedLocationClient).
 */
package location;

import android.app.Activity;
import android.content.Context;

public final class LocationClients {

    private LocationClients() {
    }

    public static FusedLocationClient fromActivity(Activity activity) {
        return new FusedLocationClient(activity);
    }

    public static FusedLocationClient fromContext(Context context) {
        return new FusedLocationClient(context);
    }
}
