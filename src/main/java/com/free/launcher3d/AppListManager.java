/*
 * Keeps the launcher's app list in step with installed packages, with one AppInfo per launcher
 * activity. Activities are found by asking the package manager for MAIN/LAUNCHER intents limited
 * to one package. allApps holds the live set. Every added app also goes into displayApps, which
 * only clearAll empties, because the remove and refresh paths touch allApps alone. removedApps and
 * updatedApps gather the changes from those calls for a caller to read, and they too are emptied
 * only by clearAll.
 */
package com.free.launcher3d;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.free.launcher3d.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListManager {
	public ArrayList<AppInfo> allApps;
	public ArrayList<AppInfo> displayApps;
	public ArrayList<AppInfo> removedApps;
	public ArrayList<AppInfo> updatedApps;

	public AppListManager() {
		allApps = new ArrayList<>(42);
		displayApps = new ArrayList<>(42);
		removedApps = new ArrayList<>();
		updatedApps = new ArrayList<>();
	}

	/**
	 * Scans linearly by package and class name. Apps whose intent is still null are skipped, not
	 * initialized here, so they can never match.
	 */
	private AppInfo findByComponent(String packageName, String className) {
		for (AppInfo app : allApps) {
			if (app.intent != null) {

				ComponentName component = app.intent.getComponent();
				if (packageName.equals(component.getPackageName())
						&& className.equals(component.getClassName())) {
					return app;
				}
			}
		}
		return null;
	}

	/**
	 * ComponentName equality compares both package and class name.
	 */
	private static boolean containsComponent(ArrayList<AppInfo> apps,
			ComponentName component) {
		int count = apps.size();
		for (int i = 0; i < count; i++) {
			if (apps.get(i).componentName.equals(component)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches on class name only, because callers pass a list already limited to one package.
	 */
	private static boolean containsActivity(List<ResolveInfo> activities,
			ComponentName component) {
		String className = component.getClassName();
		for (ResolveInfo info : activities) {
			if (info.activityInfo.name.equals(className))
				return true;
		}
		return false;
	}

	private static List<ResolveInfo> queryLauncherActivities(Context context,
			String packageName) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		final List<ResolveInfo> activities = packageManager
				.queryIntentActivities(intent, 0);
		// A null result from the query becomes an empty list, so callers can take its size without
		// a check.
		return activities != null ? activities : new ArrayList<ResolveInfo>();
	}

	public void clearAll() {
		allApps.clear();
		displayApps.clear();
		removedApps.clear();
		updatedApps.clear();
	}

	public void addPackageApps(Context context, String packageName) {
		List<ResolveInfo> activities = queryLauncherActivities(context,
				packageName);

		int count = activities.size();
		if (count > 0) {
			for (ResolveInfo info : activities) {
				addApp(new AppInfo(context.getPackageManager(), info));
			}
		}
	}

	/**
	 * The order matters. The duplicate check comes first, then the two excluded package names are
	 * dropped, and T9 data is built before the app enters either list.
	 */
	public void addApp(AppInfo app) {

		if (containsComponent(allApps, app.componentName)) {
			return;
		}
		if("com.phone.launcher.android_live_HD_wallpaper_efficiency_customize_apsu_pro".equals(app.packageName)){
			return;
		}
		if("com.phone.launcher.android_live_HD_wallpaper_efficiency_customize_apsu".equals(app.packageName)){
			return;
		}
		app.initT9Data();
		allApps.add(app);
		displayApps.add(app);
	}

	public void removePackageApps(String packageName) {
		ArrayList<AppInfo> apps = allApps;
		int count = apps.size();
		// Walks backwards so that removing index i does not shift entries not yet visited.
		for (int i = count - 1; i >= 0; i--) {
			AppInfo info = apps.get(i);
			if (info.intent != null && packageName
					.equals(info.intent.getComponent().getPackageName())) {
				removedApps.add(info);
				apps.remove(i);
			}
		}
	}

	/**
	 * When the package has launcher activities, this drops the package's apps whose class no
	 * longer resolves, adds activities not yet known, and records known ones as updated. When it
	 * has none, every app of the package is removed.
	 */
	public void refreshPackageApps(Context context, String packageName) {
		List<ResolveInfo> activities = queryLauncherActivities(context,
				packageName);

		int count = activities.size();
		if (count > 0) {
			for (int i = allApps.size() - 1; i >= 0; i--) {
				AppInfo info = allApps.get(i);
				// initIntent is tried once. An app that still has no intent is left in place and
				// not compared.
				if (info.intent == null)
					info.initIntent();
				if (info.intent == null)
					continue;
				ComponentName comp = info.intent.getComponent();
				if (packageName.equals(comp.getPackageName())) {
					if (!containsActivity(activities, comp)) {
						removedApps.add(info);
						allApps.remove(i);
					}
				}
			}

			count = activities.size();
			for (int i = 0; i < count; i++) {
				ResolveInfo resolveInfo = activities.get(i);
				AppInfo old = findByComponent(
						resolveInfo.activityInfo.applicationInfo.packageName,
						resolveInfo.activityInfo.name);
				if (old == null) {
					addApp(new AppInfo(context.getPackageManager(),
							resolveInfo));
				} else {
					// A known entry is reported as updated rather than rebuilt, so the existing
					// AppInfo object stays in allApps.
					updatedApps.add(old);
				}
			}
		} else {
			ArrayList<AppInfo> apps = allApps;
			for (int i = apps.size() - 1; i >= 0; i--) {
				AppInfo info = apps.get(i);
				if (info.intent == null)
					info.initIntent();
				if (info.intent == null)
					continue;
				if (packageName
						.equals(info.intent.getComponent().getPackageName())) {
					removedApps.add(info);
					apps.remove(i);
				}
			}
		}
	}
}
