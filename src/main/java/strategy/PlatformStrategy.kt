package strategy

/**
 * What ThrowableSuppressor.defaultPlatformStrategy hands out for the platform it runs on.
 */
interface PlatformStrategy
