/*
 * Sets the app up once when the process starts and holds shared session logic. onCreate sets up
 * the Sugar database, font injection, Facebook, Stetho, an OkHttp/Retrofit client whose MobifyApi
 * proxy getCenturionInterface hands out, the pt-BR default locale and two SDKs. getLogin loads the
 * Login row whose id is kept in the LoginPersistence preferences. When that row is incomplete,
 * getLogin can call logout, which wipes the cached tables, cookies and most preferences and then
 * opens the login screen.
 */
package media.talkative.mobify.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import io.github.inflationx.viewpump.ViewPump;

import br.com.cni.talkative.R;

import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiSdk;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.stetho.Stetho;
import com.orm.SugarContext;
import com.orm.SugarRecord;

import im.crisp.client.Crisp;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import media.talkative.mobify.activities.LoginRegisterActivity;
import media.talkative.mobify.gson.GsonConverterFactory;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Profile;
import media.talkative.mobify.models.RankingAccount;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import api.MobifyApi;

import retrofit2.Retrofit;

public class MobifyApplication extends MultiDexApplication implements SdStateChangeListener {

    /**
     * Set by the constructor, which the framework runs when it creates the application, so
     * getInstance normally returns that object.
     */
    private static MobifyApplication instance;

    public static final String PREFS_NAME = "LoginPersistence";
    public static final String LOG_TAG = "TALKATIVE";

    /**
     * Null until onCreate has built Retrofit, so getCenturionInterface returns null before then.
     */
    private MobifyApi centurionInterface;
    private Retrofit retrofit;

    public MobifyApplication() {
        instance = this;
    }

    public static synchronized MobifyApplication getInstance() {

        if (instance == null) {
            instance = new MobifyApplication();
        }

        return instance;
    }

    public boolean getBool(final int res) {
        return getResources().getBoolean(res);
    }

    public MobifyApi getCenturionInterface() {
        return centurionInterface;
    }

    /**
     * Calls getLogin(true), so a missing or incomplete login also runs logout and opens the login
     * screen.
     */
    public Login getLogin() {
        return getLogin(true);
    }

    public void logout() {

        // Removes every row of these six cached model tables, so a later getLogin finds no Login
        // and returns null.
        SugarRecord.deleteAll(Login.class);
        SugarRecord.deleteAll(Account.class);
        SugarRecord.deleteAll(Profile.class);
        SugarRecord.deleteAll(ExternalAccount.class);
        SugarRecord.deleteAll(Organization.class);
        SugarRecord.deleteAll(RankingAccount.class);

        SharedPreferences prefs = getSharedPreferences(MobifyApplication.PREFS_NAME, MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        // Both flags are read before clear() so that they survive it, while every other key in the
        // preferences file is dropped. A flag that is missing defaults to true.
        boolean needsToShowSplash = prefs.getBoolean("NEEDS_SHOW_SPLASH", true);
        boolean needsToShowWelcome = prefs.getBoolean("NEEDS_SHOW_WELCOME", true);

        editor.clear();
        editor.putLong("login_id", 1);
        editor.putBoolean("NEEDS_SHOW_SPLASH", needsToShowSplash);
        editor.putBoolean("NEEDS_SHOW_WELCOME", needsToShowWelcome);

        editor.apply();

        LoginManager.getInstance().logOut();

        CookieManager.getInstance().removeAllCookie();

        CookieManager.getInstance().removeSessionCookie();

        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity. CLEAR_TASK removes the existing back stack.
        Intent loginIntent = new Intent(this, LoginRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
    }

    /**
     * Receives sponsored-data state changes and only logs them, adding the reason when the state
     * is SD_NOT_AVAILABLE.
     */
    @Override
    public void onChange(SmiResult smiResult) {
        SdState state = smiResult.getSdState();
        Log.d("Mobify Application", "sponsored data state : " + state);
        if (state == SdState.SD_NOT_AVAILABLE) {
            Log.d("Mobify Application", " - reason: " + smiResult.getSdReason());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Sugar is set up first because getLogin, logout and the models read and write its tables.
        SugarContext.init(this);
        ViewPump.init(ViewPump
                .builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Circular-Std-Medium.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build()
        );

        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        Stetho.initializeWithDefaults(this);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // The R.bool.log_http resource switches request logging between full bodies and nothing.
        loggingInterceptor.setLevel(getResources().getBoolean(R.bool.log_http) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.centurion_url))
                .addConverterFactory(GsonConverterFactory.Companion.create())
                .client(okHttpClient)
                // Answers on the main thread, as Retrofit does by itself only on a Dalvik VM.
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .build();

        // Makes pt-BR the JVM default locale for the rest of the process, which affects default
        // number and date formatting.
        Locale locale = new Locale("pt", "BR");
        Locale.setDefault(locale);

        centurionInterface = retrofit.create(MobifyApi.class);

        SmiSdk.initSponsoredData(getString(R.string.lordatra_sdk_key), this, "", -1,false);

        Crisp.configure(this, getString(R.string.crisp_sdk_key));
    }

    /**
     * Goes through getLogin(), so when there is no valid login this logs the user out and opens
     * the login screen instead of updating the SDK.
     */
    public void updateSmiSdk() {
        Login login = getLogin();
        updateSmiSdk(login);
    }

    /**
     * Passes the profile email as the SDK user id. The null check is enough because getLogin only
     * returns logins whose account and profile are set.
     */
    private void updateSmiSdk(Login login) {
        if (login != null) {
            SmiSdk.updateUserId(login.getAccount().getProfile().getEmail());
        }
    }

    /**
     * Returns the Login stored under the login_id preference, using 0 if that key is absent. It
     * returns null when the row is missing or lacks a token, account or profile, and when
     * redirectOnFaillure is true that null case runs logout first.
     */
    public Login getLogin(boolean redirectOnFaillure) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        long id = settings.getLong("login_id", 0);
        Login login = SugarRecord.findById(Login.class, id);
        if (login == null || login.getToken() == null || login.getAccount() == null || login.getAccount().getProfile() == null) {
            if (redirectOnFaillure) {
                getInstance().logout();
            }

            return null;
        }
        return login;
    }
}
