/*
 * Holds one cloud value under the field name all.
 */
package com.free.launcher3d.bean;

public class OpenWeatherCloudsBean {
    public double all;
}
