package badges;

import android.os.Bundle;

/**
 * Push messages an open screen shows in a dialog: a badge won, a task accepted or refused.
 */
public interface BadgeListener {

    void onBadgeReceived(Bundle bundle);

    void onTaskSucceededReceived(Bundle bundle);

    void onTaskFailedReceived(Bundle bundle);
}
