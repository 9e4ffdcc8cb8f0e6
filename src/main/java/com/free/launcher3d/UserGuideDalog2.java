/*
 * Shows a full-screen tutorial overlay over the launcher that cannot be cancelled, with two hint
 * panels, two animated finger icons and a button that closes it. onCreate inflates the layout,
 * stores the views in fields and hides the second hint and second finger. It then calls
 * layoutGuide, which positions each view by margins computed from the libGDX screen size and
 * starts looping rise-and-fade animations on both fingers. Dismissing stops those animations, and
 * the back key is swallowed so the button is the only exit.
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
public class UserGuideDalog2 extends Dialog {

	TextView guideText1 ;
	LinearLayout guideLayout1 ;
	TextView guideText2 ;
	LinearLayout guideLayout2 ;
	ImageView finger1 ;
	ImageView finger2 ;
	TextView nextButton ;
	int step = 0;

	public final int guideMode;

	public UserGuideDalog2(Context context) {
		super(context, R.style.user_guide_dialog);
		guideMode = 0;
		// Together with the back-key override below, these settings make the next button the only
		// way out.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Converts dp to pixels with the launcher's display density, rounding by adding 0.5 before
	 * truncation; 45 dp at density 3.0 gives 135.5, truncated to 135.
	 */
	private int dpToPx(float dp){
		DisplayMetrics displayMetrics = Launcher.getInstance().getResources().getDisplayMetrics(); 
		int px = (int)(dp * displayMetrics.density + 0.5f);
		return px ;
	}

	/**
	 * Needs the view fields set in onCreate, and the casts assume each view's parent is a
	 * FrameLayout, throwing ClassCastException otherwise. Margins are fractions of the libGDX
	 * surface: on 1080 x 1920 the first hint sits at left 162, top 1190, and the button at left
	 * 810, top 1497.
	 */
	public void layoutGuide(){
		step = 0;

		LayoutParams guide_layout_params_01 = (LayoutParams)guideLayout1.getLayoutParams();
		guide_layout_params_01.leftMargin = (int)((float)Gdx.graphics.getWidth()*0.15f) ;
		guide_layout_params_01.topMargin = (int)((float)Gdx.graphics.getHeight()*0.62f);
		guideLayout1.setLayoutParams(guide_layout_params_01);
		guideText1.setText(Launcher.getInstance().getResources().getString(R.string.launcher_guide_msg_04));

		LayoutParams guide_layout_params_02 = (LayoutParams)guideLayout2.getLayoutParams();
		guide_layout_params_02.leftMargin = (int)((float)Gdx.graphics.getWidth()*0.15f) ;
		// Anchors the second hint 45 dp above the bottom edge, less the launcher's extra bottom
		// space. The second finger below uses the same offset so it lines up with this hint.
		guide_layout_params_02.topMargin = (int)((float)Gdx.graphics.getHeight()-LayoutMetrics.extraBottomSpace-dpToPx(45)) ;
		guideLayout2.setLayoutParams(guide_layout_params_02);
		guideText2.setText(Launcher.getInstance().getResources().getString(R.string.launcher_guide_msg_05));

		LayoutParams finger_layout_params_02 = (LayoutParams)finger2.getLayoutParams();
		finger_layout_params_02.leftMargin = (int)((float)Gdx.graphics.getWidth()*0.15f) ;
		finger_layout_params_02.topMargin = (int)((float)Gdx.graphics.getHeight()-LayoutMetrics.extraBottomSpace-dpToPx(45)) ;
		finger2.setLayoutParams(finger_layout_params_02);

		LayoutParams button_layout_params = (LayoutParams)nextButton.getLayoutParams();
		button_layout_params.leftMargin = (int)((float)Gdx.graphics.getWidth()*0.75f) ;
		button_layout_params.topMargin = (int)((float)Gdx.graphics.getHeight()*0.78f);
		nextButton.setLayoutParams(button_layout_params) ;
		nextButton.setText(Launcher.getInstance().getResources().getString(R.string.launcher_guide_msg_06));

		// Moves the finger up by its own height while fading it from opaque to transparent. The
		// true flag makes both parts share one interpolator, and each 450 ms run restarts from the
		// start position.
		AnimationSet tAniSet01 = new AnimationSet(true);  
		TranslateAnimation translateAnimation01 = new TranslateAnimation(  
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,  
				Animation.RELATIVE_TO_SELF, -1.0f);  
		AlphaAnimation alphaAnimation01 = new AlphaAnimation(1, 0);  
		tAniSet01.addAnimation(translateAnimation01);  
		tAniSet01.addAnimation(alphaAnimation01);  

		tAniSet01.setDuration(450); 
		tAniSet01.setRepeatMode(Animation.RESTART);
		tAniSet01.setRepeatCount(Animation.INFINITE);
		tAniSet01.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// If the set ever ends, it is reset and started again with the same listener, so the
			// finger keeps looping.
			@Override
			public void onAnimationEnd(Animation animation) {
				animation.reset() ;
				animation.setAnimationListener(this) ;
				animation.start() ;
			}
		}) ;
		finger1.startAnimation(tAniSet01);
		
		// Builds the same looping rise-and-fade for the second finger as a separate set, so each
		// view has its own animation state.
		AnimationSet tAniSet02 = new AnimationSet(true);  
		TranslateAnimation translateAnimation02 = new TranslateAnimation(  
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,  
				Animation.RELATIVE_TO_SELF, -1.0f);  
		AlphaAnimation alphaAnimation02 = new AlphaAnimation(1, 0);  
		tAniSet02.addAnimation(translateAnimation02);  
		tAniSet02.addAnimation(alphaAnimation02);  
		
		tAniSet02.setDuration(450); 
		tAniSet02.setRepeatMode(Animation.RESTART);
		tAniSet02.setRepeatCount(Animation.INFINITE);
		tAniSet02.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.reset() ;
				animation.setAnimationListener(this) ;
				animation.start() ;
			}
		}) ;
		finger2.startAnimation(tAniSet02);
	} 

	@Override
	public void dismiss() {
		// Animations are cleared after the window is dismissed, so the finger views stop running
		// their infinite sets.
		super.dismiss();
		finger1.clearAnimation() ;
		finger2.clearAnimation() ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide_dialog2);

		// Stretches the window over the whole screen so that margins computed from the screen size
		// match window coordinates.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

		guideLayout1 = (LinearLayout)findViewById(R.id.ll_guide_01) ;
		guideText1 = (TextView)findViewById(R.id.tv_guide_01);
		guideLayout2 = (LinearLayout)findViewById(R.id.ll_guide_02) ;
		guideText2 = (TextView)findViewById(R.id.tv_guide_02);

		// The second hint and finger start hidden, but layoutGuide still positions them, so
		// showing them later needs no extra layout.
		guideText2.setVisibility(View.GONE);
		guideLayout2.setVisibility(View.GONE);

		finger1 = (ImageView)findViewById(R.id.iv_finger_01);
		finger2 = (ImageView)findViewById(R.id.iv_finger_02);

		finger2.setVisibility(View.GONE);

		nextButton = (TextView)findViewById(R.id.tv_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss() ;
			}
		}) ;

		// Runs last because it reads every view field looked up above.
		layoutGuide();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the tutorial cannot be closed except through the next button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true ;
		}
		return super.onKeyDown(keyCode, event);
	}
}
