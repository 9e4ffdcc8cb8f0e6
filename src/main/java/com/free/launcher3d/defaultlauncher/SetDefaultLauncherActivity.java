/*
 * Shows a full-screen prompt asking the user to choose a default home app. onStart waits 100 ms
 * and then slides the ll_go_now container up over 500 ms. Only when that slide ends are click
 * listeners attached to both buttons and the advantage view's one-second bob started. A click
 * calls DefaultLauncherResolver.startResolver. onPause finishes the activity, and onDestroy
 * recycles the decoded picture.
 */
package com.free.launcher3d.defaultlauncher;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.free.launcher3d.R;
import com.selnotix.setdefault.DefaultLauncherResolver;

public class SetDefaultLauncherActivity extends Activity implements View.OnClickListener {
    private View goNowButton;
    private View llGoNowButton;
    private ImageView image;
    private Bitmap bitmap;
    private View advantageView;
    /**
     * Built in onCreate but started only from the end of the entrance slide. No repeat count is
     * set, so the bob plays once.
     */
    private ValueAnimator translateAnimator;

    private void startEntranceAnimation() {
        // Converts 175 dp to pixels; for example, density 2.0 gives 350 px, and that is how far
        // the container rises.
        final int height = (int) (175 * getResources().getDisplayMetrics().density);
        Log.d("xxxx", "go_nowheight" + height);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) valueAnimator.getAnimatedValue();
                // The value is negative so the view moves up. At f = 0.5 with height 350 it sits
                // at -175 px, and it stays at -height once the animation ends.
                float c = -(f * height);
                llGoNowButton.setTranslationY(c);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are attached only here, so taps made during the slide do nothing.
                goNowButton.setOnClickListener(SetDefaultLauncherActivity.this);
                llGoNowButton.setOnClickListener(SetDefaultLauncherActivity.this);
                translateAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

    @Override
    public void onClick(View v) {
        // Both ids lead to the same action. Clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.go_now:
            case R.id.ll_go_now:
                DefaultLauncherResolver.startResolver(getApplicationContext());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.setdefault_activity_layout);
        goNowButton = findViewById(R.id.go_now);
        llGoNowButton = findViewById(R.id.ll_go_now);
        advantageView = findViewById(R.id.abc_advantage);
        image = (ImageView) findViewById(R.id.set_default_image);
        // Kept in a field so that onDestroy can recycle it.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.set_default_activity_image);
        image.setImageBitmap(bitmap);
        // Three keyframes, -8 dp, +8 dp and 0, are spread over 1000 ms with linear timing. At
        // density 3 the view goes from -24 px to 24 px and back to 0. The name "translateY" is
        // only the key read back in the update listener, not a view property.
        translateAnimator = ValueAnimator.ofPropertyValuesHolder(new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("translateY", 8 * -getResources().getDisplayMetrics().density, 8 * getResources().getDisplayMetrics().density, 0f)});
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translateY = (Float) animation.getAnimatedValue("translateY");
                advantageView.setTranslationY(translateY);
            }
        });
        translateAnimator.setInterpolator(new LinearInterpolator());
        translateAnimator.setDuration(1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != bitmap) {
            bitmap.recycle();
            // Nulling the field makes any later call skip the recycle.
            bitmap = null;
            System.gc();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen closes as soon as anything covers it, including the resolver it launched
        // itself.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting through the view runs the animation on the UI thread after 100 ms. Every call to
        // onStart schedules another run.
        llGoNowButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEntranceAnimation();
            }
        }, 100);
    }
}
