package com.free.launcher3d.clockview.element;

import android.graphics.Canvas;
import android.text.TextUtils;

import com.free.launcher3d.clockview.ClockFace2;

/**
 * An image of the clock theme chosen by the weather: imageName + weather description + "." +
 * colorName. Nothing is drawn before the first weather result.
 */
public class WeatherIconElement extends FaceElement {

    @Override
    public void draw(Canvas canvas, ClockFace2 face) {
        if (TextUtils.isEmpty(face.weather)) {
            return;
        }
        drawImage(canvas, imageName + face.weather + "." + colorName);
    }
}
