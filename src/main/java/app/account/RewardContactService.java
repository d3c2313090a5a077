/*
 * Sends a contact request to an organization about a reward won in a ranking. The description
 * comes from the reward_contact_description string filled with the ranking title and then the
 * reward title, sent as the single form field of a multipart body. Listeners get RequestStart,
 * then RequestSuccess or RequestError, then always RequestFinish.
 */
package app.account;

import br.com.cni.talkative.R;

import events.EventDispatcher;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Contact;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.Reward;

import okhttp3.MultipartBody;

import retrofit2.Call;

public class RewardContactService {

    private static RewardContactService mInstance;

    private RewardContactService() {
    }

    /**
     * Synchronized lazy creation of the shared instance.
     */
    public static synchronized RewardContactService getInstance() {
        if (mInstance == null) {
            mInstance = new RewardContactService();
        }
        return mInstance;
    }

    public void sendRewardContact(Ranking ranking, Reward reward) {
        EventDispatcher.getInstance().notifyRequestStart();
        // The token is read from the current login with no null check before the call is built.
        Login login = MobifyApplication.getInstance().getLogin();
        String description = String.format(MobifyApplication.getInstance().getString(R.string.reward_contact_description), ranking.getTitle(), reward.getTitle());

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("description", description);

        // The target organization is the one stored on the ranking, not one chosen by the user.
        long orgId = ranking.getOrganization();
        Call<Contact> cs = MobifyApplication.getInstance().getCenturionInterface().createOrganizationContact(login.getToken(), String.valueOf(orgId), builder.build());

        APICallbackImpl<Contact> api = new APICallbackImpl<Contact>() {
            @Override
            public void onSuccess(Contact contact) {
                EventDispatcher.getInstance().notifyRequestSuccess();
                EventDispatcher.getInstance().notifyRequestFinish();
            }

            @Override
            public void onError(String error) {
                EventDispatcher.getInstance().notifyRequestError();
                EventDispatcher.getInstance().notifyRequestFinish();
            }
        };

        // The callback is built first and handed to the executor, which runs the call
        // asynchronously.
        new Executor<Contact>().execAsync(cs, api);
    }

}
