/*
 * Stores a city as a Sugar row with a name and a Long state id, and it has no Gson annotations.
 */
package media.talkative.mobify.models;

import com.orm.SugarRecord;

public class City extends SugarRecord{

    private String mName;

    private Long mStateId;

    public String getmName() {
        return mName;
    }

    public Long getmStateId() {
        return mStateId;
    }

    public void setmName(String name) {
        this.mName = name;
    }

    public void setmStateId(Long stateId) {
        this.mStateId = stateId;
    }
}
