package callback;

import android.os.Bundle;

/**
 * A screen that takes a contact's push message itself: asked first whether it shows that contact.
 */
public interface BundleListener {

    boolean handlesBundle(Long contactId);

    void onBundleReceived(Bundle bundle);
}
