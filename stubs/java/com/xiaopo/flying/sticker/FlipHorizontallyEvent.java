// Stand-in for the sticker library, written for this project; no registry serves it.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Mirrors the current sticker horizontally about its centre. */
public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        Sticker s = view.current;
        s.flipped = !s.flipped;
        if (view.listener != null) view.listener.onStickerFlipped(s);
    }
}
