/*
 * Links and unlinks the signed-in user's Facebook, Instagram, LinkedIn and Twitter accounts
 * through the app's server. Each link state is stored as a boolean in the LoginPersistence
 * preferences: fb_logged, insta_logged, li_logged and twitter_logged. Facebook uses the Facebook
 * SDK and FacebookLoginListener. The other three load the server's OAuth page in a WebView inside
 * a dialog and watch its redirects for a done or denied path; on done the account is fetched again
 * and its external accounts are saved locally. Each logout asks the server to disassociate, then
 * deletes that type's local ExternalAccount rows. All flows share the singleton's prefs and
 * prefsEditor, which each entry point resets before use.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import br.com.cni.talkative.R;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.orm.SugarRecord;

import java.util.List;

import media.talkative.mobify.base.BaseActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.models.Login;

import okhttp3.ResponseBody;

import retrofit2.Call;

@SuppressWarnings({"unused"})
public class SocialLogin {

  // Result of a social login or logout; logins pass a message to onError, logouts pass null.
  public interface LoginCallback {
    void onSuccess();
    void onError(String errorMessage);
  }

  // Set on every public call before any async step reads it; all calls open the same private
  // LoginPersistence file.
  SharedPreferences prefs;

  // Replaced by a fresh edit() before each write and applied at once, so no edits stay pending
  // between flows.
  SharedPreferences.Editor prefsEditor;

  // Eagerly created single instance; the two fields above are shared by every flow it runs.
  private static final SocialLogin instance = new SocialLogin();

  private SocialLogin() {}

  public static SocialLogin getInstance() {
    return instance;
  }

  // Registers a new FacebookLoginListener on the caller's CallbackManager, then starts the SDK
  // login. The activity must forward its activity results to that CallbackManager, otherwise the
  // listener is never called.
  public void loginWithFacebook(final BaseActivity activity, final Login login, final CallbackManager callbackManager, final LoginCallback callback) {
    final LoginManager loginManager = LoginManager.getInstance();
    // Set before the login starts because FacebookAccountCallback writes fb_logged through it.
    prefs = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
    loginManager.registerCallback(callbackManager, new FacebookLoginListener(this, loginManager, callbackManager, login, callback, activity));

    loginManager.logInWithPublishPermissions(activity, null);
    Log.d("LOGIN FACEBOOK", "requisitando para o facebook");

  }

  @SuppressLint("SetJavaScriptEnabled")
  public void loginWithInstagram(final BaseActivity activity, final Login login, final LoginCallback callback) {
    // The path is appended straight to centurion_url, so that string must end with a slash; the
    // user's account id follows as the id query value.
    final String url = activity.getString(R.string.centurion_url) + "v1/accounts/me/oauthinstagram/?id=" + login.getAccount().getId();

    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // FocusableWebView takes focus on touch, so fields in the provider's page can get the keyboard
    // inside the dialog.
    final WebView wv = new FocusableWebView(activity);
    // Only this flow overrides the user agent, here with a desktop Chrome string; LinkedIn and
    // Twitter use the WebView default.
    wv.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
    builder.setView(wv);

    // Built now but shown later; the WebView client hides and reshows it as pages load.
    final AlertDialog dialog = builder.create();
    // Only the user's own cancel (back, a tap outside) fires this listener. The error and denied
    // paths below close the dialog with dismiss(), which does not, so they report one onError.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(final DialogInterface dialogInterface) {
        // Reports the cancel without writing insta_logged, so the stored flag keeps its previous
        // value.
        callback.onError("cancelled by user");
      }
    });

    prefs = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

    WebViewClient wvc = new WebViewClient() {

      // Becomes false once the flow ends by done, denied or error. After that, finished pages no
      // longer reopen the dialog and further load errors are ignored.
      boolean shouldShow = true;

      // Hides the dialog during every page load, redirects included; onPageFinished brings it back
      // while shouldShow is still true.
      @Override
      public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        dialog.dismiss();
      }

      // This overload exists from API 23 and is called for failing subresources as well as the
      // main page. The first such failure ends the whole flow as denied.
      public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failures after the first, or after done or denied, return here, so this method reports
        // at most one onError.
        if (!shouldShow) {
          return;
        }
        shouldShow = false;
        dialog.dismiss();
        // Records Instagram as not linked before telling the caller.
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("insta_logged", false);
        prefsEditor.apply();
        callback.onError("Centurion API returned DENIED");
      }

      @Override
      public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        // isFinishing keeps a page that completes after the activity starts closing from showing a
        // dialog on that activity.
        if (!activity.isFinishing()) {
          if (shouldShow) {
            dialog.show();
          }
        }
      }

      // HTTP error statuses only reach the default handler; they neither end the flow nor change a
      // flag.
      @Override
      public void onReceivedHttpError(final WebView view, final WebResourceRequest request,final WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
      }

      // Every navigation is handled here and true is returned, so the WebView never follows a URL
      // on its own. Done and denied end the flow; anything else is loaded explicitly. The base
      // WebViewClient's request overload forwards to this String overload.
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Matches "/oauthinstagram/done" anywhere in the URL, query string included.
        if (url.contains("/oauthinstagram/done")) {
          // shouldShow is cleared before dismiss, so a later onPageFinished cannot reopen the
          // dialog.
          shouldShow = false;
          dialog.dismiss();
          // Re-reads the account with the login token and stores every external account it
          // returns.
          Call<Account> call = MobifyApplication.getInstance().getCenturionInterface().getAccount(login.getToken());
          new Executor<Account>().execAsync(call, new APICallbackImpl<Account>() {
            @Override
            public void onSuccess(final Account result) {
              prefsEditor = prefs.edit();
              prefsEditor.putBoolean("insta_logged", true);
              prefsEditor.apply();
              // saveInTx writes the whole list in one database transaction.
              SugarRecord.saveInTx(result.getExternalaccountSet());
              callback.onSuccess();
            }
            @Override
            public void onError(final String errorMessage) {
              // A failed refresh marks Instagram as not linked, even though the server reached
              // done.
              prefsEditor = prefs.edit();
              prefsEditor.putBoolean("insta_logged", false);
              prefsEditor.apply();
              callback.onError("Centurion API returned an error");
            }
          });
        } else {
          // Instagram checks the full "/oauthinstagram/denied" path, unlike the bare "denied"
          // match of LinkedIn and Twitter.
          if (url.contains("/oauthinstagram/denied")) {
            shouldShow = false;
            dialog.dismiss();
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("insta_logged", false);
            prefsEditor.apply();
            callback.onError("Centurion API returned DENIED");
          } else {
            // Loads any other redirect in the same WebView, which fires onPageStarted again and
            // hides the dialog until that page finishes.
            view.loadUrl(url);
          }
        }
        return true;
      }
    };

    wv.setWebViewClient(wvc);
    // JavaScript, DOM storage and database storage are turned on so the provider's login pages can
    // run.
    wv.getSettings().setJavaScriptEnabled(true);
    wv.getSettings().setDomStorageEnabled(true);
    wv.getSettings().setDatabaseEnabled(true);
    wv.setWebChromeClient(new WebChromeClient());
    // CookieManager is process-wide, so accepting cookies here applies to every WebView in the
    // app; third-party cookies are allowed per view from API 21.
    CookieManager.getInstance().setAcceptCookie(true);
    if (Build.VERSION.SDK_INT >= 21) {
      CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
    }
    wv.loadUrl(url);

    // Shown at once, then hidden by the first onPageStarted until that page has finished.
    dialog.show();
    // Lets the dialog shrink when the keyboard opens, and keeps the keyboard closed until a field
    // is focused.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    DialogHelper.INSTANCE.configure(dialog);

  }

  // Same WebView flow as loginWithInstagram, keyed on li_logged, with the default user agent and
  // no soft input mode.
  @SuppressLint("SetJavaScriptEnabled")
  public void loginWithLinkedIn(final BaseActivity activity, final Login login, final LoginCallback callback) {
    final String url = activity.getString(R.string.centurion_url) + "v1/accounts/me/oauthlinkedin/?id=" + login.getAccount().getId();

    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    final WebView wv = new FocusableWebView(activity);
    builder.setView(wv);

    final AlertDialog dialog = builder.create();
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(final DialogInterface dialogInterface) {
        // As with Instagram, a user cancel leaves li_logged unchanged.
        callback.onError("cancelled by user");
      }
    });

    prefs = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

    WebViewClient wvc = new WebViewClient() {

      boolean shouldShow = true;

      @Override
      public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        dialog.dismiss();
      }

      public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (!shouldShow) {
          return;
        }
        // Ends the flow on the first load failure, exactly as in the Instagram flow.
        shouldShow = false;
        dialog.dismiss();
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("li_logged", false);
        prefsEditor.apply();
        callback.onError("Centurion API returned DENIED");
      }

      @Override
      public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        if (!activity.isFinishing()) {
          if (shouldShow) {
            dialog.show();
          }
        }
      }

      @Override
      public void onReceivedHttpError(final WebView view, final WebResourceRequest request,final WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
      }

      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Matches only the server's done redirect path.
        if (url.contains("/oauthlinkedin/done")) {
          shouldShow = false;
          dialog.dismiss();
          // Re-reads the account and saves its external accounts, as in the Instagram flow.
          Call<Account> call = MobifyApplication.getInstance().getCenturionInterface().getAccount(login.getToken());
          new Executor<Account>().execAsync(call, new APICallbackImpl<Account>() {
            @Override
            public void onSuccess(final Account result) {
              prefsEditor = prefs.edit();
              prefsEditor.putBoolean("li_logged", true);
              prefsEditor.apply();
              SugarRecord.saveInTx(result.getExternalaccountSet());
              callback.onSuccess();
            }
            @Override
            public void onError(final String errorMessage) {
              prefsEditor = prefs.edit();
              prefsEditor.putBoolean("li_logged", false);
              prefsEditor.apply();
              callback.onError("Centurion API returned an error");
            }
          });
        } else {
          // Any URL containing "denied" ends the flow.
          if (url.contains("denied")) {
            shouldShow = false;
            dialog.dismiss();
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("li_logged", false);
            prefsEditor.apply();
            callback.onError("Centurion API returned DENIED");
          } else {
            // Loads any other navigation in place, which hides the dialog until the page finishes.
            view.loadUrl(url);
          }
        }
        return true;
      }
    };

    wv.setWebViewClient(wvc);
    wv.getSettings().setJavaScriptEnabled(true);
    wv.getSettings().setDomStorageEnabled(true);
    wv.getSettings().setDatabaseEnabled(true);
    wv.setWebChromeClient(new WebChromeClient());
    CookieManager.getInstance().setAcceptCookie(true);
    if (Build.VERSION.SDK_INT >= 21) {
      CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
    }
    wv.loadUrl(url);

    dialog.show();
    DialogHelper.INSTANCE.configure(dialog);

  }

  // Same flow for Twitter, with twitter_logged as the flag. URLs are matched on the done redirect
  // path and bare "denied", as in loginWithLinkedIn.
  @SuppressLint("SetJavaScriptEnabled")
  public void loginWithTwitter(final BaseActivity activity, final Login login, final LoginCallback callback) {
    // The path is appended straight to centurion_url, as in the other two WebView flows.
    final String url = activity.getString(R.string.centurion_url) + "v1/accounts/me/oauthtwitter/?id=" + login.getAccount().getId();

    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    final WebView wv = new FocusableWebView(activity);
    builder.setView(wv);

    final AlertDialog dialog = builder.create();
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(final DialogInterface dialogInterface) {
        callback.onError("cancelled by user");
      }
    });

    prefs = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

    WebViewClient wvc = new WebViewClient() {

      boolean shouldShow = true;

      @Override
      public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        dialog.dismiss();
      }

      public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (!shouldShow) {
          return;
        }
        shouldShow = false;
        dialog.dismiss();
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("twitter_logged", false);
        prefsEditor.apply();
        callback.onError("Centurion API returned DENIED");
      }

      @Override
      public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        if (!activity.isFinishing()) {
          if (shouldShow) {
            dialog.show();
          }
        }
      }

      @Override
      public void onReceivedHttpError(final WebView view, final WebResourceRequest request,final WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
      }

      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url.contains("/oauthtwitter/done")) {
          shouldShow = false;
          dialog.dismiss();
          // On done the refreshed account's external accounts are saved and twitter_logged is set;
          // a failed refresh clears it.
          Call<Account> call = MobifyApplication.getInstance().getCenturionInterface().getAccount(login.getToken());
          new Executor<Account>().execAsync(call, new APICallbackImpl<Account>() {
            @Override
            public void onSuccess(final Account result) {
              prefsEditor = prefs.edit();
              prefsEditor.putBoolean("twitter_logged", true);
              prefsEditor.apply();
              SugarRecord.saveInTx(result.getExternalaccountSet());
              callback.onSuccess();
            }
            @Override
            public void onError(final String errorMessage) {
              prefsEditor = prefs.edit();
              prefsEditor.putBoolean("twitter_logged", false);
              prefsEditor.apply();
              callback.onError("Centurion API returned an error");
            }
          });
        } else {
          if (url.contains("denied")) {
            shouldShow = false;
            dialog.dismiss();
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("twitter_logged", false);
            prefsEditor.apply();
            callback.onError("Centurion API returned DENIED");
          } else {
            view.loadUrl(url);
          }
        }
        return true;
      }
    };

    wv.setWebViewClient(wvc);
    wv.getSettings().setJavaScriptEnabled(true);
    wv.getSettings().setDomStorageEnabled(true);
    wv.getSettings().setDatabaseEnabled(true);
    wv.setWebChromeClient(new WebChromeClient());
    CookieManager.getInstance().setAcceptCookie(true);
    if (Build.VERSION.SDK_INT >= 21) {
      CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
    }
    wv.loadUrl(url);

    dialog.show();
    DialogHelper.INSTANCE.configure(dialog);

  }

  // Asks the server to disassociate Facebook. Only on success are the local facebook
  // ExternalAccount rows deleted, fb_logged cleared and the SDK session logged out. On failure
  // nothing local changes and onError gets null.
  public void logoutFacebook(final BaseActivity activity, final Login login, final LoginCallback callback) {
    final LoginManager loginManager = LoginManager.getInstance();
    prefs = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
    Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().disassociateFacebook(login.getToken());
    new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
      @Override
      public void onSuccess(final ResponseBody result) {
        String[] arg = { "facebook" };
        // Selects rows whose m_type column equals facebook, with the value bound as a query
        // argument.
        List<ExternalAccount> facebookExternalAccounts = SugarRecord.find(ExternalAccount.class, "m_type = ?", arg);
        // The empty check only skips the loop; an empty list deletes nothing either way.
        if (!facebookExternalAccounts.isEmpty()) {
          for (ExternalAccount externalAccount : facebookExternalAccounts) {
            externalAccount.delete();
          }
        }
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("fb_logged", false);
        prefsEditor.apply();
        // Clears the SDK's current login after the server and local state are updated.
        loginManager.logOut();
        callback.onSuccess();
      }
      @Override
      public void onError(final String errorMessage) {
        callback.onError(null);
      }
    });
  }

  // Same as logoutFacebook for instagram rows and insta_logged. A failed server call, however,
  // sets insta_logged to true, keeping the account marked as linked.
  public void logoutInstagram(final BaseActivity activity, final Login login, final LoginCallback callback) {
    prefs = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
    Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().disassociateInstagram(login.getToken());
    new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
      @Override
      public void onSuccess(final ResponseBody result) {
        String[] arg = { "instagram" };
        List<ExternalAccount> instagramExternalAccounts = SugarRecord.find(ExternalAccount.class, "m_type = ?", arg);
        if (!instagramExternalAccounts.isEmpty()) {
          for (ExternalAccount externalAccount : instagramExternalAccounts) {
            externalAccount.delete();
          }
        }
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("insta_logged", false);
        prefsEditor.apply();
        callback.onSuccess();
      }
      @Override
      public void onError(final String errorMessage) {
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("insta_logged", true);
        prefsEditor.apply();
        callback.onError(null);
      }
    });
  }

  // Mirrors logoutInstagram with linkedin rows and li_logged, including setting the flag to true
  // on failure.
  public void logoutLinkedIn(final BaseActivity activity, final Login login, final LoginCallback callback) {
    prefs = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
    Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().disassociateLinkedin(login.getToken());
    new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
      @Override
      public void onSuccess(final ResponseBody result) {
        String[] arg = { "linkedin" };
        List<ExternalAccount> linkedInExternalAccounts = SugarRecord.find(ExternalAccount.class, "m_type = ?", arg);
        if (!linkedInExternalAccounts.isEmpty()) {
          for (ExternalAccount externalAccount : linkedInExternalAccounts) {
            externalAccount.delete();
          }
        }
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("li_logged", false);
        prefsEditor.apply();
        callback.onSuccess();
      }
      @Override
      public void onError(final String errorMessage) {
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("li_logged", true);
        prefsEditor.apply();
        callback.onError(null);
      }
    });
  }

  // Mirrors logoutInstagram with twitter rows and twitter_logged, and on success also clears
  // WebView cookies.
  public void logoutTwitter(final BaseActivity activity, final Login login, final LoginCallback callback) {
    prefs = activity.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
    Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().disassociateTwitter(login.getToken());
    new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
      @Override
      public void onSuccess(final ResponseBody result) {
        String[] arg = { "twitter" };
        List<ExternalAccount> twitterExternalAccounts = SugarRecord.find(ExternalAccount.class, "m_type = ?", arg);
        if (!twitterExternalAccounts.isEmpty()) {
          for (ExternalAccount externalAccount : twitterExternalAccounts) {
            externalAccount.delete();
          }
        }
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("twitter_logged", false);
        prefsEditor.apply();
        // Removes every cookie in the app-wide CookieManager, not only Twitter's, so cookies set
        // during Instagram or LinkedIn logins go too.
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        callback.onSuccess();
      }
      @Override
      public void onError(final String errorMessage) {
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("twitter_logged", true);
        prefsEditor.apply();
        callback.onError(null);
      }
    });
  }

  // WebView that requests focus on touch and reports itself as a text editor, so the soft keyboard
  // can open for fields in the page while it sits inside an AlertDialog.
  private static class FocusableWebView extends WebView {

    public FocusableWebView(final Context context) {
      super(context);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
      // Only down and up events request focus; other events pass straight through.
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
          if (!hasFocus()) {
            requestFocus();
          }
          break;
      }
      return super.onTouchEvent(event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
      // Returning true lets the input method treat the view as an editor when it has focus.
      return true;
    }

  }

}
