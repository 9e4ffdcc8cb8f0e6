/*
 * Holds the main weather readings, temperature, pressure, humidity and ground levels, as plain
 * public double fields.
 */
package com.free.launcher3d.bean;

public class OpenWeahterMainBean {
    public double temp;
    public double pressure;
    public double humidity;
    public double temp_min;
    public double temp_max;

    public double sea_level;
    public double grnd_level;
}
