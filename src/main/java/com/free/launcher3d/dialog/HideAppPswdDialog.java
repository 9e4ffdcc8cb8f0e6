/*
 * Asks for the hidden-apps password and checks it against the one in LauncherPrefs. On an exact
 * match it closes and opens the drawer overlay. Otherwise it shows an error toast and stays open.
 */
package com.free.launcher3d.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;

public class HideAppPswdDialog extends Dialog {
    Button okButton;
    EditText passwordEdit;

    public HideAppPswdDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Light_Dialog);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hide_apps_pswd_dialog_layout);

        okButton = (Button)findViewById(R.id.btn_ok);
        passwordEdit = (EditText)findViewById(R.id.edt_pswd);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEdit.getText().toString();
                String pwd = LauncherPrefs.getHidePassword();
                // If no password has been stored, every entry is rejected, so the overlay cannot
                // be opened from here until a password has been saved. The comparison is
                // case-sensitive.
                if(TextUtils.isEmpty(password) || TextUtils.isEmpty(pwd) || !password.equals(pwd)){
                    Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getString(R.string.setting_apk_hide_input_pswd_error), Toast.LENGTH_SHORT ).show();
                }else{
                    // Dismissed first so the overlay opens without the dialog on top of it.
                    dismiss();
                    Launcher.getInstance().getWorkspace().openDrawerOverlay();
                }
            }
        });
    }
}
