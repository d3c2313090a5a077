/*
 * Stores a delayed task as a Sugar row: the task id, a notification flag, one of five type
 * constants and the resulting Calendar. setCalendarFromType turns the type into a concrete time on
 * the hour, so setType must be called before it.
 */
package media.talkative.mobify.models;

import com.orm.SugarRecord;

import java.util.Calendar;

public class DelayedTask extends SugarRecord {

    public static final int TONIGHT = 0;

    public static final int TOMORROW_MORNING = 1;

    public static final int TOMORROW_AT_NOON = 2;

    public static final int TOMORROW_AFTERNOON = 3;

    public static final int TOMORROW_NIGHT = 4;


    private Long mTaskId;

    private Boolean mNotification;

    private int mType;

    private Calendar mDateTime;

    public Calendar getDateTime() {
        return mDateTime;
    }

    public Boolean getNotification() {
        return mNotification;
    }

    public Long getTaskId() {
        return mTaskId;
    }

    public int getType() {
        return mType;
    }

    /**
     * Starts from now and sets today at 20:00 for TONIGHT, or tomorrow at 8, 12 or 16 for the next
     * three types. Any other value, TOMORROW_NIGHT included, gives tomorrow at 20:00. For example,
     * at 21:30 TONIGHT gives 20:00 the same day, which is already past. Adding a day rolls over
     * month ends.
     */
    public void setCalendarFromType() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        if (mType == TONIGHT)
            cal.set(Calendar.HOUR_OF_DAY, 20);
        else if (mType == TOMORROW_MORNING) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 8);
        }
        else if (mType == TOMORROW_AT_NOON) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 12);
        }
        else if (mType == TOMORROW_AFTERNOON) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 16);
        }
        else {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 20);
        }
        // Zeroing these fields makes the result fall exactly on the hour.
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        setDateTime(cal);
    }

    public void setDateTime(Calendar dateTime) {
        mDateTime = dateTime;
    }

    public void setNotification(Boolean notification) {
        mNotification = notification;
    }

    public void setTaskId(Long taskId) {
        mTaskId = taskId;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public String toString() {
        return "TaskId: " + mTaskId + " - Notification: " + mNotification + "Type: " + mType + " - Date: " + getDateTime();
    }
}
