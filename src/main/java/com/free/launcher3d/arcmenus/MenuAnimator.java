/*
 * Builds the menu's property animations. playOpen flies every button in from a point. playClose
 * enlarges and fades the chosen button while the others spin, shrink and fade. playCloseToPoint
 * flies all buttons back to a point. scaleUpChild and scaleDownChild grow or shrink one button
 * during selection. Each set runs 400 ms with all its parts together. Overshoot opening and
 * selection sets pass their target and settle back, while closing sets use Anticipate and pull
 * back before moving.
 */
package com.free.launcher3d.arcmenus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.List;

class MenuAnimator {
  /**
   * ObjectAnimator resolves each name to the View setter of the same property, such as
   * setRotation.
   */
  private static PropertyValuesHolder rotationHolder(float... values) {
    return PropertyValuesHolder.ofFloat("rotation", values);
  }

  private static PropertyValuesHolder translationXHolder(float... values) {
    return PropertyValuesHolder.ofFloat("translationX", values);
  }

  private static PropertyValuesHolder translationYHolder(float... values) {
    return PropertyValuesHolder.ofFloat("translationY", values);
  }

  private static PropertyValuesHolder alphaHolder(float... values) {
    return PropertyValuesHolder.ofFloat("alpha", values);
  }

  private static PropertyValuesHolder scaleXHolder(float... values) {
    return PropertyValuesHolder.ofFloat("scaleX", values);
  }

  private static PropertyValuesHolder scaleYHolder(float... values) {
    return PropertyValuesHolder.ofFloat("scaleY", values);
  }

