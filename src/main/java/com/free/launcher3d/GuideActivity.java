/*
 * Shows the guide layout as a full activity that only its go button can close, by finishing it;
 * the back key is consumed and does nothing.
 */
package com.free.launcher3d;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

public class GuideActivity extends Activity {

    ImageView goButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        goButton = (ImageView) findViewById(R.id.btn_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows back, so the guide cannot be skipped that way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
