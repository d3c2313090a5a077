/*
 * Receives BetterVideoPlayer events: preparing, prepared, start, pause, buffering percent,
 * completion, errors and control toggles; every callback except onBuffering gets the player.
 */
package app.ui.player

import com.halilibo.bvpkotlin.BetterVideoPlayer

interface VideoPlayerListener {
    fun onStarted(player: BetterVideoPlayer)

    fun onPaused(player: BetterVideoPlayer)

    fun onBuffering(percent: Int)

    fun onPreparing(player: BetterVideoPlayer)

    fun onError(player: BetterVideoPlayer, e: Exception)

    fun onCompletion(player: BetterVideoPlayer)

    fun onControlsToggled(player: BetterVideoPlayer, shown: Boolean)

    fun onPrepared(player: BetterVideoPlayer)
}
