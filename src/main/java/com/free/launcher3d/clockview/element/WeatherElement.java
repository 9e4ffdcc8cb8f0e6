package com.free.launcher3d.clockview.element;

import android.graphics.Canvas;

import com.free.launcher3d.clockview.ClockFace2;

/**
 * The weather as text. imageName holds "what|#color|..", such as
 * "temperature|#ffffff||dontStroke|0": "temperature" shows the temperature, anything else the
 * weather description. The fields after the colour are not used.
 */
public class WeatherElement extends FaceElement {

    @Override
    public void draw(Canvas canvas, ClockFace2 face) {
        String[] parts = imageName.split("\\|");
        String s = parts[0].equals("temperature") ? face.temperature : face.weather;
        if (s == null) {
            return;
        }
        drawText(canvas, s, parts[1]);
    }
}
