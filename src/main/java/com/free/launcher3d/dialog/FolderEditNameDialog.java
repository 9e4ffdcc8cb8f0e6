/*
 * Rename dialog for either a folder or an app icon. The caller sets a target with setFolder or
 * setItem before the user presses OK. OK applies non-empty text to the folder if one is set,
 * otherwise to the item. It then clears both targets and dismisses. Cancel only dismisses and
 * keeps the targets.
 */
package com.free.launcher3d.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.free.launcher3d.R;
import com.free.launcher3d.workspace.AppIconWidget;
import com.free.launcher3d.workspace.FolderIcon;

public class FolderEditNameDialog extends Dialog {
    EditText nameEdit;
    Button cancelButton;
    Button okButton;
    FolderIcon folder;
    AppIconWidget item;

    public FolderEditNameDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Light_Dialog);
    }

    public void setFolder(FolderIcon folder){
        this.folder = folder;
    }

    public void setItem(AppIconWidget item){
        this.item = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_rename_dialog_layout);
        nameEdit = (EditText)findViewById(R.id.edt_rename);
        cancelButton   = (Button)findViewById(R.id.btn_cancel);
        okButton       = (Button)findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text leaves the name unchanged, but the dialog still closes below.
                if(folder!=null && folder instanceof FolderIcon
                        && !TextUtils.isEmpty(nameEdit.getText().toString())) {
                    folder.setAppName(nameEdit.getText().toString());
                }
                else if(item != null && !TextUtils.isEmpty(nameEdit.getText().toString())){
                    item.setAppName(nameEdit.getText().toString());
                }
                // Both targets are cleared so a later OK, with no new setter call, renames
                // nothing.
                folder = null;
                item = null;
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
