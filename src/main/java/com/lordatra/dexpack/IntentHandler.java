package com.lordatra.dexpack;

import android.content.Intent;

/**
 * Tells from a connectivity broadcast whether the mobile network changed.
 */
public interface IntentHandler {
    boolean handleNetworkIntent(Intent intent);
}
