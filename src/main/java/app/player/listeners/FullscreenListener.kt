/*
 * Callbacks for entering and leaving fullscreen playback.
 */
package app.player.listeners

interface FullscreenListener {

    fun onEnterFullscreen()
    fun onExitFullscreen()
}
