// Stand-in for the sticker library, written for this project; no registry serves it.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** What an icon does in a gesture that starts on it. */
public interface StickerIconEvent {
    /**
     * These have empty default bodies here; the library declares all three without bodies, so each
     * of its implementers must supply every one.
     */
    default void onActionDown(StickerView view, MotionEvent event) {
    }

    default void onActionMove(StickerView view, MotionEvent event) {
    }

    default void onActionUp(StickerView view, MotionEvent event) {
    }
}
