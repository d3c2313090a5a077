/* Stand-in for the Facebook SDK (see com.facebook.FacebookSdk): the error its callbacks report. */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
