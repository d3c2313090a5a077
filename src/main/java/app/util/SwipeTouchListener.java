/*
 * Turns fling gestures on a view into four overridable callbacks. onTouch passes each event to a
 * GestureDetector whose listener claims every down event, so the detector receives the rest of the
 * gesture. On a fling the listener picks the dominant axis and checks distance and speed against
 * fixed thresholds. Subclasses override onSwipeLeft, onSwipeRight, onSwipeUp or onSwipeDown; the
 * defaults do nothing.
 */
package app.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings({"unused"})
public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    @SuppressWarnings("unused")
    public SwipeTouchListener(final Context context){
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Because onDown returns true, down events are consumed here and the view's own
        // onTouchEvent does not see them.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight(){
    }

    public void onSwipeLeft(){
    }

    public void onSwipeUp(){
    }

    public void onSwipeDown(){
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Minimum travel in pixels along the dominant axis. For example, a 150-pixel horizontal
         * fling at 500 px/s counts as a swipe, while one of 80 pixels does not.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(final MotionEvent e){
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            boolean result = false;
            try {
                // When the x and y distances are equal in size, only the vertical test runs.
                final float diffY = e2.getY() - e1.getY();
                final float diffX = e2.getX() - e1.getX();
                // verify if the X movement is greater than the Y movement
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen x grows to the right, so a positive diffX is a rightward swipe.
                        if (diffX > 0) {
                            onSwipeRight();
                        }
                        else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                }
                else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a positive diffY is a downward swipe.
                    if (diffY > 0){
                        onSwipeDown();
                    }
                    else {
                        onSwipeUp();
                    }
                    result = true;
                }

            } catch (final Exception exception) {
                // e1 can be null when the detector missed the start of the gesture; the exception
                // is printed and the fling is reported as unhandled.
                exception.printStackTrace();
            }

            return result;
        }

    }

}
