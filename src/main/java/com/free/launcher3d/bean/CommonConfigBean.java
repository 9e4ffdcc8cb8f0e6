/*
 * Holds the settings shared by the clock, icon and wallpaper config beans: identity fields,
 * position, per-axis scale, original size, render flags, and the two clock face instances.
 * ClockConfigBean.parserFace fills the face fields; clear disposes them.
 */
package com.free.launcher3d.bean;

import com.free.launcher3d.clockview.face.BitmapFace;
import com.free.launcher3d.clockview.face.DelayedBitmapFace;

public class CommonConfigBean {
    protected String name;
    protected int code;
    protected int type;
    protected float z_size;
    public float x, y, z;
    /**
     * Scale on each axis defaults to 1, meaning no scaling.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float scaleZ = 1.0f;

    public float originWidth;
    public float originHeight;
    public float originThickness;

    /**
     * Render flag defaults: custom shader and cubemap on, depth test off, alpha test threshold
     * 0.05, and back-face culling on.
     */
    public boolean useCustShader = true;
    public boolean useCubemap = true;
    public boolean useDepthTest = false;
    public float alphaTest = 0.05f;

    public int scaleMode;

    /**
     * Null until parserFace builds them, and null again after clear.
     */
    public BitmapFace timeFaceInstance;
    public DelayedBitmapFace timeNormalFaceInstance;

    public boolean isCullBackFace = true;
    public boolean isEnableAccelerometer = false;

    /**
     * Disposes each face before dropping it, so a second call finds nulls and does nothing; the
     * faces must be parsed again before use.
     */
    public void clear() {
        if (timeFaceInstance != null) {
            timeFaceInstance.dispose();
        }

        timeFaceInstance = null;

        if (timeNormalFaceInstance != null) {
            timeNormalFaceInstance.dispose();
        }

        timeNormalFaceInstance = null;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public float getZ_size() {
        return z_size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setZ_size(float z_size) {
        this.z_size = z_size;
    }
}
