package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * The account's push settings, stored by Sugar and parsed from JSON.
 */
public class Settings extends SugarRecord {

    @SerializedName("push_new_task")
    private boolean mPushNewTask;

    @SerializedName("push_wololo")
    private boolean mPushWololo;

    @SerializedName("push_new_post")
    private boolean mPushNewPost;

    @SerializedName("push_new_rumor")
    private boolean mPushNewRumor;

    public boolean isPushNewPost() {
        return mPushNewPost;
    }

    public boolean isPushNewRumor() {
        return mPushNewRumor;
    }

    public boolean isPushNewTask() {
        return mPushNewTask;
    }

    public boolean isPushWololo() {
        return mPushWololo;
    }

    public void setPushNewPost(boolean pushNewPost) {
        mPushNewPost = pushNewPost;
    }

    public void setPushNewRumor(boolean pushNewRumor) {
        mPushNewRumor = pushNewRumor;
    }

    public void setPushNewTask(boolean pushNewTask) {
        mPushNewTask = pushNewTask;
    }

    public void setPushWololo(boolean pushWololo) {
        mPushWololo = pushWololo;
    }
}
