package com.free.launcher3d.clockview;

/**
 * The time, date and weather a clock face shows, filled by Launcher.updateClockListeners. hour is
 * already in the user's 12 or 24 hour format, month runs 1..12 and dayOfWeek is Calendar's 1
 * (Sunday) to 7 (Saturday).
 */
public class ClockFace2 {
    public int hour;
    public int minute;
    public int second;
    public int year;
    public int month;
    public int day;
    public int dayOfWeek;
    public String weather;
    public String temperature;
}
