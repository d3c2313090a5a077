/*
 * Error kinds the player can report, including an UNKNOWN case.
 */
package app.player

enum class PlayerError {
    UNKNOWN, INVALID_PARAMETER_IN_REQUEST,

    HTML_5_PLAYER,

    VIDEO_NOT_FOUND,

    VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER
}
