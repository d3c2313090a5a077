/*
 * Stand-in for the Facebook SDK's app-event logger (see com.facebook.FacebookSdk): no events are sent anywhere.
 */
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
