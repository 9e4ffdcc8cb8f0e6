/*
 * Animates a 2D position from a start point to a final point over a fixed number of milliseconds;
 * the caller polls computeScrollOffset once per frame and then reads getCurrX and getCurrY.
 * startScroll reads the start time from the animation clock and selects mode 0, which eases the
 * elapsed fraction through splineCurve or a supplied interpolator. Mode 1 instead walks the
 * precomputed splinePositions table and clamps to the min and max bounds. Static blocks build that
 * table and the curve normalization once per class load.
 */
package com.free.launcher3d.utils;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class GLLauncherScroller {
    private float flingFriction = ViewConfiguration.getScrollFriction();
    private static float splineScale;
    private static final float[] splinePositions;
    private static float splineNormalization;
    /**
     * 0 selects the eased scroll set by startScroll, and 1 selects the table-driven branch with
     * clamping. Any other value leaves the position unchanged until the duration ends.
     */
    private int mode;
    private float startX;
    private float startY;
    private float finalX;
    private float finalY;
    private float currX;
    private float currY;
    private long startTime;
    private int duration;
    /**
     * Cached 1/duration, so each frame multiplies instead of dividing. A zero duration makes this
     * infinite, but then elapsed time is never below duration, so it is never used.
     */
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    private boolean finished = true;
    private TimeInterpolator interpolator;
    private final float pixelsPerInch;
    private float deceleration;
    private float currVelocity;
    private int distance;
    private boolean flywheel;
    private float overScrollDeceleration;
    /**
     * Inclusive bounds that mode 1 pins currX and currY to on every frame.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    static {
        splineScale = 8.0f;
        // Must be 1 before splineCurve(1.0f) runs below, so that call returns the raw curve value;
        // the default 0 would make the normalization a division by zero.
        splineNormalization = 1.0f;
        final float START_TENSION = 0.5f;
        final float P1 = 0.175f;
        final float P2 = 0.35000002f;
        final int SPLINE_SIZE = 100;
        splinePositions = new float[SPLINE_SIZE + 1];

        float lower = 0.0f;
        float velocityLower = 0.0f;
        float x, t, tp, coef, d;
        // For each of 100 evenly spaced alpha values, bisects for the t where the P1/P2 cubic
        // reaches alpha within 1e-5, then stores a second cubic, with inner points START_TENSION
        // and 1, at that t. lower is kept between steps because alpha only grows and the cubic
        // rises with t.
        for (int i = 0; i < SPLINE_SIZE; i++) {
            float alpha = i / (float) SPLINE_SIZE;
            float upper = 1.0f;
            while (true) {
                t = lower + (upper - lower) / 2.0f;
                tp = 1.0f - t;
                coef = 3.0f * t * tp;
                d = t * t * t;
                x = coef * (tp * P1 + t * P2) + d;
                if (Math.abs(x - alpha) < 1E-5) {
                    break;
                }
                if (x > alpha) {
                    upper = t;
                } else {
                    lower = t;
                }
            }

            splinePositions[i] = coef * (tp * START_TENSION + t) + d;

            // the velocity curve is searched as well, but its result is not stored
            float velocityUpper = 1.0f;
            while (true) {
                t = velocityLower + (velocityUpper - velocityLower) / 2.0f;
                tp = 1.0f - t;
                x = 3.0f * t * tp * (tp * START_TENSION + t) + t * t * t;
                if (Math.abs(x - alpha) < 1E-5) {
                    break;
                }
                if (x > alpha) {
                    velocityUpper = t;
                } else {
                    velocityLower = t;
                }
            }
        }

        // The loop fills entries 0 to 99 only; entry 100 is pinned to 1 so mode 1 can always read
        // index + 1.
        splinePositions[SPLINE_SIZE] = 1.0f;
        splineNormalization = 1.0f / splineCurve(1.0f);
    }

    /**
     * Below x = 1/8 the curve is dt - 1 + e^-dt, and above it rises toward 1 from 1/e; both pieces
     * give 1/e at dt = 1, so there is no jump.
     */
    static float splineCurve(float x) {
        float dt = x * splineScale;
        float y;
        if (dt < 1.0f) {
            y = dt - (1.0f - (float) Math.exp((double) (-dt)));
        } else {
            float EULER = 2.7182817f;
            y = (1.0f - (float) Math.exp((double) (1.0f - dt))) * (1.0f - 1.0f / EULER) + 1.0f / EULER;
        }
        return y * splineNormalization;
    }

    // gravity in inches per second squared
    private float computeDeceleration(float friction) {
        return pixelsPerInch * 386.0878f * friction;
    }

    private static float decelerationRate;

    static {
        decelerationRate = (float) (Math.log(0.78) / Math.log(0.9));
    }

    public GLLauncherScroller(Context context) {
        this(context, null);
    }

    public GLLauncherScroller(Context context, Interpolator interpolator) {
        this(context, interpolator,
                context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB);
    }

    public GLLauncherScroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;

        DisplayMetrics density = context.getResources().getDisplayMetrics();

        // Android density is relative to a 160 dpi baseline, so this gives physical pixels per
        // inch.
        pixelsPerInch = density.density * 160.0f;
        deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());

        this.flywheel = flywheel;
        overScrollDeceleration = computeDeceleration(0.84f);
    }

    public void startScroll(float startX, float startY, float dx, float dy, int duration) {
        mode = 0;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;

        durationReciprocal = 1.0f / this.duration;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final float getCurrX() {
        return currX;
    }

    public final float getCurrY() {
        return currY;
    }

    public final float getFinalX() {
        return finalX;
    }

    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }

        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

        if (timePassed < duration) {
            switch (mode) {
                case 0:
                    float sc;
                    final float timePassedRatio = timePassed * durationReciprocal;

                    if (interpolator == null) {
                        sc = splineCurve(timePassedRatio);
                    } else {
                        sc = interpolator.getInterpolation(timePassedRatio);
                    }

                    // Math.round moves the position from startX in whole units. With startX 10, dx
                    // 100, duration 250 and 125 ms elapsed, the ratio is 0.5, the spline gives
                    // about 0.969, the rounded offset is 97, and currX is 107.
                    currX = startX + Math.round(deltaX * sc);
                    currY = startY + Math.round(deltaY * sc);
                    break;
                case 1:
                    float t = (float) timePassed / duration;
                    // Splits progress into 100 table intervals and interpolates linearly inside
                    // one. At t = 0.253, index 25 blends entries 25 and 26 with slope (entry26 -
                    // entry25) / 0.01.
                    int index = (int) (100.0f * t);
                    float distanceCoef = 1.f;
                    float velocityCoef = 0.f;
                    if (index < 100) {
                        float t_inf = (float) index / 100;
                        float t_sup = (float) (index + 1) / 100;
                        float d_inf = splinePositions[index];
                        float d_sup = splinePositions[index + 1];
                        velocityCoef = (d_sup - d_inf) / (t_sup - t_inf);
                        distanceCoef = d_inf + (t - t_inf) * velocityCoef;
                    }

                    // Scales the table slope by distance per duration; the factor 1000 converts
                    // per-millisecond to per-second.
                    currVelocity = velocityCoef * distance / duration * 1000.0f;

                    currX = startX + Math.round(distanceCoef * (finalX - startX));
                    // Pin to minX <= currX <= maxX
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);

                    currY = startY + Math.round(distanceCoef * (finalY - startY));
                    // Pin to minY <= currY <= maxY
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);

                    // Ends the scroll as soon as both rounded, clamped coordinates land exactly on
                    // the targets, even before duration elapses.
                    if (currX == finalX && currY == finalY) {
                        finished = true;
                    }

                    break;
                default:
                    break;
            }
        } else {
            currX = finalX;
            currY = finalY;
            finished = true;
        }

        // Returns true for every call made while active, including the one that finishes; only
        // later calls return false.
        return true;
    }

    public void abortAnimation() {
        currX = finalX;
        currY = finalY;
        finished = true;
    }
}
