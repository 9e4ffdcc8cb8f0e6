/*
 * Bottom panel for tuning the workspace icons live. Five items, indices 0 to 4, stand for icon
 * scale, vertical padding, horizontal padding, text padding and text scale. Tapping one calls
 * selectItem, which highlights its icon, records selectedIndex and loads the stored value into the
 * seek bar as a percentage. Moving the seek bar calls applyValue with selectedIndex, which writes
 * the matching LayoutMetrics field, saves it, recomputes the layout and refreshes the workspace.
 * selectedIndex is the only state linking the item list to the seek bar, and the views it touches
 * exist only after onCreate has run.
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

public class IconSizeDialog extends Dialog {
    BubbleSeekBar seekBar;
    LinearLayout sizeLayout;
    LinearLayout paddingHLayout;
    LinearLayout paddingVLayout;
    LinearLayout fontTopLayout;
    LinearLayout fontSizeLayout;
    LinearLayout fontColorLayout;
    ImageView sizeIcon;
    ImageView paddingHIcon;
    ImageView paddingVIcon;
    ImageView fontTopIcon;
    ImageView fontSizeIcon;
    /**
     * Spacer at the bottom of the panel; onCreate sets its height to
     * LayoutMetrics.extraBottomSpace when that value is positive.
     */
    View navigationBar;

    /**
     * Item whose value the seek bar currently edits; starts at 0, icon scale, and is read on every
     * progress change.
     */
    private int selectedIndex = 0;


    public IconSizeDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
        Window window = getWindow();
        // Zero decor padding and MATCH_PARENT width let the panel span the full screen width, and
        // the gravity pins it to the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // A dim amount of 0 leaves the screen behind the panel at full brightness.
        lp.dimAmount = 0;
        window.setAttributes(lp);
    }

    /**
     * Needs the icons and seek bar found in onCreate. An index outside 0 to 4 clears every
     * highlight and leaves the seek bar unchanged, though selectedIndex still takes that index.
     */
    public void selectItem(int index) {
        // Set before setProgress, so if the seek bar reports the new progress, applyValue writes
        // it to the newly selected item rather than the previous one.
        this.selectedIndex = index;
        // All five icons are cleared first so at most one, the one matching the index, ends up
        // selected.
        sizeIcon.setSelected(false);
        paddingVIcon.setSelected(false);
        paddingHIcon.setSelected(false);
        fontTopIcon.setSelected(false);
        fontSizeIcon.setSelected(false);
        switch (index) {
            case 0:
                sizeIcon.setSelected(true);
                // Stored factors become percent for the seek bar: a saved scale of 0.85 shows as
                // 85.
                seekBar.setProgress(LauncherPrefs.getWorkspaceIconScale() * 100);
                break;
            case 1:
                paddingVIcon.setSelected(true);
                seekBar.setProgress(LauncherPrefs.getWorkspaceVPadding() * 100);
                break;
            case 2:
                paddingHIcon.setSelected(true);
                seekBar.setProgress(LauncherPrefs.getWorkspaceHPadding() * 100);
                break;
            case 3:
                fontTopIcon.setSelected(true);
                seekBar.setProgress(LauncherPrefs.getWorkspaceTextPadding() * 100);
                break;
            case 4:
                fontSizeIcon.setSelected(true);
                seekBar.setProgress(LauncherPrefs.getWorkspaceTextScale() * 100);
                break;

        }
    }

    // The seek bar works in percent; the stored values are scale factors.
    public void applyValue(int index, int value) {
        // Every case sets the live field, saves it, recomputes the layout for the current screen
        // size, and refreshes the workspace icons. Example: 85 becomes 0.85. An unknown index does
        // nothing.
        switch (index) {
            case 0:
                // Dividing by 100.0f keeps the fraction; integer division would turn 85 into 0.
                LayoutMetrics.workspaceIconScale = value / 100.0f;
                LauncherPrefs.setWorkspaceIconScale(LayoutMetrics.workspaceIconScale);
                LayoutMetrics.computeLayout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                Launcher.getInstance().getWorkspace().invalidateWorkspace();
                break;
            case 1:
                LayoutMetrics.workspaceVerticalPadding = value / 100.0f;
                LauncherPrefs.setWorkspaceVPadding(LayoutMetrics.workspaceVerticalPadding);
                LayoutMetrics.computeLayout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                Launcher.getInstance().getWorkspace().invalidateWorkspace();
                break;
            case 2:
                LayoutMetrics.workspaceHorizontalPadding = value / 100.0f;
                LauncherPrefs.setWorkspaceHPadding(LayoutMetrics.workspaceHorizontalPadding);
                LayoutMetrics.computeLayout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                Launcher.getInstance().getWorkspace().invalidateWorkspace();
                break;
            case 3:
                LayoutMetrics.workspaceTextPadding = value / 100.0f;
                LauncherPrefs.setWorkspaceTextPadding(LayoutMetrics.workspaceTextPadding);
                LayoutMetrics.computeLayout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                Launcher.getInstance().getWorkspace().invalidateWorkspace();
                break;
            case 4:
                LayoutMetrics.workspaceTextScale = value / 100.0f;
                LauncherPrefs.setWorkspaceTextScale(LayoutMetrics.workspaceTextScale);
                LayoutMetrics.computeLayout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                Launcher.getInstance().getWorkspace().invalidateWorkspace();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.icon_size_dialog_layout);
        seekBar = this.findViewById(R.id.mBubbleSeekBar);
        navigationBar = this.findViewById(R.id.mNavigationbar);
        // Only a positive extraBottomSpace resizes the spacer; otherwise it keeps the height set
        // in the layout file.
        if(LayoutMetrics.extraBottomSpace > 0) {
            ViewGroup.LayoutParams params = navigationBar.getLayoutParams();
            if(params == null) {
                // A view can have no layout params yet, so fresh MATCH_PARENT by WRAP_CONTENT
                // params are created before the height is set.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The cast drops the fraction, so 48.7 becomes a height of 48 pixels.
            params.height = (int) LayoutMetrics.extraBottomSpace;
            navigationBar.setLayoutParams(params);
        }

        sizeLayout = this.findViewById(R.id.ll_edit_icon_size);
        paddingVLayout = this.findViewById(R.id.ll_edit_icon_padding_v);
        paddingHLayout = this.findViewById(R.id.ll_edit_icon_padding_h);
        fontTopLayout = this.findViewById(R.id.ll_edit_font_top);
        fontSizeLayout = this.findViewById(R.id.ll_edit_font_size);
        fontColorLayout = this.findViewById(R.id.ll_edit_font_color);
        // Each row's click selects the item with the matching index; vertical padding is 1 and
        // horizontal padding is 2.
        sizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(0);
            }
        });
        paddingVLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(1);
            }
        });
        paddingHLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(2);
            }
        });
        fontTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(3);
            }
        });
        fontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(4);
            }
        });
        fontColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The icons must be found before the selectItem(0) call at the end of onCreate, which sets
        // their selected state.
        sizeIcon = this.findViewById(R.id.iv_edit_icon_size);
        paddingVIcon = this.findViewById(R.id.iv_edit_icon_padding_v);
        paddingHIcon = this.findViewById(R.id.iv_edit_icon_padding_h);
        fontTopIcon = this.findViewById(R.id.iv_edit_font_top);
        fontSizeIcon = this.findViewById(R.id.iv_edit_font_size);

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v) {
                // Applies on every reported change, so each step of a drag saves the value and
                // relays out the workspace, not just the final position.
                applyValue(selectedIndex, i);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }
        });

        // Opens with icon scale selected and the seek bar showing its stored percentage.
        selectItem(0);
    }


}
