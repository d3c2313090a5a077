/*
 * Controls YouTube playback: loading or cueing a video id from a start second, playing, pausing,
 * seeking, and adding or removing PlayerEventListener instances.
 */
package app.player

import app.player.listeners.PlayerEventListener

interface YouTubePlayer{

    fun loadVideo(videoId: String, startSeconds: Float)

    fun cueVideo(videoId: String, startSeconds: Float)

    /**
     * Plays the video.
     */
    fun play()

    /**
     * Pauses the video.
     */
    fun pause()

    fun seekTo(seconds: Float)

    fun addListener(listener: PlayerEventListener): Boolean

    fun removeListener(listener: PlayerEventListener): Boolean
}
