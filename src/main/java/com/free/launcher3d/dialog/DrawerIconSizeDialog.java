/*
 * Bottom-anchored sheet that edits five drawer layout values through one BubbleSeekBar. Tapping
 * one of five tab rows calls selectTab, which highlights that tab's image, stores selectedIndex
 * and loads the saved value, times 100, into the bar. Each progress change then calls
 * applyIconSize with selectedIndex. That method divides by 100, writes the value to LayoutMetrics
 * and LauncherPrefs, recomputes the layout for the current Gdx screen size and invalidates the
 * drawer. selectedIndex is the only state shared by the two methods, and the tab images must exist
 * before selectTab runs.
 */
package com.free.launcher3d.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.badlogic.gdx.Gdx;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.R;
import com.free.launcher3d.bubbleseekbar.BubbleSeekBar;

public class DrawerIconSizeDialog extends Dialog {
    LinearLayout iconSizeLayout;
    LinearLayout iconPaddingVLayout;
    LinearLayout iconPaddingHLayout;
    LinearLayout fontTopLayout;
    LinearLayout fontSizeLayout;
    ImageView iconSizeImage;
    ImageView iconPaddingVImage;
    ImageView iconPaddingHImage;
    ImageView fontTopImage;
    ImageView fontSizeImage;
    View navigationBar;
    BubbleSeekBar sizeSeekBar;
    /**
     * Index 0–4 of the active tab, read by the seek bar listener to choose which value changes. It
     * starts at 0, the same tab onCreate selects.
     */
    private int selectedIndex = 0;

