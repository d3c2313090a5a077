package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

/**
 * A history entry for a completed task, with any bonus points.
 */
public class Wololo {

    @SerializedName("task")
    private Task mTask;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("bonus")
    private Long mBonus;

    public Long getBonus() {
        return mBonus;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public Task getTask() {
        return mTask;
    }
}
