/*
 * Player states: unstarted, playing, paused, buffering, cued, ended, unknown.
 */
package app.player

enum class PlayerState {
    UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
}