  /**
   * It starts at 1.5, the size scaleUpChild leaves the chosen button at, grows to 4 and fades out.
   */
  private static Animator createScaleFadeOut(final View view) {
    final PropertyValuesHolder scaleXHolder = scaleXHolder(1.5f, 4f);
    final PropertyValuesHolder scaleYHolder = scaleYHolder(1.5f, 4f);
    final PropertyValuesHolder alphaHolder = alphaHolder(1f, 0f);

    return ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder, scaleYHolder, alphaHolder);
  }

  /**
   * Translation starts at the offset that moves the view's top-left corner onto the end point,
   * then returns to 0. The button appears to leave the point and land at its laid-out position.
   * The other properties are reset first so a reused view starts clean.
   */
  private static Animator createFlyIn(final View view, final Point endPoint) {
    final float deltaX = endPoint.x - view.getX();
    final float deltaY = endPoint.y - view.getY();

    view.setRotation(0);
    view.setAlpha(0);
    view.setScaleX(1);
    view.setScaleY(1);
    view.setTranslationX(deltaX);
    view.setTranslationY(deltaY);

    // 720 degrees is two full turns.
    final PropertyValuesHolder rotationHolder = rotationHolder(0, 720);
    final PropertyValuesHolder translationXHolder = translationXHolder(deltaX, 0);
    final PropertyValuesHolder translationYHolder = translationYHolder(deltaY, 0);
    final PropertyValuesHolder alphaHolder = alphaHolder(0, 1);

    return ObjectAnimator.ofPropertyValuesHolder(view,
        rotationHolder,
        translationXHolder,
        translationYHolder,
        alphaHolder);
  }

  /**
   * The set is returned so the caller can cancel it, and the listener reports when it starts and
   * ends.
   */
  static AnimatorSet playOpen(final ViewGroup view, final Point endPoint,
      AnimatorListenerAdapter animatorListener) {
    final List<Animator> animators = new ArrayList<Animator>();

    for (int i = 0, l = view.getChildCount(); i < l; i++) {
      final Animator flyInAnim = createFlyIn(view.getChildAt(i), endPoint);
      animators.add(flyInAnim);
    }

    final AnimatorSet set = new AnimatorSet();
    set.setDuration(400);
    set.setInterpolator(new OvershootInterpolator());

    set.playTogether(animators);

    set.addListener(animatorListener);
    set.start();
    return set;
  }

  /**
   * Only the button at index gets the scale fade-out; every other button spins down. The listener
   * lets the layout clear its idle flag and remove the buttons afterwards.
   */
  static void playClose(final ViewGroup view, int index,
      AnimatorListenerAdapter animatorListener) {
    final List<Animator> animators = new ArrayList<Animator>();
    for (int i = view.getChildCount() - 1; i >= 0; i--) {
      if (index == i) {
        final Animator scaleFadeOut = createScaleFadeOut(view.getChildAt(i));
        animators.add(scaleFadeOut);
      } else {
        final Animator spinFadeIn = createSpinFadeIn(view.getChildAt(i));
        animators.add(spinFadeIn);
      }
    }

    final AnimatorSet set = new AnimatorSet();
    set.setDuration(400);
    set.setInterpolator(new AnticipateInterpolator());
    set.playTogether(animators);
    set.addListener(animatorListener);
    set.start();
  }

  /**
   * Translation runs from 0 to the offset that puts each view's top-left corner on the point. The
   * listener added here only calls the base method.
   */
  static void playCloseToPoint(final ViewGroup view, final Point point) {
    final List<Animator> animators = new ArrayList<Animator>();

    for (int i = view.getChildCount() - 1; i >= 0; i--) {
      final Animator flyOut = createFlyOut(view.getChildAt(i), point);
      animators.add(flyOut);
    }

    final AnimatorSet set = new AnimatorSet();
    set.setDuration(400);
    set.setInterpolator(new AnticipateInterpolator());
    set.playTogether(animators);
    set.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
      }
    });
    set.start();
  }

  /**
   * It unwinds two turns while scaling to 0 and fading out. At the end, the translation is reset
   * so the view returns to its laid-out place, still invisible.
   */
  private static Animator createSpinFadeIn(final View view) {
    final PropertyValuesHolder rotationHolder = rotationHolder(720, 0);
    final PropertyValuesHolder scaleXHolder = scaleXHolder(1, 0);
    final PropertyValuesHolder scaleYHolder = scaleYHolder(1, 0);
    final PropertyValuesHolder alphaHolder = alphaHolder(1, 0);
    final Animator animator =
        ObjectAnimator.ofPropertyValuesHolder(view, rotationHolder, scaleXHolder, scaleYHolder,
            alphaHolder);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setTranslationX(0);
        view.setTranslationY(0);
      }
    });
    return animator;
  }

  /**
   * This is the reverse of the fly-in. The end listener clears the translation, leaving the view
   * at its laid-out place with alpha 0.
   */
  private static Animator createFlyOut(final View view, final Point endPoint) {
    final float deltaX = endPoint.x - view.getX();
    final float deltaY = endPoint.y - view.getY();

    final PropertyValuesHolder rotationHolder = rotationHolder(720, 0);
    final PropertyValuesHolder translationXHolder = translationXHolder(0, deltaX);
    final PropertyValuesHolder translationYHolder = translationYHolder(0, deltaY);
    final PropertyValuesHolder alphaHolder = alphaHolder(1, 0);

    final Animator animator = ObjectAnimator.ofPropertyValuesHolder(view,
        rotationHolder,
        translationXHolder,
        translationYHolder,
        alphaHolder);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setTranslationX(0);
        view.setTranslationY(0);
      }
    });
    return animator;
  }

  /**
   * It always starts from 1, regardless of the child's current scale. An index at or beyond the
   * child count is ignored.
   */
  @SuppressWarnings("Duplicates") static void scaleUpChild(final ViewGroup view,
      final int index) {
    if (view == null || index >= view.getChildCount()) {
      return;
    }
    final PropertyValuesHolder scaleXHolder = scaleXHolder(1f, 1.5f);
    final PropertyValuesHolder scaleYHolder = scaleYHolder(1f, 1.5f);
    final Animator scaleAnim =
        ObjectAnimator.ofPropertyValuesHolder(view.getChildAt(index), scaleXHolder, scaleYHolder);
    final AnimatorSet set = new AnimatorSet();
    set.setDuration(400);
    set.setInterpolator(new OvershootInterpolator());
    set.playTogether(scaleAnim);

    set.start();
  }

  /**
   * It always starts from 1.5, matching scaleUpChild's end value.
   */
  @SuppressWarnings("Duplicates") static void scaleDownChild(final ViewGroup view,
      final int index) {
    if (view == null || index >= view.getChildCount()) {
      return;
    }
    final PropertyValuesHolder scaleXHolder = scaleXHolder(1.5f, 1f);
    final PropertyValuesHolder scaleYHolder = scaleYHolder(1.5f, 1f);
    final Animator scaleAnim =
        ObjectAnimator.ofPropertyValuesHolder(view.getChildAt(index), scaleXHolder, scaleYHolder);
    final AnimatorSet set = new AnimatorSet();
    set.setDuration(400);
    set.setInterpolator(new OvershootInterpolator());
    set.playTogether(scaleAnim);

    set.start();
  }
}
