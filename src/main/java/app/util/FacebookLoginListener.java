/*
 * Receives the outcome of a Facebook SDK login started by SocialLogin.loginWithFacebook. Every
 * outcome unregisters this listener from the callback manager, so one registration serves one
 * attempt. On success the Facebook access token is wrapped in a JSON body and sent with the app's
 * login token to link the account. The server reply goes to FacebookAccountCallback, which reads
 * this listener's socialLogin, callback and activity fields. Cancel and SDK errors go straight to
 * the caller's LoginCallback with a localized message.
 */
package app.util;

import android.util.Log;

import br.com.cni.talkative.R;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import media.talkative.mobify.base.BaseActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.models.Login;

import retrofit2.Call;

class FacebookLoginListener implements FacebookCallback<LoginResult> {

  final SocialLogin socialLogin;

  final LoginManager loginManager;

  final CallbackManager callbackManager;

  final Login login;

  final SocialLogin.LoginCallback callback;

  final BaseActivity activity;

  FacebookLoginListener(final SocialLogin socialLogin, final LoginManager loginManager, final CallbackManager callbackManager, final Login login, final SocialLogin.LoginCallback callback, final BaseActivity activity) {
    this.socialLogin = socialLogin;
    this.loginManager = loginManager;
    this.callbackManager = callbackManager;
    this.login = login;
    this.callback = callback;
    this.activity = activity;
  }

  @Override
  public void onSuccess(final LoginResult loginResult) {
    loginManager.unregisterCallback(callbackManager);
    // user has logged in
    AccessToken accessToken = loginResult.getAccessToken();

    // A null token ends the attempt with the generic error and makes no server call.
    if (accessToken != null) {
      JsonParser parser = new JsonParser();
      // Builds a one-member object whose authorization value is the Facebook token, used as the
      // body of linkFacebook.
      JsonObject json = parser.parse("{\"authorization\": \"" + accessToken.getToken() + "\"}").getAsJsonObject();
      Call<ExternalAccount> call = MobifyApplication.getInstance().getCenturionInterface().linkFacebook(login.getToken(), json);
      // Hands the call to Executor with FacebookAccountCallback, which gets this listener so it
      // can set fb_logged and call back the original caller.
      new Executor<ExternalAccount>().execAsync(call, new FacebookAccountCallback(this));
    } else {
      Log.d("LOGIN FACEBOOK", "facebook token is null");
      callback.onError(activity.getString(R.string.generic_error));
    }
  }

  @Override
  public void onCancel() {
    Log.d("LOGIN FACEBOOK", "cancelled by user");
    loginManager.unregisterCallback(callbackManager);
    // Cancelling uses its own message string, unlike the generic error used for failures.
    callback.onError(activity.getString(R.string.fb_permission_cancelled));
  }

  @Override
  public void onError(final FacebookException exception) {
    loginManager.unregisterCallback(callbackManager);
    Log.d("LOGIN FACEBOOK", exception.getMessage());
    callback.onError(activity.getString(R.string.generic_error));
  }

}
