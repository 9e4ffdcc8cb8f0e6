package com.free.launcher3d.utils;

import android.graphics.Bitmap;

public class TintUtils {
	public static Bitmap tintBitmap(Bitmap bmpMask) {
		return tintBitmap(bmpMask, IconRenderer.shadowRadius);
	}
	

	public static Bitmap tintBitmap(Bitmap bmpMask, int color) {
		// Splits the color into red, green and blue bytes. For example, 0x336699 gives 51, 102 and
		// 153.
		return cn.Ragnarok.a_2.a(bmpMask, 5,  (0xff0000 & color) >> 16,  (0xff00 & color) >> 8, 0xff & color);
	}

}
