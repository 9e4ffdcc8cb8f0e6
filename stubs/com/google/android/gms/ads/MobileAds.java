/*
 * Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, not served by any
 * registry). It hands out a rewarded-video ad that never loads: loadAd reports a failure (no fill)
 * to the listener, posted to the main thread as the SDK does; isLoaded() stays false and show()
 * does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new UnfilledRewardedVideoAd();
    }

    private static class UnfilledRewardedVideoAd implements RewardedVideoAd {

        private RewardedVideoAdListener listener;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // 3 is the SDK's ERROR_CODE_NO_FILL
                        listener.onRewardedVideoAdFailedToLoad(3);
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void show() {
        }

        @Override
        public void destroy(Context context) {
            listener = null;
        }
    }
}
