/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, not served by any
 * registry). As in the SDK, every callback is empty; the stand-in ads only ever call
 * onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
