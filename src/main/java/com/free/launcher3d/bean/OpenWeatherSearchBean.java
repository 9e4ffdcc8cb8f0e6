/*
 * Search result wrapper holding a list of weather results plus message, count and cod.
 */
package com.free.launcher3d.bean;

import java.util.List;

public class OpenWeatherSearchBean {
    public List<OpenWeatherBean> list;
    public String message;
    public int count;
    public double cod;
}
