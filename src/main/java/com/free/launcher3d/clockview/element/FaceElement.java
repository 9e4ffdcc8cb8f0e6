package com.free.launcher3d.clockview.element;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.free.launcher3d.clockview.ClockFace2;
import com.free.launcher3d.services.ClockThemeManager;

/**
 * One part of a clock face, read from an attribute
 * "imageName,colorName,left,top,right,bottom,flipv=..,fliph=..[,text]". right and bottom hold the
 * width and height of the part's box, visible the vertical flip and enabled the horizontal one.
 * A plain element is an image of the clock theme named imageName + part + "." + colorName, the
 * part following type: 0 "bg", 1 and 2 the hour digits, 3 "dot", 4 and 5 the minute digits. So
 * "time_,png" gives time_0.png .. time_9.png and time_dot.png, and ",png" for the background
 * gives bg.png.
 */
public class FaceElement {
    public int type;
    public String imageName;
    public String colorName;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public boolean visible;
    public boolean enabled;
    public String text;

    public void draw(Canvas canvas, ClockFace2 face) {
        String part;
        switch (type) {
            case 0:
                part = "bg";
                break;
            case 1:
                part = "" + face.hour / 10;
                break;
            case 2:
                part = "" + face.hour % 10;
                break;
            case 3:
                part = "dot";
                break;
            case 4:
                part = "" + face.minute / 10;
                break;
            case 5:
                part = "" + face.minute % 10;
                break;
            default:
                return;
        }
        drawImage(canvas, imageName + part + "." + colorName);
    }

    /**
     * Scales the theme image into the box; a missing file draws nothing.
     */
    protected void drawImage(Canvas canvas, String fileName) {
        Bitmap image = BitmapFactory.decodeFile(ClockThemeManager.getClockFile(fileName).getAbsolutePath());
        if (image == null) {
            return;
        }
        canvas.save();
        canvas.scale(enabled ? -1 : 1, visible ? -1 : 1, left + right / 2f, top + bottom / 2f);
        canvas.drawBitmap(image, null, new Rect(left, top, left + right, top + bottom), new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.restore();
        image.recycle();
    }

    /**
     * Text as tall as the box, centred vertically. For text elements colorName holds the
     * alignment: "left", "center" or "right".
     */
    protected void drawText(Canvas canvas, String s, String color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(color));
        paint.setTextSize(bottom);
        float x = left;
        if ("center".equals(colorName)) {
            paint.setTextAlign(Paint.Align.CENTER);
            x = left + right / 2f;
        } else if ("right".equals(colorName)) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = left + right;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(s, x, top + (bottom - fm.ascent - fm.descent) / 2f, paint);
    }
}
