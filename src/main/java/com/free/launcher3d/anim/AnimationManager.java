/*
 * Reads and writes actor properties for the tween engine: getValues fills the array the engine
 * interpolates and returns how many slots it used, and setValues writes the interpolated values
 * back to the same properties. Both switch on the tween type, so a type must mean the same
 * properties in each.
 */
package com.free.launcher3d.anim;

import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.workspace.CellLayout;

/**
 * Tween accessor for scene2d actors (LauncherGlScreen.create registers it for Actor.class) and
 * the one TweenManager that LauncherGlScreen.render advances every frame. Tween types: 1 x and y,
 * 3 scaleX and scaleY, 5 alpha, 7 Z (CellLayout pages only), 9 y.
 */
public class AnimationManager implements TweenAccessor<Actor> {
    public static TweenManager tweenManager = new TweenManager();

    @Override
    public int getValues(Actor target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case 1:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            case 3:
                returnValues[0] = target.getScaleX();
                returnValues[1] = target.getScaleY();
                return 2;
            case 5:
                returnValues[0] = target.getColor().a;
                return 1;
            case 7:
                // Type 7 casts the target, so it works only on CellLayout actors; any other actor
                // throws ClassCastException.
                returnValues[0] = ((CellLayout) target).getZ();
                return 1;
            case 9:
                returnValues[0] = target.getY();
                return 1;
            default:
                // An unknown type reports 0 values and setValues ignores it, so such a tween
                // changes nothing.
                return 0;
        }
    }

    @Override
    public void setValues(Actor target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case 1:
                target.setPosition(newValues[0], newValues[1]);
                break;
            case 3:
                target.setScale(newValues[0], newValues[1]);
                break;
            case 5:
                // Writes alpha into the actor's own Color object, leaving its red, green and blue
                // as they are.
                target.getColor().a = newValues[0];
                break;
            case 7:
                ((CellLayout) target).setZ(newValues[0]);
                break;
            case 9:
                target.setY(newValues[0]);
                break;
        }
    }
}
