/*
 * Turns a fling into one of four swipe directions, using the angle from its start point to its end
 * point, and passes it to onSwipe.
 */
package app.parking.json;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public enum SwipeDirection {
        up, down, left, right;

        public static SwipeDirection fromAngle(double angle) {
            // Ranges are half-open, so 45 is up and 135 falls through to left, which covers 135 up
            // to 225.
            if (inRange(angle, 45, 135)) {
                return SwipeDirection.up;
            } else if (inRange(angle, 0,45) || inRange(angle, 315, 360)) {
                return SwipeDirection.right;
            } else if (inRange(angle, 225, 315)) {
                return SwipeDirection.down;
            } else {
                return SwipeDirection.left;
            }

        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }

    public double angleBetween(float x1, float y1, float x2, float y2) {
        // Screen y grows downward, so y1 - y2 makes up positive; adding pi, converting and adding
        // 180 lands in [0, 360). Example: (0,100) to (0,0) gives pi/2, then 270, then 450 % 360 =
        // 90, which is up.
        double angle = Math.toDegrees(Math.atan2(y1-y2, x2-x1) + Math.PI);

        return (angle + 180) % 360;
    }

    public SwipeDirection directionOf(float x1, float y1, float x2, float y2) {
        double angle = angleBetween(x1, y1, x2, y2);

        return SwipeDirection.fromAngle(angle);
    }

    /**
     * Without an override this throws a NullPointerException.
     */
    public boolean onSwipe(SwipeDirection direction) {
        // No default handling here
        throw null;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        SwipeDirection direction = directionOf(e1.getX(), e1.getY(), e2.getX(), e2.getY());
        return onSwipe(direction);
    }
}
