/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, not served by any
 * registry), the banner view placed in layouts. No ad ever loads: loadAd reports a failure (no
 * fill) to the listener, posted to the main thread as the SDK does, so a listener set right after
 * loadAd still gets it. Holding no ad, the view measures to its padding only.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    // 3 is the SDK's ERROR_CODE_NO_FILL
                    adListener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
