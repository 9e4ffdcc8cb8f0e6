/*
 * Dialog for changing the app drawer's grid size. onCreate shows the title passed to the
 * constructor, fills the row and column fields from LayoutMetrics' current drawer counts and sets
 * up both buttons. OK checks the input in order: empty field, zero value, then unchanged size.
 * Each failed check shows a toast and returns with the dialog still open. Input that passes is
 * saved through LauncherPrefs and the Launcher is restarted; Cancel just closes the dialog.
 */
package com.free.launcher3d.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.R;

public class GridEditDialog extends Dialog {
    EditText rowEdit;
    EditText colEdit;
    Button okButton;
    Button cancelButton;
    Context context;
    TextView titleView;
    String title;

    public GridEditDialog(Context context, String title) {
        super(context, R.style.Theme_AppCompat_Light_Dialog);
        this.context = context;
        // Kept until onCreate, where it becomes the title view's text.
        this.title = title;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.grid_edit_dialog_layout);
        titleView = this.findViewById(R.id.tv_title);
        titleView.setText(title);
        rowEdit = this.findViewById(R.id.edt_row);
        colEdit = this.findViewById(R.id.edt_col);
        // The fields start at the live counts, which the unchanged-size check later compares
        // against.
        rowEdit.setText(String.valueOf(LayoutMetrics.drawerRowCount));
        colEdit.setText(String.valueOf(LayoutMetrics.drawerColumnCount));
        cancelButton = this.findViewById(R.id.btn_cancel);
        okButton = this.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a running Launcher there is nothing to restart and no context for a
                // toast, so the dialog closes and nothing is saved.
                if (Launcher.getInstance() == null) {
                    dismiss();
                    return;
                }
                String row = rowEdit.getText().toString();
                String col = colEdit.getText().toString();
                // An empty field shows the same message as a zero value below.
                if (TextUtils.isEmpty(row) || TextUtils.isEmpty(col)) {
                    // The toast is posted to the Launcher's UI thread and uses the Launcher as its
                    // context.
                    Launcher.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(R.string.launcher_setting_grid_dialog_col_rol_zero), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // The row field gives y and the column field gives x. setDrawerGridSize takes rows first.
                int y = Integer.parseInt(row);
                int x = Integer.parseInt(col);
                // A zero in either field rejects the whole entry; for example 5 rows by 0 columns
                // is refused and nothing is saved.
                if (y == 0 || x == 0) {
                    Launcher.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(R.string.launcher_setting_grid_dialog_col_rol_zero), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Entering the current size shows its own message and returns before anything is
                // saved or restarted. For example, 5 and 4 are rejected when the drawer already
                // has 5 rows and 4 columns.
                if (y == LayoutMetrics.drawerRowCount && x == LayoutMetrics.drawerColumnCount) {
                    Launcher.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(R.string.launcher_setting_grid_dialog_col_rol_equal), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Saved before restartLauncher(). The dialog closes only after both.
                LauncherPrefs.setDrawerGridSize(y, x);
                Launcher.getInstance().restartLauncher();
                dismiss();
            }
        });
        // Cancel closes without reading or saving the fields.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
