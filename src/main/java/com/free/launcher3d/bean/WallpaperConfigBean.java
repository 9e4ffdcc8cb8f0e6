/*
 * Adds wallpaper options to the shared config: a stretch ratio, 0/1 switches for accelerometer use
 * and touch rotation around Y, and a boolean ripple switch. The int switches start at 0 and
 * ripples start off.
 */
package com.free.launcher3d.bean;

public class WallpaperConfigBean extends CommonConfigBean {
    private float scaleEx; //伸缩比例
    private int enableAccelerometer; //是否使用加速感应
    private int enableTouchRotateY;
    private boolean enableRipples = false; //是否拥有水波纹效果

    /**
     * Only calls super; scaleEx starts at 0 until set.
     */
    public WallpaperConfigBean() {
        super();
    }

    public float getScaleEx() {
        return scaleEx;
    }

    public void setScaleEx(float scaleEx) {
        this.scaleEx = scaleEx;
    }

    public int getEnableAccelerometer() {
        return enableAccelerometer;
    }

    /**
     * Int switch, separate from the inherited boolean isEnableAccelerometer; setting one does not
     * change the other.
     */
    public void setEnableAccelerometer(int enableAccelerometer) {
        this.enableAccelerometer = enableAccelerometer;
    }

    public int getEnableTouchRotateY() {
        return enableTouchRotateY;
    }

    public void setEnableTouchRotateY(int enableTouchRotateY) {
        this.enableTouchRotateY = enableTouchRotateY;
    }

    /**
     * Defaults to false, so ripples stay off unless enabled.
     */
    public boolean isEnableRipples() {
        return enableRipples;
    }

    public void setEnableRipples(boolean enableRipples) {
        this.enableRipples = enableRipples;
    }
}
