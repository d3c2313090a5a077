/*
 * Stand-in for the Crisp chat SDK (a support-chat service, not rebuilt here; no registry serves the SDK): it
 * keeps the website key it is configured with, and ChatActivity says that the chat is not available here.
 */
package im.crisp.client;

import android.content.Context;

public final class Crisp {

    private static String websiteId;

    private Crisp() {
    }

    public static void configure(Context context, String websiteId) {
        Crisp.websiteId = websiteId;
    }

    static String getWebsiteId() {
        return websiteId;
    }
}
