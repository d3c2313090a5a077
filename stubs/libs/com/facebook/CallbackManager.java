/*
 * Stand-in for the Facebook SDK (see com.facebook.FacebookSdk). The real SDK answers through a Facebook
 * activity whose result the app hands to this manager; here no such activity exists: LoginManager and
 * ShareDialog answer their registered callbacks themselves, so this manager has no result to take.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when the result was one of the SDK's own. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
