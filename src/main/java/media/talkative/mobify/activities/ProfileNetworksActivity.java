/*
 * Shows and toggles the user's link to four social networks on one screen. onCreate calls
 * loadConnections only when a login and account exist. loadConnections merges saved preference
 * flags with stored ExternalAccount rows into four booleans and paints each button and icon from
 * them. A click routed through onClick picks a toggle method, which reads the matching boolean to
 * choose logout or login through SocialLogin. Its callback flips the boolean only on success and
 * repaints that row. Facebook also needs onActivityResult to forward results to the
 * CallbackManager created during loading.
 */
package media.talkative.mobify.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import br.com.cni.talkative.R;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.orm.SugarRecord;

import java.util.List;

import app.util.SocialLogin;
import media.talkative.mobify.base.BaseAccountCollapsingActivity;
import media.talkative.mobify.models.ExternalAccount;

public class ProfileNetworksActivity extends BaseAccountCollapsingActivity {
    private ImageView facebookIcon, twitterIcon, instagramIcon, linkedinIcon;
    private Button facebookButton, twitterButton, instagramButton, linkedinButton;
    /**
     * Read once in loadConnections from the "LoginPersistence" file; nothing in this class writes
     * to it.
     */
    private SharedPreferences preferences;
    /**
     * Connection state per network, which decides whether the next tap disconnects or connects.
     * Set during loading, then changed only by callbacks: true after a successful login, false
     * after a successful logout.
     */
    private boolean     facebookLogged,
                        twitterLogged,
                        instagramLogged,
                        linkedinLogged;

    /**
     * Created in loadConnections and passed only to the Facebook login; onActivityResult feeds it
     * activity results so that login can finish.
     */
    private CallbackManager callbackManager;


