package media.talkative.mobify.base;

import android.util.Patterns;

public class Util {

    /**
     * True for a non-null text in the form of an e-mail address.
     */
    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
