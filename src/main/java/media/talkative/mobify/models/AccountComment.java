package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a post, a task or a forum post, with its replies: a post's and a forum post's come
 * in accountCommentSet, a task's in taskCommentSet, and the other set stays null.
 */
public class AccountComment implements Serializable {

    @SerializedName("id")
    private Long mId;

    @SerializedName("comment")
    private String mComment;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    @SerializedName("owner")
    private Owner mOwner;

    /**
     * The commented post's id, as text; null on a task's comment.
     */
    @SerializedName("post")
    private String mPost;

    /**
     * The commented task's id, as text; null on a post's comment.
     */
    @SerializedName("task")
    private String mTask;

    @SerializedName("accountcomment_set")
    private List<AccountComment> mAccountCommentSet;

    @SerializedName("taskcomment_set")
    private List<AccountComment> mTaskCommentSet;

    public List<AccountComment> getAccountCommentSet() {
        return mAccountCommentSet;
    }

    public String getComment() {
        return mComment;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public Long getId() {
        return mId;
    }

    public Owner getOwner() {
        return mOwner;
    }

    public String getPost() {
        return mPost;
    }

    public List<AccountComment> getTaskCommentSet() {
        return mTaskCommentSet;
    }

    public String getTask() {
        return mTask;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * The account that wrote a comment, a forum post or a contact message, or that an invitation
     * names.
     */
    public static class Owner implements Serializable {

        @SerializedName("id")
        private Long mId;

        @SerializedName("name")
        private String mName;

        @SerializedName("avatar_128x0")
        private String mAvatar128;

        public String getAvatar128() {
            return mAvatar128;
        }

        public Long getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }
    }
}