    /**
     * The spinner goes up before the SocialLogin call and every callback branch takes it down
     * again. For example, with facebookLogged true a tap logs out: on success the flag becomes
     * false and the row shows connect with a faded icon, while on error the row is repainted as
     * still connected.
     */
    private void toggleFacebook() {
        showLoadingSpinner();
        if (facebookLogged) {
            SocialLogin.getInstance().logoutFacebook(this, getLogin(), new SocialLogin.LoginCallback() {
                @Override
                public void onError(String message) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    // Logout failed, so the account still counts as connected: keep the disconnect
                    // label and the unfiltered icon.
                    facebookButton.setText(getString(R.string.disconnect));
                    facebookIcon.setColorFilter(null);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));
                    facebookLogged = false;
                    facebookButton.setText(getString(R.string.connect));
                    // Multiplying by a mostly transparent white fades the icon to mark the network
                    // as disconnected; setColorFilter(null) elsewhere restores it.
                    facebookIcon.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);

                }
            });
        } else {
            // Only Facebook takes callbackManager, because its login result comes back through
            // onActivityResult.
            SocialLogin.getInstance().loginWithFacebook(this, getLogin(), callbackManager, new SocialLogin.LoginCallback() {
                @Override
                public void onError(String message) {
                    // Logs the Facebook SDK out after a failed attempt, so the SDK session matches
                    // the row, which goes back to connect.
                    LoginManager.getInstance().logOut();
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    facebookButton.setText(getString(R.string.connect));
                    facebookIcon.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));
                    facebookLogged = true;
                    facebookButton.setText(getString(R.string.disconnect));
                    facebookIcon.setColorFilter(null);

                }
            });
        }
    }

    /**
     * Same pattern as toggleFacebook, using the Instagram calls and no callback manager.
     * instagramLogged changes only in onSuccess, so after a failure the next tap tries the same
     * action again.
     */
    private void toggleInstagram() {
        showLoadingSpinner();
        if(this.instagramLogged) {
            SocialLogin.getInstance().logoutInstagram(this, getLogin(), new SocialLogin.LoginCallback() {
                @Override
                public void onError(String message) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    instagramButton.setText(getString(R.string.disconnect));
                    instagramIcon.setColorFilter(null);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));
                    instagramLogged = false;
                    instagramButton.setText(getString(R.string.connect));
                    instagramIcon.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);
                }
            });
        } else {
            SocialLogin.getInstance().loginWithInstagram(this, getLogin(), new SocialLogin.LoginCallback() {
                @Override
                public void onError(String message) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    instagramButton.setText(getString(R.string.connect));
                    instagramIcon.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));
                    instagramLogged = true;
                    instagramButton.setText(getString(R.string.disconnect));
                    instagramIcon.setColorFilter(null);
                }
            });
        }
    }

    /**
     * Same pattern as toggleInstagram for LinkedIn; the flag and the row change together only when
     * SocialLogin reports success.
     */
    private void toggleLinkedin() {
        showLoadingSpinner();
        if(this.linkedinLogged) {
            SocialLogin.getInstance().logoutLinkedIn(this, getLogin(), new SocialLogin.LoginCallback() {
                @Override
                public void onError(String message) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    linkedinButton.setText(getString(R.string.disconnect));
                    linkedinIcon.setColorFilter(null);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));
                    linkedinLogged = false;
                    linkedinButton.setText(getString(R.string.connect));
                    linkedinIcon.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);

                }
            });
        } else {
            SocialLogin.getInstance().loginWithLinkedIn(this, getLogin(), new SocialLogin.LoginCallback() {
                @Override
                public void onError(String message) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    linkedinButton.setText(getString(R.string.connect));
                    linkedinIcon.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));
                    linkedinLogged = true;
                    linkedinButton.setText(getString(R.string.disconnect));
                    linkedinIcon.setColorFilter(null);
                }
            });
        }
    }

    /**
     * Must run before any toggle or onActivityResult, since it binds the views and creates
     * callbackManager. Each flag starts from its saved preference, which is false when the key is
     * absent.
     */
    private void loadConnections() {
        preferences = getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

        facebookIcon = findViewById(R.id.image_view_facebook);
        twitterIcon = findViewById(R.id.image_view_twitter);
        instagramIcon = findViewById(R.id.image_view_instagram);
        linkedinIcon = findViewById(R.id.image_view_linkedin);

        facebookButton          = findViewById(R.id.button_facebook);
        twitterButton           = findViewById(R.id.button_twitter);
        instagramButton         = findViewById(R.id.button_instagram);
        linkedinButton             = findViewById(R.id.button_linkedin);

        facebookLogged          = preferences.getBoolean("fb_logged", false);
        linkedinLogged             = preferences.getBoolean("li_logged", false);
        instagramLogged         = preferences.getBoolean("insta_logged", false);
        twitterLogged           = preferences.getBoolean("twitter_logged", false);

        // Each stored ExternalAccount whose M_ACCOUNT column matches the current account id marks
        // its network connected. For example, fb_logged false plus a row of type "facebook" gives
        // facebookLogged true. Rows can only turn flags on, never off, and rows with any other
        // type string are ignored.
        List<ExternalAccount> loggedProfiles = SugarRecord.find(ExternalAccount.class, "M_ACCOUNT = ?", new String[]{getAccount().getId().toString()});

        for(ExternalAccount loggedProfile: loggedProfiles) {
            switch(loggedProfile.getType()) {
                case "facebook": {
                    facebookLogged = true;
                } break;
                case "linkedin": {
                    linkedinLogged = true;
                } break;
                case "instagram": {
                    instagramLogged = true;
                } break;
                case "twitter": {
                    twitterLogged = true;
                } break;
            }
        }

        callbackManager = CallbackManager.Factory.create();

        // Paint every row from its final flag: a disconnect label with a plain icon when
        // connected, and a connect label with a faded icon otherwise.
        if(facebookLogged) {
            facebookButton.setText(getString(R.string.disconnect));
            facebookIcon.setColorFilter(null);
        } else {
            facebookButton.setText(getString(R.string.connect));
            facebookIcon.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);
        }

        if(twitterLogged) {
            twitterButton.setText(getString(R.string.disconnect));
            twitterIcon.setColorFilter(null);
        } else {
            twitterButton.setText(getString(R.string.connect));
            twitterIcon.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);
        }

        if (instagramLogged) {
            instagramButton.setText(getString(R.string.disconnect));
            instagramIcon.setColorFilter(null);
        } else {
            instagramButton.setText(getString(R.string.connect));
            instagramIcon.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);
        }

        if (linkedinLogged) {
            linkedinButton.setText(getString(R.string.disconnect));
            linkedinIcon.setColorFilter(null);
        } else {
            linkedinButton.setText(getString(R.string.connect));
            linkedinIcon.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Twitter variant of the same toggle. The logout error branch repaints the row as connected
     * and the login error branch repaints it as disconnected, matching the unchanged flag.
     */
    private void toggleTwitter() {
        showLoadingSpinner();
        if(this.twitterLogged) {
            SocialLogin.getInstance().logoutTwitter(this, getLogin(), new SocialLogin.LoginCallback() {
                @Override
                public void onError(String message) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    twitterButton.setText(getString(R.string.disconnect));
                    twitterIcon.setColorFilter(null);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));
                    twitterLogged = false;
                    twitterButton.setText(getString(R.string.connect));
                    twitterIcon.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);
                }
            });
        } else {
            SocialLogin.getInstance().loginWithTwitter(this, getLogin(), new SocialLogin.LoginCallback() {
                @Override
                public void onError(String message) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    twitterButton.setText(getString(R.string.connect));
                    twitterIcon.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));
                    twitterLogged = true;
                    twitterButton.setText(getString(R.string.disconnect));
                    twitterIcon.setColorFilter(null);
                }
            });
        }
    }

    /**
     * Facebook's login result arrives here as an activity result; passing it to callbackManager is
     * what lets the callback given in toggleFacebook run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ends the screen directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shared click handler for the four network buttons, chosen by view id; any other id does
     * nothing. Each toggle reads its flag at call time, so repeated taps alternate only after
     * successful callbacks.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_facebook:
                toggleFacebook();
                break;
            case R.id.button_twitter:
                toggleTwitter();
                break;
            case R.id.button_instagram:
                toggleInstagram();
                break;
            case R.id.button_linkedin:
                toggleLinkedin();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_networks);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Without a login or account, the views stay unbound and neither the flags nor
        // callbackManager are set up.
        if (getLogin() != null && getAccount() != null) {
            loadConnections();
        }
    }

}
