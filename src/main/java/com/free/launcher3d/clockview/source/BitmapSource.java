package com.free.launcher3d.clockview.source;

import android.graphics.Bitmap;

/**
 * Draws the bitmap of a clock face. release drops the last bitmap once it has been copied, dispose
 * frees everything the source holds.
 */
public interface BitmapSource {
    Bitmap getBitmap();

    void release();

    void dispose();
}
