package com.free.launcher3d.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * Copies the file at src to dst, replacing dst. Returns false if any read or write fails; a
     * partly written dst is then left in place.
     */
    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new BufferedOutputStream(new FileOutputStream(dst));
            byte[] buffer = new byte[8 * 1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Writes the bitmap as a JPEG at full quality (the home screen loads it as
     * default_wallpaper.jpg). Returns false if the write fails.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Scales the cropped image, keeping its aspect ratio, so its height is the screen height: a
     * fixed crop becomes screen-sized, a scrollable one keeps its extra width. Returns the bitmap
     * itself when it already has that height.
     */
    public static Bitmap toWallpaperBitmap(Bitmap bitmap) {
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        if (bitmap.getHeight() == screenHeight) {
            return bitmap;
        }
        float scale = (float) screenHeight / bitmap.getHeight();
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, screenHeight, true);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {

            }
        }
    }
}
