/*
 * Adds icon rendering options to the shared config: filter and sketch color strings, 0/1 switches
 * for the filter, sketch, border and background filter, a title text color string, and an icon
 * mask scale. It only stores values; nothing here parses the color strings or checks that the
 * switches are 0 or 1.
 */
package com.free.launcher3d.bean;

public class IconConfigBean extends CommonConfigBean {
    //图标滤镜颜色处理
    private String fiterColors;
    //是否处理 0否 1是
    private int enableIconFiter;
    //图标素描滤镜
    private String fiterSketchColors;
    //是否处理 0否 1是
    private int enableIconSketch;
    //UI3d 图标是否使用边框
    private int enableIconBorder;
    //UI3d 桌面图标背景处理
    private int enableIconBgFiter;
    //桌面图标标题颜色值
    private String textColors;
    //UI3d 桌面图标缩放
    private float scaleIconMask;

    /**
     * Only calls super, so the int switches start at 0, the strings at null and scaleIconMask at
     * 0.
     */
    public IconConfigBean() {
        super();
    }

    /**
     * Raw color string, returned exactly as it was set.
     */
    public String getFiterColors() {
        return fiterColors;
    }

    public void setFiterColors(String fiterColors) {
        this.fiterColors = fiterColors;
    }

    public int getEnableIconFiter() {
        return enableIconFiter;
    }

    public void setEnableIconFiter(int enableIconFiter) {
        this.enableIconFiter = enableIconFiter;
    }

    public String getFiterSketchColors() {
        return fiterSketchColors;
    }

    public void setFiterSketchColors(String fiterSketchColors) {
        this.fiterSketchColors = fiterSketchColors;
    }

    public int getEnableIconSketch() {
        return enableIconSketch;
    }

    public void setEnableIconSketch(int enableIconSketch) {
        this.enableIconSketch = enableIconSketch;
    }

    public int getEnableIconBorder() {
        return enableIconBorder;
    }

    public void setEnableIconBorder(int enableIconBorder) {
        this.enableIconBorder = enableIconBorder;
    }

    /**
     * Stays 0 until set; nothing here replaces 0 with a default of 1.
     */
    public float getScaleIconMask() {
        return scaleIconMask;
    }

    public void setScaleIconMask(float scaleIconMask) {
        this.scaleIconMask = scaleIconMask;
    }

    /**
     * Returned as stored; no color parsing happens in this class.
     */
    public String getTextColors() {
        return textColors;
    }

    public void setTextColors(String textColors) {
        this.textColors = textColors;
    }

    public int getEnableIconBgFiter() {
        return enableIconBgFiter;
    }

    public void setEnableIconBgFiter(int enableIconBgFiter) {
        this.enableIconBgFiter = enableIconBgFiter;
    }
}
