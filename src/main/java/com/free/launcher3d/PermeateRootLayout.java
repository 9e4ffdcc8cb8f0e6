package com.free.launcher3d;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

/**
 * Root of the launcher's views. Its content reaches under the status and navigation bars: the
 * window insets are not turned into padding but handed to the insets listener, which lays the
 * content out around them.
 */
public class PermeateRootLayout extends FrameLayout {

    public interface InsetsListener {
        void onWindowInsetsChanged(int l, int t, int r, int b);
    }

    InsetsListener insetsListener;

    public PermeateRootLayout(Context context) {
        super(context);
    }

    public void setInsetsListener(InsetsListener listener) {
        this.insetsListener = listener;
    }

    /**
     * Called with the system window insets whenever they change, while fitsSystemWindows is set.
     * The insets are consumed here, so no padding is applied to this view or its children.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (insetsListener != null) {
            insetsListener.onWindowInsetsChanged(insets.left, insets.top, insets.right, insets.bottom);
        }
        return true;
    }
}
