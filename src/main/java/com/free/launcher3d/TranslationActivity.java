package com.free.launcher3d;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.free.launcher3d.dialog.GridEditDialog;
import com.free.launcher3d.dialog.PrimaryGridEditDialog;

/**
 * Shows a grid-edit dialog chosen by which extra is present; only presence counts. If both extras
 * are set, the workspace dialog wins; if neither, nothing shows. The activity has no view of its
 * own and closes with its dialog.
 */
public class TranslationActivity extends Activity {

    private final DialogInterface.OnDismissListener finishOnDismiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("WorkSpaceGridEditDialog")) {
            PrimaryGridEditDialog dialog = new PrimaryGridEditDialog(this, getString(R.string.launcher_setting_workspace_grid));
            dialog.setOnDismissListener(finishOnDismiss);
            dialog.show();
        } else if (getIntent().hasExtra("DrawerGridEditDialog")) {
            GridEditDialog dialog = new GridEditDialog(this, getString(R.string.launcher_setting_drawer_grid));
            dialog.setOnDismissListener(finishOnDismiss);
            dialog.show();
        }
    }
}
