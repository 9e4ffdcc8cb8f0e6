/*
 * Shows a full-screen tutorial overlay that cannot be cancelled, with one hint panel, one animated
 * finger icon and a button that closes it. onCreate inflates the layout, stores the views in
 * fields and calls layoutGuide. That method positions the views against the right side of the
 * libGDX screen and starts a looping finger animation. Dismissing stops the animation, and the
 * back key is swallowed so the button is the only exit.
 */
package com.free.launcher3d;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

//Tutorial
public class UserGuideDalog3 extends Dialog {

	TextView guideText ;
	LinearLayout guideLayout ;
	ImageView finger ;
	TextView nextButton ;
	int step = 0;

	public final int guideMode;

	public UserGuideDalog3(Context context) {
		super(context, R.style.user_guide_dialog);
		guideMode = 0;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Rounds dp times display density to the nearest pixel; 235 dp at density 2.0 gives 470.5,
	 * truncated to 470.
	 */
	private int dpToPx(float dp){
		DisplayMetrics displayMetrics = Launcher.getInstance().getResources().getDisplayMetrics(); 
		int px = (int)(dp * displayMetrics.density + 0.5f);
		return px ;
	}

	/**
	 * Must run after onCreate's view lookups. The hint is placed 235 dp in from the right edge and
	 * the finger 25 dp in, both at 42% of the height; on 1080 x 1920 at density 2.0 that gives
	 * left 610 and 1030, top 806.
	 */
	public void layoutGuide(){
		step = 0;
		LayoutParams guide_layout_params_01 = (LayoutParams)guideLayout.getLayoutParams();
		guide_layout_params_01.leftMargin = Gdx.graphics.getWidth() - dpToPx(235) ;
		guide_layout_params_01.topMargin = (int)((float)Gdx.graphics.getHeight()*0.42f);
		guideLayout.setLayoutParams(guide_layout_params_01);
		guideText.setText(Launcher.getInstance().getResources().getString(R.string.launcher_guide_msg_07));

		// Places the button at 75% of the width and 58% of the height, which is 1113 on a surface
		// 1920 pixels tall.
		LayoutParams button_layout_params = (LayoutParams)nextButton.getLayoutParams();
		button_layout_params.leftMargin = (int)((float)Gdx.graphics.getWidth()*0.75f) ;
		button_layout_params.topMargin = (int)((float)Gdx.graphics.getHeight()*0.58f);
		nextButton.setLayoutParams(button_layout_params) ;
		nextButton.setText(Launcher.getInstance().getResources().getString(R.string.launcher_guide_msg_06));

		LayoutParams finger_layout_params_01 = (LayoutParams)finger.getLayoutParams();
		finger_layout_params_01.leftMargin = Gdx.graphics.getWidth() - dpToPx(25) ;
		finger_layout_params_01.topMargin = (int)((float)Gdx.graphics.getHeight()*0.42f);
		finger.setLayoutParams(finger_layout_params_01);
		
		AnimationSet tAniSet02 = new AnimationSet(true);  
		TranslateAnimation translateAnimation02 = new TranslateAnimation(  
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,  
				Animation.RELATIVE_TO_SELF, -1.0f);  
		AlphaAnimation alphaAnimation02 = new AlphaAnimation(1, 0);  
		tAniSet02.addAnimation(translateAnimation02);  
		tAniSet02.addAnimation(alphaAnimation02);  
		
		tAniSet02.setDuration(450); 
		// Reverse mode plays alternate runs backward, so the finger rises and fades out, then
		// sinks and fades back in, instead of jumping back to the start.
		tAniSet02.setRepeatMode(Animation.REVERSE);
		tAniSet02.setRepeatCount(Animation.INFINITE);
		tAniSet02.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Restarts the set with the same listener if it ever ends, which keeps the loop going.
			@Override
			public void onAnimationEnd(Animation animation) {
				animation.reset() ;
				animation.setAnimationListener(this) ;
				animation.start() ;
			}
		}) ;
		finger.startAnimation(tAniSet02);
	} 

	@Override
	public void dismiss() {
		super.dismiss();
		// Stops the infinite finger animation once the window is gone.
		finger.clearAnimation() ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide_dialog3);

		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

		guideLayout = (LinearLayout)findViewById(R.id.ll_guide_01) ;
		guideText = (TextView)findViewById(R.id.tv_guide_01);

		finger = (ImageView)findViewById(R.id.iv_finger_01);

		nextButton = (TextView)findViewById(R.id.tv_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss() ;
			}
		}) ;

		layoutGuide();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing back leaves the next button as the only way to close the tutorial.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true ;
		}
		return super.onKeyDown(keyCode, event);
	}
}
