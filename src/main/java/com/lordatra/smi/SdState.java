package com.lordatra.smi;

/**
 * Sponsored-data state reported to the app; each state has the status code the SDK exchanges.
 */
public enum SdState {
    WIFI(1),
    SD_AVAILABLE(2),
    SD_NOT_AVAILABLE(3);

    private final int statusCode;

    SdState(int statusCode) {
        this.statusCode = statusCode;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the state with the given status code; an unknown code means sponsored data is not available.
     */
    public static SdState valueOf(int statusCode) {
        for (SdState state : values()) {
            if (state.statusCode == statusCode) {
                return state;
            }
        }
        return SD_NOT_AVAILABLE;
    }
}
