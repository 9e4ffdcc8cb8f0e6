/*
 * Shows one wallpaper category page. It reads a title and a prefix from the launching intent, puts
 * the title in the toolbar and fills its container with a WallpaperClassView built for that
 * prefix. The toolbar back arrow finishes the activity. Lifecycle callbacks added through
 * addCallback are told of resume, pause and destroy, and are cleared on destroy.
 */
package com.free.launcher3d;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.free.launcher3d.view.WallpaperClassView;

import java.util.ArrayList;
import java.util.List;

public class WallpaperClassActivity extends AppCompatActivity {

    FrameLayout pageContainer;
    TextView titleView;

    Toolbar toolbar;

    List<WallpaperActivity.LifecycleCallback> callbacks = new ArrayList<>();
    String title = "";
    /**
     * Public so other code can read the category prefix. onCreate replaces it with the intent's
     * extra, which is null if the extra is absent.
     */
    public String prefix = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_wallpaper);

        title = getIntent().getStringExtra("title");
        prefix = getIntent().getStringExtra("prefix");

        pageContainer = (FrameLayout)findViewById(R.id.mPageMain);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        titleView = (TextView)findViewById(R.id.toolbar_title);
        titleView.setText(title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built from the prefix read above, so the extras must be read before this line. The view
        // is inflated against the container and then added to it explicitly.
        final WallpaperClassView wallpaperClassView = WallpaperClassView.inflate(this, pageContainer, prefix);
        pageContainer.addView(wallpaperClassView);
    }

    @Override
    protected void onDestroy() {

        // Callbacks are notified and the list is emptied before super.onDestroy, so no listener is
        // held after the activity goes away.
        for (WallpaperActivity.LifecycleCallback cb: callbacks) {
            cb.onHostDestroy();
        }
        callbacks.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        for (WallpaperActivity.LifecycleCallback cb: callbacks) {
            cb.onHostPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        for (WallpaperActivity.LifecycleCallback cb: callbacks) {
            cb.onHostResume();
        }
        super.onResume();
    }

    public void addCallback(WallpaperActivity.LifecycleCallback cb) {
        callbacks.add(cb);
    }

    public void removeCallback(WallpaperActivity.LifecycleCallback cb) {
        callbacks.remove(cb);
    }
}
