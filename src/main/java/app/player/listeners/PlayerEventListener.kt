/*
 * Callbacks a YouTubePlayer reports to its listeners, each receiving the player that raised it,
 * covering errors, readiness, API changes, state, current second, duration, loaded fraction,
 * playback rate, quality and video id.
 */
package app.player.listeners

import app.player.PlaybackRate
import app.player.PlayerError
import app.player.PlayerState
import app.player.VideoQuality
import app.player.YouTubePlayer

interface PlayerEventListener {

    fun onError(youTubePlayer: YouTubePlayer, error: PlayerError)
    fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float)
    fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState)
    fun onReady(youTubePlayer: YouTubePlayer)
    fun onApiChange(youTubePlayer: YouTubePlayer)
    fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float)
    fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float)
    fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlaybackRate)
    fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: VideoQuality)
    fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String)
}
