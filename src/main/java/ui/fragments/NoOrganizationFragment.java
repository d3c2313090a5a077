/*
 * Shows the screen for a logged-in user who has no organization. It offers a support link that
 * opens a chat screen, loads the profile avatar, and shows a switch that mirrors a stored boolean
 * and sends its value to a settings endpoint. The switch value is kept in two places: under
 * "email_invite" in the "LoginPersistence" preferences file, and on the server. The preference is
 * written only after the server call succeeds, and a failed call flips the switch back. When no
 * login is held, onViewCreated sets up nothing, leaving the inflated layout without listeners.
 */
package ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import br.com.cni.talkative.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import im.crisp.client.ChatActivity;

import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Profile;
import media.talkative.mobify.models.Settings;

import retrofit2.Call;

public class NoOrganizationFragment extends Fragment {

    @Nullable
    private
    MainActivity activity;
    @Nullable
    private
    Profile profile;
    private
    CircleImageView avatarView;
    private SharedPreferences preferences;
    private SwitchCompat emailInviteSwitch;

    public NoOrganizationFragment() {
        // Required empty public constructor
    }

    public static NoOrganizationFragment newInstance() {
        return new NoOrganizationFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The host is cached here so the API callbacks can hide the spinner and show messages
        // through it. The host must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_no_organization, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Login login = MobifyApplication.getInstance().getLogin();
        if (login != null) {

            TextView supportLink = view.findViewById(R.id.support_link);

            supportLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked again at click time, because the session may have ended
                    // after the view was built.
                    if (MobifyApplication.getInstance().getLogin() != null) {
                        Intent chatIntent = new Intent(requireContext(), ChatActivity.class);
                        startActivity(chatIntent);
                    }
                }
            });

            avatarView = view.findViewById(R.id.photo_holder);
            profile = login.getAccount().getProfile();

            // The avatar is loaded only when one is set; otherwise the layout's own image stays.
            if (profile.getAvatar() != null) {
                Picasso.with(getContext()).load(profile.getAvatar()).into(avatarView);
            }

            preferences = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

            emailInviteSwitch = view.findViewById(R.id.switch_email_invite);
            // The initial state comes from the saved preference and is false when nothing has been
            // saved yet.
            emailInviteSwitch.setChecked(preferences.getBoolean("email_invite", false));
            // A click listener on a switch runs after the switch has toggled, so isChecked()
            // inside it already returns the new value.
            emailInviteSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Login login = MobifyApplication.getInstance().getLogin();
                    if (login != null) {
                        // Both server flags get the same value. For example, checking the switch
                        // sends {"settings": {"email_new_task": true,"newsletter": true}}.
                        String toSend = "{\"settings\": {\"email_new_task\": " + emailInviteSwitch.isChecked() + ",\"newsletter\": " + emailInviteSwitch.isChecked() + "}}";
                        JsonObject jsonSend = new JsonParser().parse(toSend).getAsJsonObject();

                        // The session token is sent along with the parsed body.
                        Call<Settings> call = MobifyApplication.getInstance().getCenturionInterface().updateSettings(login.getToken(), jsonSend);

                        new Executor<Settings>().execAsync(call, new APICallbackImpl<Settings>() {
                            @Override
                            public void onSuccess(final Settings result) {
                                Log.v("Settings update", "sucesso");
                                activity.hideLoadingSpinner();
                                activity.showSuccess(activity.getString(R.string.generic_success));
                                // The preference is saved only on success, so the stored value
                                // follows what the server accepted.
                                Editor editor = preferences.edit();

                                editor.putBoolean("email_invite", emailInviteSwitch.isChecked());
                                editor.apply();
                            }

                            @Override
                            public void onError(final String rawMessage) {
                                Log.v("Settings update", "deu ruim");
                                activity.hideLoadingSpinner();
                                activity.showError(activity.getString(R.string.generic_error));
                                // Negating the current state puts the switch back to its value
                                // before the click. The saved preference is not touched here.
                                emailInviteSwitch.setChecked(!emailInviteSwitch.isChecked());
                            }
                        });
                    }
                }
            });
        }
    }

}
