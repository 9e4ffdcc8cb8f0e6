package com.android.settings;

/**
 * Test fixture: the activity of a device's Settings app that DefaultLauncherResolver probes for
 * (through the Settings package's class loader) before it opens the apps dashboard.
 */
public class Settings {
    public static class AppAndNotificationDashboardActivity {
    }
}
