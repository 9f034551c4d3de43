// Stand-in for the sticker library, written for this project; no registry serves it.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        Sticker sticker = view.current;
        view.stickers.remove(sticker);
        view.current = null;
        if (view.listener != null) view.listener.onStickerDeleted(sticker);
    }
}
