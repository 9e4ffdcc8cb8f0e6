/*
 * Base class for paint colour effects. applyTo resets one shared matrix, lets the subclass fill it
 * through fillMatrix and sets a new ColorMatrixColorFilter on the paint. clearFilter resets the
 * matrix and removes the paint's filter.
 */
package com.free.launcher3d.effect2;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public abstract class ColorMatrixEffect {
    /**
     * Static, so one matrix is shared by every instance and subclass.
     */
    private static final ColorMatrix sharedMatrix = new ColorMatrix();

    /**
     * Stays -1 until setIndex is called and is not read in this class.
     */
    protected int index = -1;

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 填充矩阵
     *
     * @param matrix 矩阵
     */
    protected abstract void fillMatrix(ColorMatrix matrix);

    /**
     * 应用颜色矩阵
     *
     * @param paint Paint对象
     */
    public void applyTo(Paint paint) {
        // The reset means fillMatrix always starts from the identity, so nothing from an earlier
        // effect carries over.
        sharedMatrix.reset();
        fillMatrix(sharedMatrix);
        paint.setColorFilter(new ColorMatrixColorFilter(sharedMatrix));
    }

    public void clearFilter(Paint paint) {
        sharedMatrix.reset();
        paint.setColorFilter(null);
    }
}
