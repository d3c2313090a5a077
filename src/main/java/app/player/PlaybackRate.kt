package app.player

/**
 * The playback rate affects the playback speed of a video.
 */
enum class PlaybackRate {
    /**
     * Reordering these constants changes their ordinals and any ordinal-based comparison.
     */
    UNKNOWN, RATE_0_25, RATE_0_5, RATE_1, RATE_1_5, RATE_2
}
