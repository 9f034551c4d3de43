// Stand-in for the Android-Image-Cropper library, written for this project (no registry serves it).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Shows a bitmap with a crop window that can be moved, or resized by its corners. */
public class CropImageView extends View {
    private final Paint line = new Paint(), dim = new Paint();
    private final RectF win = new RectF(); // crop window, in bitmap pixels
    private Bitmap bmp;
    private float scale, dx, dy, lastX, lastY;
    private int mode = -1; // 0-3 corner (TL, TR, BL, BR), 4 move, -1 none

    public CropImageView(Context c) { this(c, null); }

    public CropImageView(Context c, AttributeSet attrs) {
        super(c, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setColor(0xFFFFFFFF);
        line.setStrokeWidth(4);
        dim.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap b) {
        bmp = b;
        // The crop window starts as the whole bitmap here, whereas the library starts it inset
        // from the image edges by a padding ratio.
        if (b != null) win.set(0, 0, b.getWidth(), b.getHeight());
        invalidate();
    }

    /** The part of the bitmap under the crop window, or null without a bitmap. */
    public Bitmap getCroppedImage() {
        if (bmp == null) return null;
        Rect r = new Rect();
        win.round(r);
        return Bitmap.createBitmap(bmp, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bmp == null) return;
        scale = Math.min(getWidth() / (float) bmp.getWidth(), getHeight() / (float) bmp.getHeight());
        dx = (getWidth() - bmp.getWidth() * scale) / 2;
        dy = (getHeight() - bmp.getHeight() * scale) / 2;
        RectF img = new RectF(dx, dy, getWidth() - dx, getHeight() - dy);
        RectF w = new RectF(dx + win.left * scale, dy + win.top * scale,
                dx + win.right * scale, dy + win.bottom * scale);
        c.drawBitmap(bmp, null, img, null);
        c.drawRect(img, dim);
        c.save();
        c.clipRect(w); // undimmed inside
        c.drawBitmap(bmp, null, img, null);
        c.restore();
        c.drawRect(w, line);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bmp == null) return false;
        float x = (e.getX() - dx) / scale, y = (e.getY() - dy) / scale;
        float bw = bmp.getWidth(), bh = bmp.getHeight(), m = Math.max(1, Math.min(bw, bh) / 10);
        int act = e.getActionMasked();
        if (act == MotionEvent.ACTION_DOWN) {
            float best = 24 * getResources().getDisplayMetrics().density / scale;
            // Only the four corners and the inside of the window can be grabbed here; the
            // library's crop window can also be resized by dragging one of its sides.
            mode = win.contains(x, y) ? 4 : -1;
            for (int i = 0; i < 4; i++) { // nearest corner within 24dp
                float d = (float) Math.hypot(x - (i % 2 == 0 ? win.left : win.right),
                        y - (i < 2 ? win.top : win.bottom));
                if (d <= best) { best = d; mode = i; }
            }
        } else if (act != MotionEvent.ACTION_MOVE) {
            mode = -1;
        } else if (mode == 4) {
            win.offset(clamp(x - lastX, -win.left, bw - win.right),
                    clamp(y - lastY, -win.top, bh - win.bottom));
        } else if (mode >= 0) { // corner; sides stay >= m
            if (mode % 2 == 0) win.left = clamp(x, 0, win.right - m);
            else win.right = clamp(x, win.left + m, bw);
            if (mode < 2) win.top = clamp(y, 0, win.bottom - m);
            else win.bottom = clamp(y, win.top + m, bh);
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
