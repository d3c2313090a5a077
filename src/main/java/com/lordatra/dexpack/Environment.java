package com.lordatra.dexpack;

/**
 * The environment of the SDK's servers.
 */
public enum Environment {
    PRIMARY,
    SECONDARY,
    TERTIARY
}
