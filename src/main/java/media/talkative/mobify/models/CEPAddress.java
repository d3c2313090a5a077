package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

/**
 * Address answered by the postal-code lookup.
 */
public class CEPAddress {

    @SerializedName("street")
    private String mStreet;

    @SerializedName("neighborhood")
    private String mNeighborhood;

    @SerializedName("city")
    private String mCity;

    @SerializedName("state")
    private String mState;

    public String getCity() {
        return mCity;
    }

    public String getNeighborhood() {
        return mNeighborhood;
    }

    public String getState() {
        return mState;
    }

    public String getStreet() {
        return mStreet;
    }
}
