/*
 * Stand-in for the BetterVideoPlayer video view (com.halilibo.bvpkotlin; no registry serves it). A video player is a
 * renderer and is not rebuilt: this view shows a black frame and plays nothing. It walks its listener through one
 * playback: setSource prepares (onPreparing, then onPrepared), start plays (onStarted) and the video then ends at
 * once (onCompletion), as if watched to the end; a pause before that end stops it (onPaused).
 */
package com.halilibo.bvpkotlin

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ui.player.VideoPlayerListener

class BetterVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var callback: VideoPlayerListener? = null
    private var source: Uri? = null
    private var playing = false
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        setBackgroundColor(Color.BLACK)
    }

    fun setCallback(callback: VideoPlayerListener) {
        this.callback = callback
    }

    fun setSource(source: Uri) {
        this.source = source
        callback?.onPreparing(this)
        mainHandler.post { callback?.onPrepared(this) }
    }

    fun start() {
        if (source == null || playing) return
        playing = true
        callback?.onStarted(this)
        mainHandler.post {
            if (playing) {
                playing = false
                callback?.onCompletion(this)
            }
        }
    }

    fun pause() {
        if (!playing) return
        playing = false
        callback?.onPaused(this)
    }
}
