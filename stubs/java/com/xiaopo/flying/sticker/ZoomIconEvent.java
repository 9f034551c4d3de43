// Stand-in for the sticker library, written for this project; no registry serves it.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Scales and rotates the current sticker about its centre to follow the finger. */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        Sticker s = view.current;
        float[] c = s.center();
        float dx0 = view.downX - c[0], dy0 = view.downY - c[1];
        float dx = event.getX() - c[0], dy = event.getY() - c[1];
        double d0 = Math.hypot(dx0, dy0);
        if (d0 < 1) return;
        float scale = (float) (Math.hypot(dx, dy) / d0);
        s.matrix.set(view.downMatrix);
        s.matrix.postScale(scale, scale, c[0], c[1]);
        s.matrix.postRotate((float) Math.toDegrees(Math.atan2(dy, dx) - Math.atan2(dy0, dx0)), c[0], c[1]);
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        if (view.listener != null) view.listener.onStickerZoomFinished(view.current);
    }
}
