/*
 * Sends push-notification preferences and view acknowledgements to the server for the signed-in
 * user. updatePushSettings builds a JSON body from four flags, posts it, and copies the answer
 * into the account's stored Settings. Progress goes to a PushSettingsCallback when one is given,
 * otherwise to the History events of EventDispatcher. ackNotification only reports a view and
 * ignores the result.
 */
package app.account;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import events.EventDispatcher;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Settings;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class PushSettingsManager {

    private static PushSettingsManager mInstance;

    private PushSettingsManager() {
    }

    /**
     * Each pair ends with a comma, then the brace is prepended and the last comma cut: true,
     * false, true, false gives
     * {"push_new_task":true,"push_wololo":false,"push_new_post":true,"push_new_rumor":false}.
     */
    private String buildPushJson(boolean task, boolean wololo, boolean post, boolean rumor) {
        StringBuilder data = new StringBuilder();
        data.append("\"push_new_task\":");
        data.append(task);
        data.append(",");
        data.append("\"push_wololo\":");
        data.append(wololo);
        data.append(",");
        data.append("\"push_new_post\":");
        data.append(post);
        data.append(",");
        data.append("\"push_new_rumor\":");
        data.append(rumor);
        data.append(",");
        data.insert(0, "{");
        data.setLength(data.length() - 1);
        data.append("}");
        return data.toString();
    }

    /**
     * Synchronized lazy creation of the shared instance.
     */
    public static synchronized PushSettingsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PushSettingsManager();
        }
        return mInstance;
    }

    /**
     * Without a login nothing is sent; success and failure are both ignored.
     */
    public void ackNotification(long notificationId) {
        Login login = MobifyApplication.getInstance().getLogin();
        if (login != null) {
            Call<ResponseBody> cs = MobifyApplication.getInstance().getCenturionInterface().requestSnsView(login.getToken(), String.valueOf(notificationId));
            new Executor<ResponseBody>().execAsync(cs, new APICallbackImpl<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody obj) {
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }

    public void updatePushSettings(boolean task, boolean wololo, boolean post, boolean rumor, PushSettingsCallback callback) {

        // Without a callback, notifyHistoryLoaded stands in for onStart, Reset for onSuccess and
        // Changed for onError, each followed by Refreshed.
        if (callback != null) {
            callback.onStart();
        } else {
            EventDispatcher.getInstance().notifyHistoryLoaded();
        }

        String json = buildPushJson(task, wololo, post, rumor);
        // The string is parsed back into a JsonObject because the update call takes one.
        JsonObject obj = new JsonParser().parse(json).getAsJsonObject();

        Login login = MobifyApplication.getInstance().getLogin();
        if (login != null) {
            // Taken before the request, so the answer is merged into the settings object that
            // existed when the call began.
            final Settings currentSettings = login.getAccount().getSettings();
            Call<Settings> cs = MobifyApplication.getInstance().getCenturionInterface().updateSettings(login.getToken(), obj);
            new Executor<Settings>().execAsync(cs, new APICallbackImpl<Settings>() {
                @Override
                public void onSuccess(Settings settings) {
                    if (currentSettings != null) {
                        // Only the four push flags are copied; other fields of the stored settings
                        // keep their values.
                        currentSettings.setPushNewPost(settings.isPushNewPost());
                        currentSettings.setPushNewRumor(settings.isPushNewRumor());
                        currentSettings.setPushNewTask(settings.isPushNewTask());
                        currentSettings.setPushWololo(settings.isPushWololo());
                        currentSettings.save();
                    } else {
                        // With no stored settings, the server's object is saved and attached to
                        // the account, which is saved to keep the link.
                        settings.save();
                        login.getAccount().setSettings(settings);
                        login.getAccount().save();
                    }

                    if (callback != null) {
                        callback.onSuccess();
                        callback.onFinish();
                    } else {
                        EventDispatcher.getInstance().notifyHistoryReset();
                        EventDispatcher.getInstance().notifyHistoryRefreshed();
                    }
                }

                @Override
                public void onError(String error) {
                    if (callback != null) {
                        callback.onError();
                        callback.onFinish();
                    } else {
                        EventDispatcher.getInstance().notifyHistoryChanged();
                        EventDispatcher.getInstance().notifyHistoryRefreshed();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError();
                callback.onFinish();
            } else {
                EventDispatcher.getInstance().notifyHistoryChanged();
                EventDispatcher.getInstance().notifyHistoryRefreshed();
            }
        }
    }

    public interface PushSettingsCallback {
        void onStart();

        void onSuccess();

        void onError();

        void onFinish();
    }

}
