/*
 * Tracks the angle of the line from pointer 0 to pointer 1 across touch events. On each
 * two-pointer move it passes the change since the previous event to the listener, which reads it
 * through getAngle().
 */
package com.example.secretphotoeditor.Helper;

import android.view.MotionEvent;

/**
 * Measures how far the line between the first two pointers turns from one event to the next.
 * getAngle() is that step in degrees, negative for a clockwise turn on screen.
 */
public class RotateGestureDetector {

    private OnRotationGestureListener listener;
    private float angle, lineAngle;
    private boolean rotating;

    public RotateGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2) break;
                // atan2 works in screen coordinates, where y grows downward, so this angle rises
                // as the line turns clockwise.
                float newAngle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                // A second finger landing only sets the baseline. So does the first move after any
                // lift, because rotating is false then, which avoids a jump when pointer indices
                // shift.
                if (rotating && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    angle = lineAngle - newAngle;
                    // Wraps the result across the ±180 seam: a turn from 170 to -175 gives 345,
                    // which is reported as -15.
                    if (angle > 180) angle -= 360;
                    if (angle < -180) angle += 360;
                    if (listener != null) listener.OnRotation(this);
                }
                lineAngle = newAngle;
                rotating = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
        }
        return true;
    }

    public interface OnRotationGestureListener {
        boolean OnRotation(RotateGestureDetector rotateDetector);
    }
}
