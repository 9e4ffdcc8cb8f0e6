/*
 * Holds density-based deceleration values and an interpolator, which defaults to the nested
 * SplineInterpolator; GLOverScroller also uses that interpolator as its default. A static block
 * fills splinePositions and splineVelocities with the same two-cubic bisection that
 * GLOverScroller.SplineScroller uses. SplineInterpolator maps elapsed fractions 0 to 1 through a
 * normalized exponential curve, so input 1 yields 1.
 */
package com.free.launcher3d.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

public class GLScroller {
    private float scrollFriction = ViewConfiguration.getScrollFriction();
    private boolean finished = true;
    private final Interpolator interpolator;
    private final float pixelsPerInch;
    private float deceleration;
    private boolean flywheel;
    private float overScrollDeceleration;

    private static float decelerationRate = (float) (Math.log(0.78) / Math.log(0.9));
    private static final float[] splinePositions;
    private static final float[] splineVelocities;

    static {
        // x_min and y_min persist across steps, so each search starts at the previous root; the
        // targets i/100 only grow and both cubics rise with t.
        float x_min = 0.0F;
        float y_min = 0.0F;
        float coef, d, t, tp;
        final int SPLINE_SIZE = 100;
        splinePositions = new float[SPLINE_SIZE + 1];
        splineVelocities = new float[SPLINE_SIZE + 1];

        final float START_TENSION = 0.5f;
        final float P1 = 0.175f;
        final float P2 = 0.35000002f;
        for (int i = 0; i < SPLINE_SIZE; i++) {
            float x_max = 1.0f;
            float x;
            while (true) {
                t = x_min + (x_max - x_min) / 2.0f;
                tp = 1.0f - t;
                coef = 3.0f * t * tp;
                d = t * t * t;
                x = coef * (tp * P1 + t * P2) + d;
                if (Math.abs(x - (i / (float) SPLINE_SIZE)) < 1E-5) {
                    break;
                }
                if (x > (i / (float) SPLINE_SIZE)) {
                    x_max = t;
                } else {
                    x_min = t;
                }
            }
            splinePositions[i] = coef * (tp * START_TENSION + t) + d;
            float y_max = 1.0f;
            float y;
            while (true) {
                t = y_min + (y_max - y_min) / 2.0f;
                tp = 1.0f - t;
                coef = 3.0f * t * tp;
                d = t * t * t;
                y = coef * (tp * START_TENSION + t) + d;
                if (Math.abs(y - (i / (float) SPLINE_SIZE)) < 1E-5) {
                    break;
                }
                if (y > (i / (float) SPLINE_SIZE)) {
                    y_max = t;
                } else {
                    y_min = t;
                }
            }
            splineVelocities[i] = coef * (tp * P1 + t * P2) + d;
        }

        splineVelocities[SPLINE_SIZE] = 1.f;
        splinePositions[SPLINE_SIZE] = 1.f;
    }

    // gravity in inches per second squared
    private float computeDeceleration(float friction) {
        return pixelsPerInch * 386.0878f * friction;
    }

    public GLScroller(Context context) {
        this(context, null);
    }

    public GLScroller(Context context, Interpolator interpolator) {
        this(context, interpolator,
                context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB);
    }

    public GLScroller(Context context, Interpolator interpolator, boolean flywheel) {
        if (interpolator == null) {
            this.interpolator = new SplineInterpolator();
        } else {
            this.interpolator = interpolator;
        }

        DisplayMetrics density = context.getResources().getDisplayMetrics();

        pixelsPerInch = density.density * 160.0f;
        deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());

        this.flywheel = flywheel;
        overScrollDeceleration = computeDeceleration(0.84f);
    }

    static class SplineInterpolator implements Interpolator {
        private static final float SPLINE_SCALE = 8.0f;
        private static final float EULER = 2.7182817f;
        private static final float inverseNormalization;
        private static final float splineOffset;

        static {
            // Scales the curve so that an input of 1 maps to 1. The raw value at 1 is about
            // 0.9994, so the factor is about 1.0006.
            inverseNormalization = 1.0f / splineCurve(1.0f);
            float end = splineCurve(1.0f);
            // The residual left by float rounding of end * inverseNormalization is added back, so
            // getInterpolation(1) lands on 1.
            splineOffset = 1.0f - end * inverseNormalization;
        }

        private static float splineCurve(float x) {
            float dt = x * SPLINE_SCALE;
            float y;
            // Below x = 1/8 the curve is dt - 1 + e^-dt and starts at 0; above it, it rises toward
            // 1 from 1/e. Both pieces equal 1/e at dt = 1.
            if (dt < 1.0f) {
                y = dt - (1.0f - (float) Math.exp((double) (-dt)));
            } else {
                y = (1.0f - (float) Math.exp((double) (1.0f - dt))) * (1.0f - 1.0f / EULER) + 1.0f / EULER;
            }
            return y;
        }

        @Override
        public float getInterpolation(float x) {
            float y = inverseNormalization * splineCurve(x);
            // Adding the offset only to positive values keeps getInterpolation(0) at exactly 0.
            // Example: x = 0.5 gives dt = 4, a raw value near 0.9685, and about 0.969 after
            // scaling.
            return y > 0 ? y + splineOffset : y;
        }
    }
}
