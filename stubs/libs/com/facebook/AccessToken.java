/* Stand-in for the Facebook SDK (see com.facebook.FacebookSdk): the token a login hands out. */
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
