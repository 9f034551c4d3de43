// Stand-in for the sticker library, written for this project; no registry serves it.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Draws stickers over its children and lets the user move them. */
public class StickerView extends FrameLayout {
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);
        void onStickerClicked(Sticker sticker);
        void onStickerDeleted(Sticker sticker);
        void onStickerDragFinished(Sticker sticker);
        void onStickerTouchedDown(Sticker sticker);
        void onStickerZoomFinished(Sticker sticker);
        void onStickerFlipped(Sticker sticker);
        void onStickerDoubleTapped(Sticker sticker);
    }

    final List<Sticker> stickers = new ArrayList<>();
    Sticker current;
    OnStickerOperationListener listener;
    /** At ACTION_DOWN. */
    float downX, downY;
    final Matrix downMatrix = new Matrix();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius = 14 * getResources().getDisplayMetrics().density;
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private boolean locked, constrained, moved;
    private BitmapStickerIcon icon;
    private Sticker lastClicked;
    private long lastClickTime;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    /** Locked hides the border and icons, and the icons do nothing. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker centred, scaled down to fit, and makes it current. */
    public void addSticker(Sticker sticker) {
        // The size is read at once, so before layout w and h are 0, the scale is 0 and no scaling
        // happens; the library instead puts off the add until the view is laid out.
        int w = getWidth(), h = getHeight();
        float scale = Math.min((float) w / sticker.getWidth(), (float) h / sticker.getHeight());
        sticker.matrix.setTranslate((w - sticker.getWidth()) / 2f, (h - sticker.getHeight()) / 2f);
        if (scale > 0 && scale < 1) sticker.matrix.postScale(scale, scale, w / 2f, h / 2f);
        stickers.add(sticker);
        current = sticker;
        invalidate();
        if (listener != null) listener.onStickerAdded(sticker);
    }

    /** Puts the sticker in place of the current one, with its matrix. */
    public boolean replace(Sticker sticker) {
        int i = stickers.indexOf(current);
        if (i < 0) return false;
        sticker.matrix.set(current.matrix);
        sticker.flipped = current.flipped;
        stickers.set(i, current = sticker);
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        boolean handles = current != null && !locked;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        for (Sticker s : stickers) {
            canvas.save();
            canvas.concat(s.matrix);
            if (handles && s == current) canvas.drawRect(0, 0, s.getWidth(), s.getHeight(), paint);
            if (s.flipped) canvas.scale(-1, 1, s.getWidth() / 2f, 0);
            s.draw(canvas);
            canvas.restore();
        }
        if (!handles) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        float[] p = current.corners();
        int r = (int) (iconRadius * 0.65f);
        for (BitmapStickerIcon i : icons) {
            int x = (int) p[i.gravity * 2], y = (int) p[i.gravity * 2 + 1];
            canvas.drawCircle(x, y, iconRadius, paint);
            i.drawable.setBounds(x - r, y - r, x + r, y + r);
            i.drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        int action = e.getActionMasked();
        // Touches behave the same when locked, so stickers can still be dragged and clicked,
        // whereas the library's view passes touches on without handling stickers while locked.
        // Only the first pointer is followed here; the library also zooms and rotates the current
        // sticker with two fingers.
        if (action == MotionEvent.ACTION_DOWN) {
            icon = findIcon(x, y);
            if (icon == null) {
                current = null;
                for (Sticker s : stickers) {
                    if (s.contains(x, y)) current = s;
                }
            }
            invalidate();
            if (current == null) return false;
            downX = x;
            downY = y;
            downMatrix.set(current.matrix);
            moved = false;
            if (icon != null) icon.event.onActionDown(this, e);
            else if (listener != null) listener.onStickerTouchedDown(current);
            return true;
        }
        moved |= Math.hypot(x - downX, y - downY) > touchSlop;
        if (icon != null) {
            if (action == MotionEvent.ACTION_MOVE) icon.event.onActionMove(this, e);
            if (action == MotionEvent.ACTION_UP) icon.event.onActionUp(this, e);
        } else if (action == MotionEvent.ACTION_MOVE) {
            current.matrix.set(downMatrix);
            current.matrix.postTranslate(x - downX, y - downY);
            float[] c = current.center();
            if (constrained) current.matrix.postTranslate(Math.min(Math.max(c[0], 0), getWidth()) - c[0],
                    Math.min(Math.max(c[1], 0), getHeight()) - c[1]);
        } else if (action == MotionEvent.ACTION_UP && listener != null) {
            Sticker s = current;
            boolean twice = s == lastClicked
                    && e.getDownTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
            if (moved) {
                listener.onStickerDragFinished(s);
            } else {
                listener.onStickerClicked(s);
                if (twice) listener.onStickerDoubleTapped(s);
                lastClicked = twice ? null : s;
                lastClickTime = e.getEventTime();
            }
        }
        invalidate();
        return true;
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (current == null || locked) return null;
        float[] p = current.corners();
        for (BitmapStickerIcon i : icons) {
            if (i.event != null && Math.hypot(x - p[i.gravity * 2], y - p[i.gravity * 2 + 1]) <= iconRadius) return i;
        }
        return null;
    }
}
