/*
 * Full-screen guide dialog that places hint blocks, a selection circle and a next button at fixed
 * fractions of the libGDX surface size. Pressing next dismisses it and, if LauncherPrefs reports
 * the second guide is needed, shows UserGuideDalog2 and records it as shown. Back and outside taps
 * do not close it.
 */
package com.free.launcher3d;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

public class UserGuideDalog extends Dialog {

    int guideStep = 0;

    TextView guideText1;
    LinearLayout guideLayout1;

    TextView guideText2;
    LinearLayout guideLayout2;

    ImageView selectCircle;

    TextView nextButton;


    /**
     * setCancelable and setCanceledOnTouchOutside, together with onKeyDown, block the usual ways
     * of closing it.
     */
    public UserGuideDalog(Context context) {
        super(context, R.style.user_guide_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public final int mode = 0;

    /**
     * Reads Gdx.graphics, so the libGDX app must be running, and writes margins into FrameLayout
     * params. Example on a 1080x1920 surface: block 1 at left 162, top 1248; next button at left
     * 810, top 1497.
     */
    public void positionGuideViews() {
        guideStep = 0;
        FrameLayout.LayoutParams lp;
        //guideLayout1
        lp = (FrameLayout.LayoutParams) guideLayout1.getLayoutParams();
        lp.leftMargin = (int) (Gdx.graphics.getWidth() * 0.15f);
        lp.topMargin = (int) (Gdx.graphics.getHeight() * 0.65f);
        guideLayout1.setLayoutParams(lp);
        guideText1.setText(Launcher.getInstance().getResources().getString(R.string.launcher_guide_msg_01));
        //guideLayout2
        lp = (FrameLayout.LayoutParams) guideLayout2.getLayoutParams();
        lp.leftMargin = (int) (Gdx.graphics.getWidth() * 0.35f);
        lp.topMargin = (int) (Gdx.graphics.getHeight() * 0.62f);
        guideLayout2.setLayoutParams(lp);
        guideText2.setText(Launcher.getInstance().getResources().getString(R.string.launcher_guide_msg_02));
        //selectCircle
        lp = (FrameLayout.LayoutParams) selectCircle.getLayoutParams();
        lp.width = (int) (Gdx.graphics.getWidth() * 0.25f);
        // Height is also taken from the width, keeping the circle square: a 1080-wide surface
        // gives 270x270.
        lp.height = (int) (Gdx.graphics.getWidth() * 0.25f);
        lp.leftMargin = (int) (Gdx.graphics.getWidth() * 0.25f);
        lp.topMargin = (int) (Gdx.graphics.getHeight() * 0.52f);
        selectCircle.setLayoutParams(lp);
        //nextButton
        lp = (FrameLayout.LayoutParams) nextButton.getLayoutParams();
        lp.leftMargin = (int) (Gdx.graphics.getWidth() * 0.75f);
        lp.topMargin = (int) (Gdx.graphics.getHeight() * 0.78f);
        nextButton.setLayoutParams(lp);
        nextButton.setText(Launcher.getInstance().getResources().getString(R.string.launcher_guide_msg_03));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide_dialog);
        // Full-screen window, so the fractional margins are measured against the whole display.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);

        guideLayout1 = (LinearLayout) findViewById(R.id.ll_guide_01);
        guideText1 = (TextView) findViewById(R.id.tv_guide_01);

        guideLayout2 = (LinearLayout) findViewById(R.id.ll_guide_02);
        guideText2 = (TextView) findViewById(R.id.tv_guide_02);
        guideLayout2.setVisibility(View.GONE);
        guideText2.setVisibility(View.GONE);

        selectCircle = (ImageView) findViewById(R.id.iv_select_circle);
        selectCircle.setVisibility(View.GONE);

        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // dismiss runs first so this dialog is gone before the second opens.
                if (LauncherPrefs.isGuide2Needed()) {
                    new UserGuideDalog2(Launcher.getInstance()).show();
                    LauncherPrefs.setGuide2Shown();
                }
            }
        });


        // Runs last because it needs every view found above.
        positionGuideViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so it neither cancels nor dismisses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
