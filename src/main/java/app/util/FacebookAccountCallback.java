/*
 * Handles the server's reply to a request to link a Facebook login. On success it saves the
 * returned external account, sets fb_logged through the shared SocialLogin editor and reports
 * success; on failure it logs and reports the generic error text.
 */
package app.util;

import android.util.Log;

import br.com.cni.talkative.R;

import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.models.ExternalAccount;

class FacebookAccountCallback extends APICallbackImpl<ExternalAccount> {

  final FacebookLoginListener listener;

  FacebookAccountCallback(final FacebookLoginListener listener) {
    this.listener = listener;
  }

  @Override
  public void onSuccess(final ExternalAccount result) {
    result.save();
    // Replaces the editor shared on SocialLogin; prefs must already be set, which
    // loginWithFacebook does before the login starts.
    listener.socialLogin.prefsEditor = listener.socialLogin.prefs.edit();
    listener.socialLogin.prefsEditor.putBoolean("fb_logged", true);
    listener.socialLogin.prefsEditor.apply();
    listener.callback.onSuccess();
  }

  @Override
  public void onError(final String errorMessage) {
    Log.d("LOGIN FACEBOOK", "Centurion API returned an error");
    listener.callback.onError(listener.activity.getString(R.string.generic_error));
  }

}
