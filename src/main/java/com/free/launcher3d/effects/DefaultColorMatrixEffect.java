package com.free.launcher3d.effects;

import android.graphics.Color;
import android.graphics.ColorMatrix;

import com.free.launcher3d.effect2.ColorMatrixEffect;

/**
 * Tints by the color set with setIndex: each of red, green and blue is multiplied by that
 * channel of the color, alpha is kept. The color -1 (white) leaves the pixels as they are.
 */
public class DefaultColorMatrixEffect extends ColorMatrixEffect {

    @Override
    protected void fillMatrix(ColorMatrix matrix) {
        matrix.setScale(Color.red(index) / 255f, Color.green(index) / 255f, Color.blue(index) / 255f, 1f);
    }
}
