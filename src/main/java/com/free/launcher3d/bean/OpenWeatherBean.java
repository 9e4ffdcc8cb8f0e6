/*
 * Top-level weather result for one place: coordinates, a list of condition details, main readings,
 * clouds, wind, system info, and the place id and name, all as public fields.
 */
package com.free.launcher3d.bean;

import java.util.List;

public class OpenWeatherBean {
    public OpenWeatherCoordBean coord;
    public List<OpenWeatherDetailBean> weather;
    public String base;
    public OpenWeahterMainBean main;
    public OpenWeatherCloudsBean clouds;
    public OpenWeatherWindBean wind;
    public double dt;
    public double cod;
    public int visibility;

    public int id;
    public String name;
    public OpenWeatherSysBean sys;
}
