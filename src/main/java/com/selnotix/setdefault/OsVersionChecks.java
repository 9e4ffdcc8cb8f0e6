package com.selnotix.setdefault;

import android.os.Build;

/**
 * Which Settings screen holds the home-app choice on this device. DefaultLauncherResolver asks
 * these in order: the Apps & notifications dashboard (Android 8.0 and later), Flyme's manage
 * applications page (Meizu), then the advanced apps page (Android 6.0 to 7.1).
 */
public final class OsVersionChecks {

	private OsVersionChecks() {
	}

	/**
	 * Android 8.0 and later: Settings > Apps & notifications.
	 */
	public static boolean usesAppAndNotificationDashboard() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	/**
	 * Meizu (Flyme) on Android 5.0 and later: the manage applications page runs Flyme's own
	 * fragment, com.meizu.settings.applications.ManageApplications.
	 */
	public static boolean usesManageApplications() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * Android 6.0 to 7.1: Settings > Apps > advanced (gear), which holds the default apps.
	 */
	public static boolean usesAdvancedApps() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1;
	}
}
