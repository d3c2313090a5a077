package com.lordatra.dexpack;

/**
 * What the gateway answered to a probe: its configuration state and the HTTP status, or the error code
 * when it did not answer.
 */
public final class ConnectionProbe {

    public enum SdConfig {
        // the gateway answered: sponsored data can be set up
        expected,
        // the gateway answered that sponsored data is not available
        unavailable,
        // nothing answered
        unreachable
    }

    public final SdConfig config;
    public final int limit;

    ConnectionProbe(SdConfig config, int limit) {
        this.config = config;
        this.limit = limit;
    }
}
