/*
 * Shows the guide layout as a full-screen dialog that cannot be cancelled. Its go button dismisses
 * it, and when LauncherPrefs reports guide 1 as still needed, it also opens UserGuideDalog on the
 * running Launcher and records guide 1 as shown.
 */
package com.free.launcher3d;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GuideDalog extends Dialog {

    ImageView goButton;

    public GuideDalog(Context context) {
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
        goButton = (ImageView) findViewById(R.id.btn_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // UserGuideDalog is built on Launcher.getInstance(), so it relies on the launcher
                // activity existing when this button is tapped.
                if (LauncherPrefs.isGuide1Needed()) {
                    UserGuideDalog dalog = new UserGuideDalog(Launcher.getInstance());
                    dalog.show();
                    LauncherPrefs.setGuide1Shown();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here as well, so the go button is the only way to close the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
