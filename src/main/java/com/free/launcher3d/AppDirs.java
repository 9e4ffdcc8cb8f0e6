/*
 * Builds fixed path strings under the external storage root once, in the static initializer. Only
 * the plugin and log folders are created when the class loads. The images folder and the share
 * path are composed but never created here.
 */
package com.free.launcher3d;

import android.os.Environment;

import java.io.File;

public final class AppDirs {

	private final static String externalStorageRoot;
	private final static String appRootDir;
	public final static String pluginDir;
	public final static String logDir;
	public final static String imagesDir;
	public final static String shareDir;

	static {

		externalStorageRoot = Environment.getExternalStorageDirectory()
				.getPath();
		appRootDir = externalStorageRoot + "/tosLauncherpro/";
		logDir = appRootDir + "log/";
		pluginDir = appRootDir + "plugin/";
		imagesDir = appRootDir + "images/";
		shareDir = externalStorageRoot + "/droid4xShare";

		ensureDirectory(pluginDir);
		ensureDirectory(logDir);
	}

	public static String getAppRootDir() {
		File dir = new File(appRootDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The path comes back with a trailing slash, so callers can append a file name directly.
		return dir.getAbsolutePath() + "/";
	}

	public static void ensureDirectory(String dir) {
		File directory = new File(dir);
		if (!directory.exists())
			directory.mkdirs();
	}
}
