package strategy

/**
 * The strategy used where the platform offers none of its own.
 */
class FallbackStrategy : PlatformStrategy
