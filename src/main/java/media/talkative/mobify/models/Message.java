package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A message of a contact's conversation. The fields are public: the chat reads them directly.
 */
public class Message implements Serializable {

    @SerializedName("description")
    public String mDescription;

    @SerializedName("link")
    public String mLink;

    @SerializedName("file")
    public String mFile;

    @SerializedName("file1")
    public String mFile1;

    @SerializedName("file2")
    public String mFile2;

    @SerializedName("lat")
    public Double mLat;

    @SerializedName("lng")
    public Double mLng;

    @SerializedName("created_at")
    public String mCreatedAt;

    @SerializedName("owner")
    public AccountComment.Owner mOwner;
}
