/*
 * Dialog that sets the hidden-apps password. The user types it twice, and OK accepts only
 * non-empty, equal entries. An accepted password is stored with LauncherPrefs.setHidePassword, the
 * dialog closes and the drawer overlay opens. Any other input shows an error toast and leaves the
 * dialog open.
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

public class HideAppInputPswdDialog extends Dialog {
    Button okButton;
    EditText passwordEdit;
    EditText confirmEdit;

    public HideAppInputPswdDialog(Context context) {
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
        setContentView(R.layout.hide_apps_input_pswd_dialog_layout);
        okButton = (Button)findViewById(R.id.btn_ok);
        passwordEdit = (EditText)findViewById(R.id.edt_pswd);
        confirmEdit = (EditText)findViewById(R.id.edt_pswd2);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEdit.getText().toString();
                String password2 = confirmEdit.getText().toString();
                // Entries are compared exactly, so "1234" and "1243" fail, and either field left
                // empty fails as well.
                if(TextUtils.isEmpty(password) || TextUtils.isEmpty(password2) || !password.equals(password2)){
                    Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getString(R.string.setting_apk_hide_input_pswd_error), Toast.LENGTH_SHORT ).show();
                }else{
                    // Stored before dismissing, so the overlay opened next already runs under the
                    // new password.
                    LauncherPrefs.setHidePassword(password);
                    dismiss();
                    Launcher.getInstance().getWorkspace().openDrawerOverlay();
                }
            }
        });
    }
}
