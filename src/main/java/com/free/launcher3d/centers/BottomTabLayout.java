/*
 * Two-tab bottom bar with a theme tab and a wallpaper tab, whose child views are looked up by id
 * once inflation finishes. Tapping a tab clears the selected state of both icons and labels, marks
 * the tapped tab's icon and label, and reports index 0 for theme or 1 for wallpaper to one
 * listener. setBottomTabLayout must run after inflation because it uses the looked-up views, and
 * it selects the theme tab and reports 0 at once.
 */
package com.free.launcher3d.centers;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.launcher3d.R;

public class BottomTabLayout extends LinearLayout {


    /**
     * 选择列表
     */
    public interface TabSelectListener {
        void onTabSelected(int tabIndex);
    }

    public BottomTabLayout(Context context) {
        super(context);
    }

    public BottomTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist among the inflated children; the fields stay null until this runs,
        // so nothing else in the class can be used before inflation completes.
        themeTab = (LinearLayout) findViewById(R.id.ll_theme);
        wallpaperTab = (LinearLayout) findViewById(R.id.ll_wallpaper);
        themeIcon = (ImageView) findViewById(R.id.iv_theme);
        wallpaperIcon = (ImageView) findViewById(R.id.iv_wallpaper);
        themeLabel = (TextView) findViewById(R.id.tv_theme);
        wallpaperLabel = (TextView) findViewById(R.id.tv_wallpaper);

        themeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything is deselected first so only one tab shows as selected. The listener
                // is called without a check, so setBottomTabLayout must have supplied it before
                // any click.
                themeIcon.setSelected(false);
                wallpaperIcon.setSelected(false);
                themeLabel.setSelected(false);
                wallpaperLabel.setSelected(false);
                themeIcon.setSelected(true);
                themeLabel.setSelected(true);
                tabListener.onTabSelected(0);
            }
        });

        wallpaperTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                themeIcon.setSelected(false);
                wallpaperIcon.setSelected(false);
                themeLabel.setSelected(false);
                wallpaperLabel.setSelected(false);
                wallpaperIcon.setSelected(true);
                wallpaperLabel.setSelected(true);
                tabListener.onTabSelected(1);
            }
        });
    }

    /**
     * 设置底tab
     */
    public void setBottomTabLayout(TabSelectListener tabListener) {
        // Stores the listener and puts the bar into its default state with theme selected, calling
        // onTabSelected(0) before returning so the caller shows the first page without waiting for
        // a tap.
        this.tabListener = tabListener;
        themeIcon.setSelected(false);
        wallpaperIcon.setSelected(false);
        themeLabel.setSelected(false);
        wallpaperLabel.setSelected(false);
        themeIcon.setSelected(true);
        themeLabel.setSelected(true);
        tabListener.onTabSelected(0);
    }

    TabSelectListener tabListener;

    LinearLayout themeTab, wallpaperTab;
    ImageView themeIcon, wallpaperIcon;
    TextView wallpaperLabel, themeLabel;
}
