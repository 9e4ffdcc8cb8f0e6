/*
 * Renders text into new ARGB_8888 bitmaps: a vertical strip of the SideBar letters, a round number
 * badge, or one centred line with optional shadow and ellipsis. All three methods reuse one static
 * Canvas and TextPaint, so each draw runs under lock. Any paint setting a method leaves unset,
 * such as text alignment, carries over from the previous call.
 */
package com.free.launcher3d.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextPaint;

import com.badlogic.gdx.Gdx;
import com.free.launcher3d.allapp.SideBar;

public class TextBitmapFactory {

    private static final Object lock = new Object();


    private static final TextPaint textPaint = new TextPaint();
    private static final Canvas canvas = new Canvas();

    static {
        // The filter clears dithering and turns on bitmap filtering for every draw made on the
        // shared canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    public static Bitmap createSideBarBitmap(float width, float height, int color) {
        Bitmap b = Bitmap.createBitmap((int) width, (int) height,
                Bitmap.Config.ARGB_8888);
        synchronized (lock) {
            Canvas c = canvas;
            TextPaint p = textPaint;
            c.setBitmap(b);
            p.setAntiAlias(true);
            p.setColor(color);
            c.save();
            // Splits the height evenly among the letters, with text at 80% of a row: a 200-high
            // strip with 20 letters gives 10-unit rows and size 8. Each baseline centres the
            // ascent-to-descent box in its row, then shifts down by top.
            float eachHeight = height / SideBar.letters.length;
            p.setTextSize(eachHeight * 0.8f);
            Paint.FontMetrics fm = p.getFontMetrics();
            float top = 0;
            for (int i = 0; i < SideBar.letters.length; i++) {
                String s = SideBar.letters[i];
                c.drawText(s, (width - p.measureText(s)) / 2,
                        (eachHeight - (fm.descent - fm.ascent)) / 2 - fm.ascent + top,
                        p);
                top += eachHeight;
            }
            c.restore();
            // Detaching the bitmap keeps the shared canvas from holding on to the returned bitmap.
            c.setBitmap(null);
            return b;
        }
    }

    public static Bitmap createNumberBadgeBitmap(int bgColor, int strColor, float width, float height, int number) {
        synchronized (lock) {
            float l = Gdx.graphics.getWidth();
            TextPaint p = textPaint;
            p.setAntiAlias(true);
            // Text size is 3% of the libGDX screen width, not of the badge, so the number size
            // does not depend on badge size.
            p.setTextSize(l * 0.03f);
            p.setTextAlign(Paint.Align.LEFT);
            p.setColor(0xffffffff);
            float textWidth1 = (int) p.measureText(String.valueOf(number));
            Paint.FontMetrics fm1 = p.getFontMetrics();
            // Baseline that centres the font's top-to-bottom box vertically: height 40, top -28
            // and bottom 8 give (40 - 36) / 2 = 2 and a baseline of 40 - 2 - 8 = 30.
            float top = height - (height - (fm1.bottom - fm1.top)) / 2 - fm1.bottom;

            Bitmap b = Bitmap.createBitmap((int) width, (int) height,
                    Bitmap.Config.ARGB_8888);
            canvas.setBitmap(b);
            canvas.save();
            p.setColor(bgColor);
            canvas.drawCircle(width / 2, height / 2, width / 2, p);
            p.setColor(strColor);
            canvas.drawText(String.valueOf(number), (width - textWidth1) / 2, top, p);
            canvas.restore();
            return b;
        }
    }

    public static Bitmap createTextBitmap(String str, float width, float height, int strColor) {
        return createShadowedTextBitmap(str, width, height, strColor, false, 0, 0, 0, 0);
    }

    public static Bitmap createShadowedTextBitmap(String str, float width, float height, int strColor, boolean isShadow, float r, float dx, float dy, int shadowColor) {
        synchronized (lock) {
            Bitmap b = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            if (b == null) return b;
            try {
                Canvas c = canvas;
                TextPaint p = textPaint;
                c.setBitmap(b);
                p.setAntiAlias(true);
                p.setTextSize(height * 0.65f);
                p.setColor(strColor);
                if (isShadow) {
                    p.setShadowLayer(r, dx, dy, shadowColor);
                }
                Paint.FontMetrics fm = p.getFontMetrics();
                float top = height - (height - (fm.bottom - fm.top)) / 2 - fm.bottom;
                float textWidth = p.measureText(str);
                boolean isSizeTooLarge = textWidth > width;
                if (isSizeTooLarge) {
                    // cut the text so that it fits in front of the ellipsis
                    float omitWidth = p.measureText("....");
                    char[] array = str.toCharArray();
                    String result = "";
                    // The width check runs before each append, so the kept text can end one
                    // character past width minus four dots. Two dots are then appended; for
                    // example, with width 100 and four dots at 20, characters are added until the
                    // text is wider than 80.
                    for (int i = 0; i < array.length && !(p.measureText(result) > width - omitWidth); i++) {
                        result += array[i];
                    }
                    str = result + "..";
                    textWidth = p.measureText(str);
                }
                c.drawText(str, (width - textWidth) / 2, top, p);
                c.setBitmap(null);
            } catch (Exception e) {
            } finally {
                // Clears the shadow in every case, so later calls on the shared paint draw without
                // it.
                textPaint.clearShadowLayer();
            }
            return b;
        }
    }

}
