package com.free.launcher.iwidget;

/**
 * The side that holds a plugin view. A plugin reports to its host through event, with the event
 * name first, for example "openClock" or "openWeather".
 */
public interface IHost {
    void event(Object... args);
}
