/*
 * Holds one SplineScroller per axis and an interpolator that defaults to GLScroller's
 * SplineInterpolator when none is passed. All SplineScroller instances share two static tables
 * built once per class load: splinePositions samples one cubic where a second cubic reaches each
 * hundredth, and splineVelocities pairs them the other way round. Each scroller computes its own
 * deceleration from the screen density when it is built.
 */
package com.free.launcher3d.utils;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

public class GLOverScroller {
    private final SplineScroller scrollerX;
    private final SplineScroller scrollerY;
    private Interpolator interpolator;
    private final boolean flywheel;

    public GLOverScroller(Context context) {
        this(context, null);
    }

    public GLOverScroller(Context context, Interpolator interpolator) {
        // The two-argument path always passes true for flywheel.
        this(context, interpolator, true);
    }

    public GLOverScroller(Context context, Interpolator interpolator, boolean flywheel) {
        if (interpolator == null) {
            this.interpolator = new GLScroller.SplineInterpolator();
        } else {
            this.interpolator = interpolator;
        }

        this.flywheel = flywheel;

        scrollerX = new SplineScroller(context);
        scrollerY = new SplineScroller(context);
    }

    static class SplineScroller {
        private int state = 0;

        private float scrollFriction = ViewConfiguration.getScrollFriction();
        private boolean finished = true;
        private float deceleration;
        private static float decelerationRate;

        private static final float[] splinePositions;
        private static final float[] splineVelocities;

        static {
            decelerationRate = (float) (Math.log(0.78) / Math.log(0.9));
            float x_min = 0.0F;
            float y_min = 0.0F;
            float coef, d, t, tp;
            final int SPLINE_SIZE = 100;
            splinePositions = new float[SPLINE_SIZE + 1];
            splineVelocities = new float[SPLINE_SIZE + 1];
            final float START_TENSION = 0.5f;
            final float P1 = 0.175f;
            final float P2 = 0.35000002f;
            // Both searches keep their lower bound (x_min, y_min) from the previous step, since
            // each target i/100 is larger than the last and both cubics rise with t. The first
            // finds t on the P1/P2 cubic and stores the START_TENSION cubic there; the second
            // swaps the roles.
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

            // The loop fills entries 0 to 99; entry 100 of each table is pinned to 1.
            splineVelocities[SPLINE_SIZE] = 1.f;
            splinePositions[SPLINE_SIZE] = 1.f;
        }

        SplineScroller(Context context) {
            // Pixels per inch from the 160 dpi density baseline. Deceleration uses the fixed 0.84
            // factor, not scrollFriction.
            float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
            // gravity in inches per second squared
            deceleration = ppi * 386.0878f *
                    0.84f;
        }
    }
}
