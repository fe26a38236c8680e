package com.utils;

import android.view.MotionEvent;

/**
 * Direction of a swipe from e1 to e2, in eight 45-degree sectors counted clockwise from up:
 * 1 up, 2 up-right, 3 right, 4 down-right, 5 down, 6 down-left, 7 left, 8 up-left; 0 when the
 * pointer did not move.
 */
public class GestureEvent {
    public static int getEventDirection(MotionEvent e1, MotionEvent e2) {
        float dx = e2.getX() - e1.getX();
        // Screen Y grows downward, so the subtraction is flipped to make an upward swipe give a
        // positive dy.
        float dy = e1.getY() - e2.getY();
        if (dx == 0 && dy == 0) return 0;
        // Angle clockwise from up, 0..360, shifted by half a sector so each sector is centred.
        double angle = (Math.toDegrees(Math.atan2(dx, dy)) + 360 + 22.5) % 360;
        // Example: a straight right swipe gives atan2 90, angle 112.5, sector index 2, result 3.
        return (int) (angle / 45) + 1;
    }
}
