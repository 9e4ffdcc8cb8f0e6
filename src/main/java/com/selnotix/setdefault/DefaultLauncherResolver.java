/*
 * Opens a screen where the user can make this app the home launcher, choosing among system
 * settings pages and resolver activities by probing which classes the device has. onCreate
 * refreshes the home resolution and gives the guide singleton a context. It then walks an ordered
 * chain of checks, starts the first matching intent, and finishes itself whatever the outcome. The
 * static helpers build explicit settings intents, launch this activity from any context, and test
 * whether this package owns the default home intent.
 */
package com.selnotix.setdefault;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.selnotix.setdefault.resolver.GineeResolverActivity;
import com.selnotix.setdefault.resolver.LGResolverActivity;
import com.selnotix.setdefault.resolver.MZResolverActivity;
import com.selnotix.setdefault.resolver.ResetLauncherActivity;
import com.selnotix.setdefault.resolver.ResolverGuide;
import com.selnotix.setdefault.resolver.StdResolverActivity;

/**
 * Dummy activity to resolve the default launcher
 */
public class DefaultLauncherResolver extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before any chooser or settings page is picked or shown, so the home intent has just
		// been re-resolved.
		refreshHomeResolution(getBaseContext());
		
		ResolverGuide.getInstance().setContext(getBaseContext());
		
		Intent resolverIntent = null;
		try {
			// This is the fallback when no branch below matches. Branches are tried in order and
			// the first whose settings class or resolver class loads is used. For example, a
			// device whose settings app has AppAndNotificationDashboardActivity never reaches the
			// ManageApplications check.
			resolverIntent = new Intent(this, StdResolverActivity.class);
			if (OsVersionChecks.usesAppAndNotificationDashboard() && isComponentAvailable("com.android.settings", "com.android.settings.Settings$AppAndNotificationDashboardActivity")) {
				resolverIntent = createAppNotificationIntent();
				ResolverGuide.getInstance().showHomeGuide();
			} else if (OsVersionChecks.usesManageApplications() && isComponentAvailable("com.android.settings", "com.android.settings.Settings$ManageApplicationsActivity")) {
				resolverIntent = createManageApplicationsIntent();
				ResolverGuide.getInstance().showHomeGuide();
			} else if (OsVersionChecks.usesAdvancedApps() && isComponentAvailable("com.android.settings", "com.android.settings.Settings$AdvancedAppsActivity")) {
				resolverIntent = ResolverGuide.advancedAppsIntent();
				ResolverGuide.getInstance().showHomeGuide();
			} else if (android.os.Build.VERSION.SDK_INT >= 21 && isComponentAvailable("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity") && !android.os.Build.MANUFACTURER.equals("Xiaomi")) {
				resolverIntent = ResolverGuide.homeSettingsIntent();
				ResolverGuide.getInstance().showHomeGuide();
			} else if (isClassPresent("com.android.internal.app.ResolverActivityEx")) {
				resolverIntent = new Intent(this, LGResolverActivity.class);
			} else if (isComponentAvailable("android", "com.android.internal.app.ResolverActivity")) {
				resolverIntent = ResolverGuide.resolverIntent();
			} else if (isClassPresent("com.android.internal.app.MzResolverActivity")) {
				resolverIntent = new Intent(this, MZResolverActivity.class);
			} else if (isClassPresent("com.amigo.internal.app.AmigoResolverActivity")) {
				resolverIntent = new Intent(this, GineeResolverActivity.class);
			} else if (android.os.Build.MANUFACTURER.equals("HUAWEI") && isComponentAvailable("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity")) {
				resolverIntent = ResolverGuide.preferredSettingsIntent(this);
				ResolverGuide.getInstance().showChangeGuide();
			}
			resolverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(resolverIntent);
			// On API 21 and newer, the guide is scheduled to be dismissed 5000 ms after the target
			// screen is started.
			if (android.os.Build.VERSION.SDK_INT >= 21) ResolverGuide.getInstance().scheduleDismiss(5000L);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Finishing in finally closes this activity whether the launch succeeded or threw.
			finish();
		}
	}

	/**
	 * Builds an explicit MAIN intent for the settings dashboard activity. The
	 * :android:show_fragment extra names the fragment to open, and CLEAR_TASK starts it in a fresh
	 * task.
	 */
	public static Intent createAppNotificationIntent() {
		Intent intent = new Intent("android.intent.action.MAIN");

		intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AppAndNotificationDashboardActivity"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		Bundle args = new Bundle();
		args.putString(":android:show_fragment", "com.android.settings.applications.AppAndNotificationDashboardFragment");
		intent.putExtras(args);
		return intent;
	}

	public static Intent createManageApplicationsIntent() {
		Intent intent = new Intent("android.intent.action.MAIN");

		intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$ManageApplicationsActivity"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		Bundle args = new Bundle();
		args.putString(":android:show_fragment", "com.meizu.settings.applications.ManageApplications");
		intent.putExtras(args);
		return intent;
	}

	private boolean isClassPresent(String className) {
		return isComponentAvailable(null, className);
	}
	
	/**
	 * Returns true only when the class loads and initializes. Any exception, such as a missing
	 * package or class, yields false and a debug log. With a package name, loading goes through
	 * that package's code via a context created with INCLUDE_CODE and IGNORE_SECURITY.
	 */
	private boolean isComponentAvailable(String packageName, String className) {
		boolean res = true;
		try {
			if (packageName != null) {
				Context pkgContext = createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_RESTRICTED);
				Class.forName(className, true, pkgContext.getClassLoader());
			} else {
				Class.forName(className);
			}
		} catch (Exception e) {
			res = false;
			Log.d(getClass().getSimpleName(), e.toString());
		}
		return res;
	}
	
	/**
	 * NEW_TASK lets callers pass a non-Activity context, such as an application or service
	 * context.
	 */
	public static void startResolver(Context context) {
		Intent resolver = new Intent(context, DefaultLauncherResolver.class);
		resolver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(resolver);
	}
	
	/**
	 * Refresh home resolution.<br/>
	 * Temporarily enables {@link ResetLauncherActivity}, resolves the home intent and then restores
	 * the component's default enabled state.
	 * 
	 * @param context
	 */
	public static void refreshHomeResolution(Context context) {
		PackageManager pm = context.getPackageManager();
		ComponentName cn = new ComponentName(context, ResetLauncherActivity.class);
		pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// The returned match is discarded. The call is made while the extra component is enabled,
		// before the restore below.
		pm.resolveActivity(intent, 0);
		pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * True only on API 19 or newer, when the default-only resolution of the home intent names this
	 * package. With no default set, the system resolves to its chooser, whose package differs, so
	 * the result is false. Any exception, including a null match, also gives false.
	 */
	public static boolean isDefaultLauncher(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setComponent(null);
		// Flags are zero on a new intent, so the XOR sets FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS.
		intent.setFlags(intent.getFlags() ^ Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		boolean defaultLauncher = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				ResolveInfo defaultRi = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				defaultLauncher = context.getPackageName().equals(defaultRi.activityInfo.packageName);
			}
		} catch (Exception e) {
			Log.d(DefaultLauncherResolver.class.getSimpleName(), e.toString());
		}
		if (defaultLauncher) return true; else return false;
	}
}
