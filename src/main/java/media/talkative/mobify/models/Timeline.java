package media.talkative.mobify.models;

/**
 * One feed item. TimelineDeserializer fills it: obj is a PublishPost, Task or Rumor as type is
 * "post", "task" or "rumor", else null.
 */
public class Timeline {

    private String mType;

    private Object mObj;

    public Object getObj() {
        return mObj;
    }

    public String getType() {
        return mType;
    }

    public void setObj(Object obj) {
        mObj = obj;
    }

    public void setType(String type) {
        mType = type;
    }
}
