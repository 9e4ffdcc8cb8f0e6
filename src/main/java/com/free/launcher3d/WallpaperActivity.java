/*
 * Hosts a theme page and a wallpaper page in one container and switches between them when the
 * bottom tab bar reports a selection. Each page fragment is created on first selection and
 * afterwards only hidden and shown, so it keeps its state while the other tab is visible. The
 * toolbar's back arrow finishes the activity, and its subtitle image opens the local wallpaper
 * screen. Registered lifecycle callbacks hear resume, pause and destroy from this activity and are
 * cleared on destroy.
 */
package com.free.launcher3d;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.free.launcher3d.centers.BottomTabLayout;
import com.free.launcher3d.centers.ThemePageFragment;
import com.free.launcher3d.centers.WallpaperPageFragment;
import com.free.launcher3d.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public class WallpaperActivity extends AppCompatActivity {

    FrameLayout pageContainer;

    WallpaperPageFragment wallpaperFragment;
    ThemePageFragment themeFragment;

    private FragmentManager fragmentManager;
    BottomTabLayout bottomTabs;

    Toolbar toolbar;
    ImageView toolbarSubtitle;

    /**
     * Listeners notified on each resume, pause and destroy. A callback added twice is kept twice
     * and notified once per entry.
     */
    List<LifecycleCallback> callbacks = new ArrayList<>();

    // Instance state is intentionally not saved.
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        fragmentManager = getSupportFragmentManager();

        bottomTabs = (BottomTabLayout) findViewById(R.id.bottom_tab);
        bottomTabs.setBottomTabLayout(new BottomTabLayout.TabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                showPage(index);
            }
        });

        pageContainer = (FrameLayout)findViewById(R.id.mPageMain);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarSubtitle = (ImageView) toolbar.findViewById(R.id.toolbar_subtitle);
        toolbarSubtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WallpaperActivity.this, WallpaperLocalActivity.class);
                startActivity(intent);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hides whichever pages exist, then either adds the selected page the first time (0 is theme,
     * 1 is wallpaper) or shows the existing one, all in a single transaction. An index other than
     * 0 or 1 leaves every page hidden.
     */
    public void showPage(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (themeFragment == null) {
                    themeFragment = new ThemePageFragment();
                    transaction.add(R.id.mPageMain, themeFragment);
                }else{
                    transaction.show(themeFragment);
                }
                break;
            case 1:
                if (wallpaperFragment == null) {
                    wallpaperFragment = new WallpaperPageFragment();
                    transaction.add(R.id.mPageMain, wallpaperFragment);
                }else{
                    transaction.show(wallpaperFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Skips pages not yet created, so only fragments already added are hidden.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (themeFragment != null) {
            transaction.hide(themeFragment);
        }
        if (wallpaperFragment != null) {
            transaction.hide(wallpaperFragment);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the cache before callbacks are told the host is being destroyed. The list is
        // then emptied so no listener is held after the activity goes away.
        CacheUtils.release(getApplicationContext());
        for (LifecycleCallback cb: callbacks) {
            cb.onHostDestroy();
        }
        callbacks.clear();
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        // Callbacks hear the pause before the framework's own pause runs.
        for (LifecycleCallback cb: callbacks) {
            cb.onHostPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Callbacks are notified before super.onResume runs.
        for (LifecycleCallback cb: callbacks) {
            cb.onHostResume();
        }
        super.onResume();
    }

    public void addCallback(LifecycleCallback cb) {
        callbacks.add(cb);
    }

    /**
     * If the same callback was added more than once, only its first entry is removed.
     */
    public void removeCallback(LifecycleCallback cb) {
        callbacks.remove(cb);
    }

    public interface LifecycleCallback {
        void onHostResume();
        void onHostPause();
        void onHostDestroy();
    }
}
