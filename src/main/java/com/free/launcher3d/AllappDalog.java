/*
 * Shows the guide layout as a full-screen dialog that only its go button can close; that button
 * dismisses it, while touches outside and the back key are ignored.
 */
package com.free.launcher3d;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AllappDalog extends Dialog {

    TextView goButton;

    public AllappDalog(Context context) {
        // The guide_dialog theme is applied here, and cancelling on back or on an outside touch is
        // switched off, so only dismiss() closes the dialog.
        super(context, R.style.guide_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        goButton = (TextView) findViewById(R.id.btn_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back here, on top of setCancelable(false), keeps the key away from the default
        // Dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
