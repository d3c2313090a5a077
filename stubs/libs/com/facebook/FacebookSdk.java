/*
 * Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): no Facebook app or server is
 * reached. LoginManager hands out the access token that the server stand-in (stubs/server/seed.json) links to
 * the demo account, and ShareDialog reports each share as posted. See README.md.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Nothing to set up: no Facebook app id or server is used. */
    public static void sdkInitialize(Context context) {
    }
}
