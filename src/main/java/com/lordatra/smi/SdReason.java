package com.lordatra.smi;

/**
 * Why sponsored data is not available; each reason has the status code the SDK exchanges.
 */
public enum SdReason {
    SD_NOT_AVAILABLE_REASON_UNKNOWN(0),
    SD_NOT_AVAILABLE_CONNECTION_TIMEOUT(10),
    SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED(11),
    SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED(12),
    SD_NOT_AVAILABLE_GW_HEALTH_CHECK_FAILURE(13);

    private final int statusCode;

    SdReason(int statusCode) {
        this.statusCode = statusCode;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the reason with the given status code, or SD_NOT_AVAILABLE_REASON_UNKNOWN.
     */
    public static SdReason valueOf(int statusCode) {
        for (SdReason reason : values()) {
            if (reason.statusCode == statusCode) {
                return reason;
            }
        }
        return SD_NOT_AVAILABLE_REASON_UNKNOWN;
    }
}
