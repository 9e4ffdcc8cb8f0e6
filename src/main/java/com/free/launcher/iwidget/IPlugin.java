package com.free.launcher.iwidget;

/**
 * A widget view shown by a host. The host drives it through event, with the event name first, for
 * example "bindHost" with the IHost, "clear", or "updateWeather" with city, description and
 * temperature.
 */
public interface IPlugin {
    void event(Object... args);
}
