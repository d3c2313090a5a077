/*
 * Persists the logged-in user's data and updates the profile through the server. persistLogin
 * writes the login, account, profile, settings, external accounts and organizations to the local
 * database and records flags in the "LoginPersistence" preferences. The request methods share one
 * callback order: onStart first, then onSuccess or onError, then onFinish. Responses are merged
 * into the Login held by MobifyApplication and saved, and profile changes also fire
 * notifyProfileChanged.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.cni.talkative.R;

import com.google.gson.JsonObject;

import events.EventDispatcher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Profile;
import media.talkative.mobify.models.Task;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Stateless singleton; every method reads the current login when called.
 */
public class ProfileManager {

  private static ProfileManager mInstance;

  private ProfileManager() {
  }

  /**
   * Does nothing unless the login, its account and the account's profile are all present.
   */
  public void persistLogin(Login login) {
    if (login != null) {
      if (login.getAccount() != null && login.getAccount().getProfile() != null) {

        // Saves all external accounts in one Sugar ORM transaction.
        com.orm.SugarRecord.saveInTx(login.getAccount().getExternalaccountSet());

        SharedPreferences pref = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        for (ExternalAccount ea : login.getAccount().getExternalaccountSet()) {
          // Types other than the four listed set no flag, and a flag already true from earlier is
          // never cleared here.
          switch (ea.getType()) {
            case "facebook":
              editor.putBoolean("fb_logged", true);
              break;
            case "instagram":
              editor.putBoolean("insta_logged", true);
              break;
            case "twitter":
              editor.putBoolean("twitter_logged", true);
              break;
            case "linkedin":
              editor.putBoolean("li_logged", true);
              break;
          }
        }
        // The flags are applied at this point; the same editor then collects login_id and
        // has_organization for the second apply.
        editor.apply();

        // False for both a missing and an empty organization set.
        boolean hasOrganization = login.getAccount().getOrganizationSet() != null && !login.getAccount().getOrganizationSet().isEmpty();

        // In restricted mode the flag ends true only if a matching organization is found: with ids
        // 3 and 7 and restricted id 7, 3 sets false, then 7 is saved and sets true. With
        // restricted id 9 it ends false and nothing is saved.
        if (hasOrganization) {
          // With a restricted build only the configured organization is stored
          if (MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRestrictOrganization)) {
            for (Organization o : login.getAccount().getOrganizationSet()) {
              if (o.getId() == MobifyApplication.getInstance().getResources().getInteger(R.integer.restrictedOrganizationId)) {
                o.getOrganizationSettings().save();
                o.save();
                hasOrganization = true;
                break;
              } else {
                hasOrganization = false;
              }
            }
          } else {
            for (Organization o : login.getAccount().getOrganizationSet()) {
              o.getOrganizationSettings().save();
              o.save();
            }
          }
        }

        // The profile and settings are saved before the account that refers to them, and the
        // account before the login.
        login.getAccount().getProfile().save();
        if (login.getAccount().getSettings() != null) {
          login.getAccount().getSettings().save();
        }

        login.getAccount().save();
        login.save();

        // login.save() has already run, so the stored id is the one Sugar ORM gave the saved
        // login.
        editor.putLong("login_id", login.getId());
        editor.putBoolean("has_organization", hasOrganization);
        editor.apply();
      }
    }
  }

  /**
   * Synchronized lazy creation of the shared instance.
   */
  public static synchronized ProfileManager getInstance() {
    if (mInstance == null) {
      mInstance = new ProfileManager();
    }
    return mInstance;
  }

  /**
   * Sends id, key and new_password as one JSON object; a successful answer is a full Login, which
   * is persisted as a new sign-in.
   */
  public void resetPassword(String id, String key, String password, final ProfileCallback callback) {
    callback.onStart();
    JsonObject obj = new JsonObject();
    obj.addProperty("id", id);
    obj.addProperty("key", key);
    obj.addProperty("new_password", password);
    Call<Login> cs = MobifyApplication.getInstance().getCenturionInterface().requestPasswordResetEmail(obj);
    new Executor<Login>().execAsync(cs, new APICallbackImpl<Login>() {
      @Override
      public void onSuccess(Login login) {
        persistLogin(login);
        callback.onSuccess();
        callback.onFinish();
      }

      @Override
      public void onError(String error) {
        callback.onError(error);
        callback.onFinish();
      }
    });
  }

  /**
   * Re-reads the account from the server to pick up points after a task is done; with no login it
   * reports onError with a null message.
   */
  public void claimTaskReward(final Task task, final ProfileCallback callback) {
    callback.onStart();
    final Login login = MobifyApplication.getInstance().getLogin();
    if (login != null) {
      Call<Account> cs = MobifyApplication.getInstance().getCenturionInterface().getAccount(login.getToken());
      new Executor<Account>().execAsync(cs, new APICallbackImpl<Account>() {
        @Override
        public void onSuccess(Account account) {
          login.getAccount().setPoints(account.getPoints());
          if (account.getSettings() != null) {
            if (login.getAccount().getSettings() != null) {
              // Reusing the local settings id makes the save overwrite the existing row instead of
              // adding another.
              account.getSettings().setId(login.getAccount().getSettings().getId());
              account.getSettings().save();
            } else {
              account.getSettings().save();
              login.getAccount().setSettings(account.getSettings());
            }
          }
          login.getAccount().save();
          login.save();
          callback.onSuccess();
          callback.onFinish();
        }

        @Override
        public void onError(String error) {
          // Credit the task points locally when the account cannot be fetched
          login.getAccount().setPoints(login.getAccount().getPoints().intValue() + task.getWololoPoints().intValue());
          login.getAccount().save();
          login.save();
          callback.onError(error);
          callback.onFinish();
        }
      });
    } else {
      callback.onError(null);
      callback.onFinish();
    }
  }

  /**
   * Uploads the file as a multipart part named "avatar" typed image/png, with an empty header map.
   */
  public void uploadAvatar(String filePath, final ProfileCallback callback) {
    callback.onStart();
    final Login login = MobifyApplication.getInstance().getLogin();
    if (login != null) {
      HashMap<String, Object> headers = new HashMap<String, Object>();
      final File file = new File(filePath);
      RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
      MultipartBody.Part multipart = MultipartBody.Part.createFormData("avatar", file.getName(), requestBody);
      Call<Profile> cs = MobifyApplication.getInstance().getCenturionInterface().updateProfile(login.getToken(), headers, multipart);
      new Executor<Profile>().execAsync(cs, new APICallbackImpl<Profile>() {
        @Override
        public void onSuccess(Profile profile) {
          login.getAccount().getProfile().setAvatar(profile.getAvatar());
          if (login.getAccount().getProfile().getAvatar() == null) {
            login.getAccount().getProfile().setAvatar("file://" + file.getPath());
          }
          login.getAccount().getProfile().save();
          EventDispatcher.getInstance().notifyProfileChanged();
          callback.onSuccess();
          callback.onFinish();
        }

        @Override
        public void onError(String error) {
          callback.onError(error);
          callback.onFinish();
        }
      });
    } else {
      callback.onError(null);
      callback.onFinish();
    }
  }

  /**
   * Sends only the given fields, but copies seventeen fields back from the response, so server
   * values, nulls included, replace the stored ones.
   */
  public void updateProfile(Map<String, Object> fields, final ProfileCallback callback) {
    callback.onStart();
    final Login login = MobifyApplication.getInstance().getLogin();
    if (login != null) {
      Call<Profile> cs = MobifyApplication.getInstance().getCenturionInterface().patchProfile(login.getToken(), fields);
      new Executor<Profile>().execAsync(cs, new APICallbackImpl<Profile>() {
        @Override
        public void onSuccess(Profile profile) {
          Profile mp = login.getAccount().getProfile();
          mp.setName(profile.getName());
          mp.setPhone(profile.getPhone());
          mp.setBornAt(profile.getBornAt());
          mp.setGender(profile.getGender());
          mp.setAddrCep(profile.getAddrCep());
          mp.setAvatar(profile.getAvatar());
          mp.setAddrStreet(profile.getAddrStreet());
          mp.setAddrNumber(profile.getAddrNumber());
          mp.setAddrDistrict(profile.getAddrDistrict());
          mp.setAddrComplement(profile.getAddrComplement());
          mp.setAddrCity(profile.getAddrCity());
          mp.setAddrState(profile.getAddrState());
          mp.setCPF(profile.getCPF());
          mp.setErg(profile.getErg());
          mp.setArea(profile.getArea());
          mp.setSesiSenai(profile.getSesiSenai());
          mp.setOffice(profile.getOffice());
          mp.save();
          EventDispatcher.getInstance().notifyProfileChanged();
          callback.onSuccess();
          callback.onFinish();
        }

        @Override
        public void onError(String error) {
          callback.onError(error);
          callback.onFinish();
        }
      });
    } else {
      callback.onError(null);
      callback.onFinish();
    }
  }

  /**
   * Callers can rely on onStart before and onFinish after each outcome.
   */
  public interface ProfileCallback {
    void onStart();

    void onSuccess();

    void onError(String error);

    void onFinish();
  }

}
