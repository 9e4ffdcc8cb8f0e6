/*
 * Global settings read by the ripple effect: grid cell size, automatic ripple frequency, height
 * attribute.
 */
package com.free.launcher3d.l;

public class RippleConfig {
    public static int gridMode = 1;// 1.25,2.17,3.10,4.35
    public static int rippleMode = 3;// 1.频繁,2.默认,3.很少,4.较频繁,0.关闭
    public static boolean useEnergy = true;// 自定义的a_energe属性
}
