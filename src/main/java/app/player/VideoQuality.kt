package app.player

/**
 * The video quality that the player can play videos with.
 */
enum class VideoQuality {
    /**
     * Declaration order fixes each ordinal, so reordering changes ordinal-based comparisons.
     */
    UNKNOWN, SMALL, MEDIUM, LARGE, HD720, HD1080, HIGH_RES, DEFAULT
}
