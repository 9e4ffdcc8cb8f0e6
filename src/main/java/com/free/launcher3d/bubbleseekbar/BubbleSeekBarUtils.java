/*
 * Stateless dp-to-pixel conversion using the system display metrics.
 */
package com.free.launcher3d.bubbleseekbar;

import android.content.res.Resources;
import android.util.TypedValue;

public class BubbleSeekBarUtils {

    /**
     * dp to pixels at the screen's density.
     */
    public static int dpToPx(int dp) {
        // The int cast truncates: 10 dp at density 1.33 gives 13.3, so 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }
}
