package com.free.launcher3d.clockview.source;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.free.launcher3d.clockview.ClockFace2;
import com.free.launcher3d.clockview.element.FaceElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A clock face of width x height pixels, drawn from its elements in the order they were added
 * (the first one, usually the background, at the bottom) for the time set by setClockFace.
 */
public class FaceSize implements BitmapSource {
    public int width;
    public int height;
    final List<FaceElement> elements = new ArrayList<FaceElement>();
    ClockFace2 clockFace;
    Bitmap bitmap;

    public void addElement(FaceElement element) {
        elements.add(element);
    }

    public void setClockFace(ClockFace2 face) {
        clockFace = face;
    }

    /**
     * Null without a size or before the first setClockFace.
     */
    @Override
    public Bitmap getBitmap() {
        if (width <= 0 || height <= 0 || clockFace == null) {
            return null;
        }
        release();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (FaceElement element : elements) {
            element.draw(canvas, clockFace);
        }
        return bitmap;
    }

    @Override
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public void dispose() {
        release();
        elements.clear();
    }
}
