/*
 * Holds the wind speed and wind direction in degrees.
 */
package com.free.launcher3d.bean;

public class OpenWeatherWindBean {
    public double speed;
    public double deg;//风方向
}
