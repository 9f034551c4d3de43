/*
 * A touch listener that turns one-finger moves into translation of the view, and two-finger moves
 * into uniform scaling and rotation. The drag uses raw screen coordinates, and the pinch uses
 * pointers 0 and 1. State from the previous event is kept in fields, so one instance tracks one
 * gesture at a time. When a finger lifts, the next single-finger move only resets the drag origin,
 * so the view does not jump to where the remaining finger is. It always returns true, so it
 * consumes every event.
 */
package com.brivoza.storyartapp.collageviews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger, and scales and turns it with two.
 */
public class MultiTouchListener implements View.OnTouchListener {
    /**
     * Raw screen position of the drag at the previous event.
     */
    private float lastX, lastY;
    /**
     * Distance in pixels and angle in degrees between the first two pointers at the previous
     * event.
     */
    private float lastSpan, lastAngle;
    private boolean restartDrag;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The starting span and angle are recorded, so the first two-finger move changes
                // the view only by how far the fingers moved.
                lastSpan = span(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left standing takes over the drag from its next move.
                restartDrag = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    float angle = angle(event);
                    if (lastSpan > 0) {
                        // The scale is relative to the last span: for example, scaleX 1.0 with the
                        // span growing from 100 to 150 gives 1.5. The lastSpan > 0 check avoids
                        // dividing by zero when both fingers start on the same spot.
                        float scale = view.getScaleX() * span / lastSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    // Adds the change in angle: 10 to 40 degrees turns the view 30 degrees more.
                    // Crossing atan2's ±180 boundary gives a step of about 360 degrees, which
                    // shows as the same orientation.
                    view.setRotation(view.getRotation() + angle - lastAngle);
                    lastSpan = span;
                    lastAngle = angle;
                } else if (restartDrag) {
                    restartDrag = false;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else {
                    // Raw coordinates are used because the view itself moves; view-relative
                    // coordinates would shift with each translation and feed back into the drag.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        // Only pointer indexes 0 and 1 are read, so any further fingers are ignored.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
