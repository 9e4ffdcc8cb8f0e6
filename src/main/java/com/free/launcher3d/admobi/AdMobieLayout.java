package com.free.launcher3d.admobi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.free.launcher3d.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * The banner cell at the head of the store's theme and wallpaper lists. The banner starts loading
 * as soon as the cell is inflated.
 */
public class AdMobieLayout extends FrameLayout {

    private AdView adView;

    /**
     * The layout file's root must be an AdMobieLayout holding an AdView with id adView. The view is
     * not attached to parent; the RecyclerView adds it.
     */
    public static AdMobieLayout inflate(Context context, ViewGroup parent) {
        return (AdMobieLayout) LayoutInflater.from(context).inflate(R.layout.admobie_layout, parent, false);
    }

    public AdMobieLayout(@NonNull Context context) {
        super(context);
    }

    public AdMobieLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.adView = (AdView) findViewById(R.id.adView);
        loadAd();
    }

    private void loadAd() {
        this.adView.loadAd(AdRequestFactory.createAdRequest());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad each time one is closed.
                adView.loadAd(AdRequestFactory.createAdRequest());
            }
        });
    }
}
