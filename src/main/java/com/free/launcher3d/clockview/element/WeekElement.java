package com.free.launcher3d.clockview.element;

import android.graphics.Canvas;

import com.free.launcher3d.LauncherApplication;
import com.free.launcher3d.R;
import com.free.launcher3d.clockview.ClockFace2;

/**
 * The weekday name from R.array.week, indexed by dayOfWeek 1..7 as ClockViewGroup does (entry 0
 * unused). imageName holds the colour, such as "#ffffff".
 */
public class WeekElement extends FaceElement {

    @Override
    public void draw(Canvas canvas, ClockFace2 face) {
        String[] weekNames = LauncherApplication.getInstance().getResources().getStringArray(R.array.week);
        if (face.dayOfWeek < 1 || face.dayOfWeek >= weekNames.length) {
            return;
        }
        drawText(canvas, weekNames[face.dayOfWeek], imageName);
    }
}
