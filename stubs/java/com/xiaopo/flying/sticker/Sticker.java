// Stand-in for the sticker library, written for this project; no registry serves it.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/** Content drawn in its own box (0, 0, width, height), placed on the view by a matrix. */
public abstract class Sticker {
    final Matrix matrix = new Matrix();
    /** Drawn mirrored left to right. */
    boolean flipped;

    public abstract void draw(Canvas canvas);
    public abstract int getWidth();
    public abstract int getHeight();

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] p = {x, y};
        if (!matrix.invert(inverse)) return false;
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }

    /** Box corners on the view (x, y pairs): left top, right top, left bottom, right bottom. */
    float[] corners() {
        return map(0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight());
    }

    float[] center() {
        return map(getWidth() / 2f, getHeight() / 2f);
    }

    private float[] map(float... p) {
        matrix.mapPoints(p);
        return p;
    }
}
