/*
 * Interpolator that rises slowly over the first eighth of its input, then approaches its end
 * exponentially, scaled so an input of 1 maps to 1.
 */
package com.free.launcher3d.paging;

import android.view.animation.Interpolator;

public class EaseInterpolator implements Interpolator {

	static float scale = 1f;

	static {

		// ease(1) runs while scale is still 1, so afterwards ease(1) returns exactly 1.
		scale = 1f / ease(1f);
	}

	public static float ease(float f) {

		f *= 8;

		float v = f < 1.0f
				? f - (1.0f - (float) Math.exp(-f))
				: 0.36787945f + (1.0f - (float) Math.exp(1.0f - f)) * 0.63212055f;

		return v * scale;
	}

	@Override
	public float getInterpolation(float f) {

		return ease(f);
	}
}
