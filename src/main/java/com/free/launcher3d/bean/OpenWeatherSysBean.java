/*
 * Holds system details for a result: type, id, message, country, and two time values.
 */
package com.free.launcher3d.bean;

public class OpenWeatherSysBean {
    public int type;
    public int id;
    public float message;
    public String country;
    public double sumrise;
    public double sunset;
}
