package com.android.settings.applications;

/**
 * Test fixture: the class of a device's Settings app that DefaultLauncherResolver probes for
 * (through the Settings package's class loader) before it opens the apps dashboard.
 */
public class ManageApplications {
}
