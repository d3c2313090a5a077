/*
 * Turns touch events on a view into swipe and tap callbacks for subclasses. Movement beyond a
 * threshold on one axis starts a swipe whose axis stays fixed until the finger lifts or the
 * gesture is cancelled. Taps go through a Handler, delayed when double-tap detection is on so a
 * quick second tap can replace them with a double tap.
 */
package app.ui.player

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

abstract class SwipeTouchListener(private val doubleTapEnabled: Boolean) : View.OnTouchListener {

    companion object {
        /**
         * A move must exceed this distance, in event coordinates, on one axis before a swipe
         * starts.
         */
        private const val MOVE_THRESHOLD = 100

        private const val DOUBLE_TAP_TIME_MS = 150
    }

    enum class Direction {
        LEFT, RIGHT, UP, DOWN
    }

    abstract fun onSwipeMove(direction: Direction, distance: Float)

    abstract fun onSwipeEnd()

    abstract fun onSwipeStart(direction: Direction)

    abstract fun onDoubleTap(event: MotionEvent)

    abstract fun onSingleTap()

    protected var startX = 0f
        private set
    private var startY = 0f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * 0 while no swipe has started, 1 for a horizontal swipe, 2 for a vertical one.
     */
    private var gestureState = 0
    private var lastTapTime = 0L

    private val handler = Handler()

    private val tapRunnable = Runnable {
        onSingleTap()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                gestureState = 0
            }
            MotionEvent.ACTION_MOVE -> {
                // Before a swipe, offsets run from the down point; after, from the point where the
                // swipe began, since lastX is set only then. Down at x 0 then a move to 120 starts
                // a RIGHT swipe reported as 120; a later move to 150 reports 30.
                val offsetX = if (gestureState == 0) event.x - startX else event.x - lastX
                val offsetY = if (gestureState == 0) event.y - startY else event.y - lastY
                // The horizontal test runs first, so a move past the threshold on both axes at
                // once becomes horizontal.
                if (gestureState == 0 && abs(offsetX) > MOVE_THRESHOLD) {
                    gestureState = 1
                    lastX = event.x
                    lastY = event.y
                    if (offsetX > 0) {
                        onSwipeStart(Direction.RIGHT)
                    } else {
                        onSwipeStart(Direction.LEFT)
                    }
                } else if (gestureState == 0 && abs(offsetY) > MOVE_THRESHOLD) {
                    gestureState = 2
                    lastX = event.x
                    lastY = event.y
                    if (offsetY > 0) {
                        onSwipeStart(Direction.DOWN)
                    } else {
                        onSwipeStart(Direction.UP)
                    }
                }

                if (gestureState == 1) {
                    if (offsetX > 0) {
                        onSwipeMove(Direction.RIGHT, offsetX)
                    } else {
                        onSwipeMove(Direction.LEFT, -offsetX)
                    }
                } else if (gestureState == 2) {
                    if (offsetY > 0) {
                        onSwipeMove(Direction.DOWN, offsetY)
                    } else {
                        onSwipeMove(Direction.UP, -offsetY)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                if (gestureState == 0) {
                    // A second tap within 150 ms of the last recorded one cancels the pending
                    // single tap; a zero lastTapTime means no tap has been recorded yet.
                    if (doubleTapEnabled && System.currentTimeMillis() - lastTapTime <= DOUBLE_TAP_TIME_MS && lastTapTime != 0L) {
                        handler.removeCallbacks(tapRunnable)
                        onDoubleTap(event)
                    } else {
                        lastTapTime = System.currentTimeMillis()
                        if (doubleTapEnabled) {
                            handler.postDelayed(tapRunnable, DOUBLE_TAP_TIME_MS.toLong())
                        } else {
                            handler.post(tapRunnable)
                        }
                    }
                } else {
                    // Lifting after a swipe ends it without any tap callback.
                    onSwipeEnd()
                    gestureState = 0
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                if (gestureState != 0) {
                    onSwipeEnd()
                    gestureState = 0
                }
            }
        }
        // Returning true consumes every event, including ACTION_DOWN, so the view keeps receiving
        // the rest of the gesture.
        return true
    }
}
