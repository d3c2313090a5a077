package com.lordatra.dexpack;

/**
 * The local proxy the app's sponsored traffic goes through; it counts the bytes it carried.
 */
public final class LocalProxyServer {
    private static long bytesCarried = 0L;

    static synchronized void addBytes(long bytes) {
        bytesCarried += bytes;
    }

    /** The bytes carried since the app started. */
    public static synchronized long getElapsed() {
        return bytesCarried;
    }
}
