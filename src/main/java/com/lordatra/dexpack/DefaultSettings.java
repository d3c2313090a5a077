package com.lordatra.dexpack;

/**
 * How a request header token is built (see HeaderTokenBuilder.buildToken).
 */
public enum DefaultSettings {
    PLAIN(0),
    PAIRED(1),
    INTERLEAVED(2);

    private final int code;

    DefaultSettings(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
