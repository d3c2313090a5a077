/*
 * Stand-in for the Facebook SDK's login (see com.facebook.FacebookSdk): no Facebook app or page is opened. A
 * login succeeds at once (on the main thread, after the caller returns) with the access token that the server
 * stand-in links to the demo account, and goes to the callback registered last.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    /** The Facebook token that stubs/server/seed.json links to the demo account. */
    public static final String DEMO_TOKEN = "demo-facebook-token";

    private static final LoginManager instance = new LoginManager();

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (this.callbackManager == callbackManager) {
            this.callbackManager = null;
            this.callback = null;
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    /** No session is kept here, so there is nothing to end. */
    public void logOut() {
    }

    private void logIn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onSuccess(new LoginResult(new AccessToken(DEMO_TOKEN)));
        });
    }
}
