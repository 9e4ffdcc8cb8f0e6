package com.free.launcher3d;

import android.app.Activity;
import android.os.Bundle;

import com.free.launcher3d.dialog.GridEditDialog;
import com.free.launcher3d.dialog.PrimaryGridEditDialog;

/**
 * Shows a grid-edit dialog chosen by which extra is present; only presence counts. If both extras
 * are set, the workspace dialog wins; if neither, nothing shows.
 */
public class TranslationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("WorkSpaceGridEditDialog")) {
            PrimaryGridEditDialog dialog = new PrimaryGridEditDialog(this, getString(R.string.launcher_setting_workspace_grid));
            dialog.show();
        } else if (getIntent().hasExtra("DrawerGridEditDialog")) {
            GridEditDialog dialog = new GridEditDialog(this, getString(R.string.launcher_setting_drawer_grid));
            dialog.show();
        }
    }
}
