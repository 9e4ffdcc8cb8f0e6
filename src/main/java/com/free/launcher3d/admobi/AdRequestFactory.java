package com.free.launcher3d.admobi;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the request every banner, interstitial and rewarded-video load uses.
 */
public class AdRequestFactory {

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }
}