    public DrawerIconSizeDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
        Window window = getWindow();
        // Zero decor padding plus MATCH_PARENT width lets the sheet span the full screen width.
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        // With dimAmount at 0 the launcher behind stays undimmed, so each change can be seen while
        // dragging.
        attributes.dimAmount = 0.0f;
        window.setAttributes(attributes);
    }

    public void selectTab(int index) {
        selectedIndex = index;
        // Clearing all five first keeps at most one image selected. An index outside 0–4 is still
        // stored but leaves every image unselected and the bar unchanged.
        iconSizeImage.setSelected(false);
        iconPaddingVImage.setSelected(false);
        iconPaddingHImage.setSelected(false);
        fontTopImage.setSelected(false);
        fontSizeImage.setSelected(false);
        // Each case reads the preference that the same case in applyIconSize writes, so the bar
        // opens at the saved value. For example, a stored scale of 1.2 shows as 120.
        switch (index) {
            case 0:
                iconSizeImage.setSelected(true);
                sizeSeekBar.setProgress(LauncherPrefs.getDrawerIconScale()*100);
                break;
            case 1:
                iconPaddingVImage.setSelected(true);
                sizeSeekBar.setProgress(LauncherPrefs.getDrawerHPadding() * 100);
                break;
            case 2:
                iconPaddingHImage.setSelected(true);
                sizeSeekBar.setProgress(LauncherPrefs.getDrawerVPadding() * 100);
                break;
            case 3:
                fontTopImage.setSelected(true);
                sizeSeekBar.setProgress(LauncherPrefs.getDrawerTextPadding() * 100);
                break;
            case 4:
                fontSizeImage.setSelected(true);
                sizeSeekBar.setProgress(LauncherPrefs.getDrawerTextScale() * 100);
                break;
        }
    }

    /**
     * Converts percent back to a fraction, e.g. 150 becomes 1.5f. It updates LayoutMetrics, saves
     * to LauncherPrefs, recomputes layout for the current screen size and refreshes the drawer. Any
     * other index does nothing.
     */
    public void applyIconSize(int index, int value) {
        switch (index) {
            case 0:
                // The field is set before computeLayout so the new layout uses it, and
                // invalidateDrawer comes last so the drawer redraws with the result. Because
                // progress is an int, values move in steps of 0.01.
                LayoutMetrics.drawerIconScale = (value) / 100.0f;
                LauncherPrefs.setDrawerIconScale(LayoutMetrics.drawerIconScale);
                // Gdx.graphics supplies the current render surface size, so the layout is rebuilt
                // for the present screen, not a cached one.
                LayoutMetrics.computeLayout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                Launcher.getInstance().getWorkspace().invalidateDrawer();
                break;
            case 1:
                LayoutMetrics.drawerHorizontalPadding = (value) / 100.0f;
                LauncherPrefs.setDrawerHPadding(LayoutMetrics.drawerHorizontalPadding);
                LayoutMetrics.computeLayout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                Launcher.getInstance().getWorkspace().invalidateDrawer();
                break;
            case 2:
                LayoutMetrics.drawerVerticalPadding = (value) / 100.0f;
                LauncherPrefs.setDrawerVPadding(LayoutMetrics.drawerVerticalPadding);
                LayoutMetrics.computeLayout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                Launcher.getInstance().getWorkspace().invalidateDrawer();
                break;
            case 3:
                LayoutMetrics.drawerTextPadding = (value) / 100.0f;
                LauncherPrefs.setDrawerTextPadding(LayoutMetrics.drawerTextPadding);
                LayoutMetrics.computeLayout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                Launcher.getInstance().getWorkspace().invalidateDrawer();
                break;
            case 4:
                LayoutMetrics.drawerTextScale = (value) / 100.0f;
                LauncherPrefs.setDrawerTextScale(LayoutMetrics.drawerTextScale);
                LayoutMetrics.computeLayout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                Launcher.getInstance().getWorkspace().invalidateDrawer();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer_icon_size_dialog_layout);
        navigationBar = findViewById(R.id.mNavigationbar);
        sizeSeekBar = (BubbleSeekBar) findViewById(R.id.mBubbleSeekBar);
        // If the layout has no seek bar, setup stops here: no tab listeners, no images and no
        // initial selection.
        if(sizeSeekBar == null) return;
        // When LayoutMetrics reserves bottom space, the spacer view takes that height so the
        // controls sit above it. The cast truncates, so 47.8 becomes 47 px.
        if (LayoutMetrics.extraBottomSpace > 0) {
            ViewGroup.LayoutParams layoutParams = navigationBar.getLayoutParams();
            // A view with no layout params yet gets new ones so its height can be set.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.height = (int) LayoutMetrics.extraBottomSpace;
            navigationBar.setLayoutParams(layoutParams);
        }
        iconSizeLayout = (LinearLayout) findViewById(R.id.ll_edit_icon_size);
        iconPaddingVLayout = (LinearLayout) findViewById(R.id.ll_edit_icon_padding_v);
        iconPaddingHLayout = (LinearLayout) findViewById(R.id.ll_edit_icon_padding_h);
        fontTopLayout = (LinearLayout) findViewById(R.id.ll_edit_font_top);
        fontSizeLayout = (LinearLayout) findViewById(R.id.ll_edit_font_size);
        iconSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        iconPaddingVLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        iconPaddingHLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });
        fontTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
            }
        });
        fontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(4);
            }
        });
        // selectTab changes these images, so they must be found before the selectTab(0) call
        // below.
        iconSizeImage = (ImageView)findViewById(R.id.iv_edit_icon_size);
        iconPaddingVImage = (ImageView)findViewById(R.id.iv_edit_icon_padding_v);
        iconPaddingHImage = (ImageView)findViewById(R.id.iv_edit_icon_padding_h);
        fontTopImage = (ImageView) findViewById(R.id.iv_edit_font_top);
        fontSizeImage = (ImageView) findViewById(R.id.iv_edit_font_size);

        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // Fires on every change, including during a drag, so each step is saved and relaid
                // out at once.
                applyIconSize(selectedIndex, progress);
            }

            @Override
            public void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }
        });

        // Opens on the icon-scale tab and loads its saved value into the bar.
        selectTab(0);
    }

}
