package com.free.launcher3d.clockview.element;

import android.graphics.Canvas;

import com.free.launcher3d.clockview.ClockFace2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The date. imageName holds "zhPattern|otherPattern|#color", such as "MM月dd日|MM/dd|#ffffff": the
 * first pattern for Chinese, the second for other languages.
 */
public class DateElement extends FaceElement {

    @Override
    public void draw(Canvas canvas, ClockFace2 face) {
        String[] parts = imageName.split("\\|");
        Locale locale = Locale.getDefault();
        String pattern = locale.getLanguage().equals("zh") ? parts[0] : parts[1];
        Calendar calendar = Calendar.getInstance();
        calendar.set(face.year, face.month - 1, face.day);
        drawText(canvas, new SimpleDateFormat(pattern, locale).format(calendar.getTime()), parts[2]);
    }
}
