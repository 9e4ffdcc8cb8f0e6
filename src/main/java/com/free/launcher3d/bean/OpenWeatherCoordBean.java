/*
 * Holds a longitude and latitude pair in degrees.
 */
package com.free.launcher3d.bean;

public class OpenWeatherCoordBean {
    public double lon;
    public double lat;
}
