package com.free.launcher3d.bean;

/**
 * The particle theme's config (particles/config.xml, JSON). style 0 is the touch particle style.
 */
public class ParticleConfigBean extends CommonConfigBean {
    protected int style;

    public int getStyle() {
        return style;
    }
}
