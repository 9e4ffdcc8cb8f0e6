package com.free.launcher3d.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class TintUtils {
	public static Bitmap tintBitmap(Bitmap bmpMask) {
		return tintBitmap(bmpMask, IconRenderer.shadowRadius);
	}
	

	public static Bitmap tintBitmap(Bitmap bmpMask, int color) {
		// A tinted copy: red, green and blue are multiplied by the color's channels. For example,
		// 0x336699 scales them by 51, 102 and 153 out of 255.
		Bitmap tinted = Bitmap.createBitmap(bmpMask.getWidth(), bmpMask.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		synchronized (IconRenderer.colorFilter) {
			IconRenderer.colorFilter.setIndex(color);
			IconRenderer.colorFilter.applyTo(paint);
			new Canvas(tinted).drawBitmap(bmpMask, 0, 0, paint);
		}
		return tinted;
	}

}
