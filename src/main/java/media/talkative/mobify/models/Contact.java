package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A contact-us message sent to an organization, with the conversation that followed; the chat
 * shows it as the first message. The fields are public: the chat reads them directly.
 */
public class Contact extends Message {

    @SerializedName("id")
    public Long mId;

    @SerializedName("organization")
    public Long mOrganizationId;

    @SerializedName("messages")
    public List<Message> mContactMessages;

    public Long getmId() {
        return mId;
    }

    public Long getmOrganizationId() {
        return mOrganizationId;
    }
}
