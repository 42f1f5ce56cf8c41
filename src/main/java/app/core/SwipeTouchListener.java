package app.core;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Handles touch movements and dispatches detected swipes to one method per direction.
 */

public class SwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector detector;

    /**
     * Each listener owns its own detector, so gestures are judged per instance.
     */
    public SwipeTouchListener(Context ctx){
        detector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    /**
     * Subclasses must override every direction they can receive. The base bodies throw
     * NullPointerException.
     */
    public void swipeDown() {
        throw null;
    }

    public void swipeLeft() {
        throw null;
    }

    public void swipeRight() {
        throw null;
    }

    public void swipeUp() {
        throw null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick runs for every touch event, including events that are part of a swipe.
        v.performClick();
        return detector.onTouchEvent(event);
    }

    // Inner class for gestures
    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Both limits are raw pixels and pixels per second, not density-independent units. The
         * same physical swipe can pass on one screen and fail on another.
         */
        private static final int SWIPE_MIN_DISTANCE = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture. Without it the detector never reports the
            // following fling.
            return true;
        }

        // Method is called when an "onFling" event is detected. Depending on what
        // direction the swipe is detected in, an appropriate method is called

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;  // Flag whether a swipe was handled

            // Calculates the y distance and x distance in the swipe motion
            try {
                // The start event e1 may be null on some platform versions. The catch below turns
                // that into a log entry and no swipe.
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // If difference between x values is larger than difference between y values
                // then this is interpreted as a horizontal swipe, else vertical swipe detected
                if (Math.abs(diffX) > Math.abs(diffY)) {

                    // If the difference between the x values is larger than the min swipe distance
                    // and the x velocity values is larger than the velocity threshold
                    // then this is determined to be a valid swipe in either left or right swipe
                    // Depending on the value of diffX, the activity method is called corresponding
                    // to the user's swipe direction

                    if (Math.abs(diffX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // Positive x means the finger moved right.
                        if (diffX > 0) {
                            swipeRight();
                        } else {
                            swipeLeft();
                        }
                        result = true;
                    }
                }
                // This is the same thing as explained above for the horizontal swipe except
                // this is applied for the vertical swipe direction
                else if (Math.abs(diffY) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a positive diffY is a downward swipe.
                    if (diffY > 0) {
                        swipeDown();
                    } else {
                        swipeUp();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                // Any failure is logged and reported as unhandled.
                Log.e("OnSwipeTouchListener", "speical problem on Fling" + exception.getMessage());
            }

            return result;
        }
    }

}
