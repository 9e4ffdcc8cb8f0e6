/*
 * One weather condition entry: an id, main group, description and icon code.
 */
package com.free.launcher3d.bean;

public class OpenWeatherDetailBean {
    public int id;
    public String main;
    public String description;
    public String icon;
}
