// Stand-in for the sticker library, written for this project; no registry serves it.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/** A handle at a corner of the current sticker; gravity 0-3 indexes Sticker.corners(). */
public class BitmapStickerIcon {
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_BOTOM = 3;
    final Drawable drawable;
    final int gravity;
    StickerIconEvent event;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity & 3;
    }

    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }
}
