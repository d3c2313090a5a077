package app.util;

import br.com.cni.talkative.R;

/**
 * The apps of the social channels that tasks share to, and the coin art shown beside a task's
 * points.
 */
public final class ChannelPackages {

    private ChannelPackages() {
    }

    /**
     * The Android package of the channel's app, or null (any app) for a channel without one.
     */
    public static String getPackageName(String channel) {
        if (channel == null) {
            return null;
        }
        switch (channel) {
            case "facebook":
                return "com.facebook.katana";
            case "instagram":
                return "com.instagram.android";
            case "twitter":
                return "com.twitter.android";
            case "linkedin":
                return "com.linkedin.android";
            case "whatsapp":
                return "com.whatsapp";
            case "youtube":
                return "com.google.android.youtube";
            case "vimeo":
                return "com.vimeo.android.videoapp";
            default:
                return null;
        }
    }

    /**
     * The coin for a task's points: bronze below 50, silver below 100, gold from 100; no points
     * count as none.
     */
    public static int getCoinDrawable(Long points) {
        long value = points == null ? 0 : points;
        if (value < 50) {
            return R.drawable.ic_coin_bronze;
        }
        return value < 100 ? R.drawable.ic_coin_silver : R.drawable.ic_coin_gold;
    }
}
