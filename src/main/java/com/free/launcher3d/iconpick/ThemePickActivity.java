package com.free.launcher3d.iconpick;

import android.support.v7.app.AppCompatActivity;

/**
 * Screen that hosts IconSpinner: the spinner records the icon pack picked in it here and reports
 * the change.
 */
public class ThemePickActivity extends AppCompatActivity {
    IconInfo selectedIcon;

    /**
     * Shows the picked pack's name as the title.
     */
    void onSelectionChanged() {
        setTitle(selectedIcon.getLabel());
    }
}
