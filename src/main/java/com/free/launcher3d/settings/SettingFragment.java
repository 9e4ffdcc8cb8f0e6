/*
 * Settings screen built from R.xml.preferen and saved in the shared preferences named
 * selnotix_preferences. onCreate sets click handlers to restart and leave, open a store page for
 * the pro app, and open the two grid dialogs. It also sets up a checkbox that sends the user to
 * SetDefaultLauncherActivity until this app is the home app. onResume checks the default launcher
 * again and registers the change listener, which enables the icon preference only while its switch
 * is on. onPause unregisters the listener and copies two saved flags into IconRenderer statics.
 */
package com.free.launcher3d.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;
import com.free.launcher3d.defaultlauncher.SetDefaultLauncherActivity;
import com.free.launcher3d.dialog.GridEditDialog;
import com.free.launcher3d.dialog.PrimaryGridEditDialog;
import com.free.launcher3d.utils.IconRenderer;

public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	CheckBoxPreference desktopDefaultPreference;

	/**
	 * The NEW_TASK flag lets this start from any Context, not only an Activity.
	 */
	private static void startDefaultLauncherActivity(Context context)
	{
		Intent intent = new Intent(context, SetDefaultLauncherActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the store page through a market: URI, starting it only if some activity resolves the
	 * intent and showing a toast when none does.
	 */
	private void openMarketForPro()
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + "com.phone.launcher.android_live_HD_wallpaper_efficiency_customize_apsu_pro"));
			if (intent.resolveActivity(getActivity().getPackageManager()) != null)
			{
				getActivity().startActivity(intent);
			}
			else
			{
				intent.setData(Uri.parse("market://details?id=" + "com.phone.launcher.android_live_HD_wallpaper_efficiency_customize_apsu_pro"));
				if (intent.resolveActivity(getActivity().getPackageManager()) != null)
				{
					getActivity().startActivity(intent);
				}
				else
				{
					Toast.makeText(getActivity(), "You have not installed the app market!", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads this package's versionName; any failure is logged and "0.1" is returned, so the
	 * summary then reads "v0.1".
	 */
	public String getVersionName()
	{
		try
		{
			PackageManager packageManager = getActivity().getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
			String version = packInfo.versionName;
			return version;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return "0.1";
	}

	/**
	 * True when the package of the activity resolved for HOME equals this app's package name.
	 */
	public boolean isDefaultLauncher()
	{

		final String defaultPackageName = getDefaultLauncherPackage();
		final String currentPackageName = getActivity().getApplication().getPackageName();
		final boolean result = currentPackageName.equals(defaultPackageName);
		return result;
	}

	/**
	 * Asks PackageManager which activity would answer ACTION_MAIN with CATEGORY_HOME, counting
	 * only default matches, and returns its package name.
	 */
	public String getDefaultLauncherPackage()
	{
		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		final ResolveInfo info = getActivity().getApplicationContext().getPackageManager().resolveActivity(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return info.activityInfo.packageName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource so the inflated preferences read from and
		// save to this file.
		getPreferenceManager().setSharedPreferencesName("selnotix_preferences");
		addPreferencesFromResource(R.xml.preferen);
		findPreference("setting_desk_exit_launcher_key").setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Restarts the launcher only if one is running, then always closes the settings
				// screen.
				if (Launcher.getInstance() != null)
				{
					Launcher.getInstance().restartLauncher();
				}
				getActivity().finish();
				return true;
			}
		});

		Preference proPreference = findPreference("setting_desk_luncher_pro");
		// The pro entry gets a click handler only when sShowStatusBar is false; otherwise it is
		// removed from the screen.
		if (!Launcher.sShowStatusBar)
		{
			proPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					openMarketForPro();
					return true;
				}
			});
		}
		else
		{
			getPreferenceScreen().removePreference(proPreference);
		}
		findPreference("setting_workspace_grid_key").setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				new PrimaryGridEditDialog(getActivity(), getString(R.string.launcher_setting_workspace_grid)).show();
				return true;
			}
		});
		findPreference("setting_drawer_grid_key").setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				new GridEditDialog(getActivity(), getString(R.string.launcher_setting_drawer_grid)).show();
				return true;
			}
		});

		desktopDefaultPreference = (CheckBoxPreference) findPreference("setting_desk_default_launcher_key");
		desktopDefaultPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{

				// The state is set from the real default, not from the tap. Already default means
				// checked and disabled; otherwise the box stays unchecked and
				// SetDefaultLauncherActivity opens.
				if (isDefaultLauncher())
				{
					desktopDefaultPreference.setChecked(true);
					desktopDefaultPreference.setEnabled(false);
				}
				else
				{
					desktopDefaultPreference.setChecked(false);
					startDefaultLauncherActivity(getActivity());
				}
				return true;
			}
		});

		// Initial state; onResume repeats this check so the box updates after the user returns
		// from SetDefaultLauncherActivity.
		if (isDefaultLauncher())
		{
			desktopDefaultPreference.setChecked(true);
			desktopDefaultPreference.setEnabled(false);
		}
		else
		{
			desktopDefaultPreference.setEnabled(true);
			desktopDefaultPreference.setChecked(false);
		}
		Preference mVersion = findPreference("setting_desk_version_key");
		mVersion.setSummary("v" + getVersionName());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The listener is removed while paused so changes are not handled in the background;
		// onResume registers it again.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Each time settings leave the foreground, the scroll loop flag goes into
		// IconRenderer.drawOutline and the ripple flag into drawGlow, both defaulting to false.
		IconRenderer.drawOutline = LauncherPrefs.getPrefs(getActivity().getApplicationContext()).getBoolean
				("setting_desk_scroll_loop_enable_key",
				false);
		IconRenderer.drawGlow = LauncherPrefs.getPrefs(getActivity().getApplicationContext()).getBoolean
				("setting_desk_ripple_enable_key",
				false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		if (desktopDefaultPreference != null)
		{
			if (isDefaultLauncher())
			{
				desktopDefaultPreference.setChecked(true);
				desktopDefaultPreference.setEnabled(false);
			}
			else
			{
				desktopDefaultPreference.setEnabled(true);
				desktopDefaultPreference.setChecked(false);
			}
		}
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Only the icon switch key is acted on: the icon preference is enabled exactly while the
		// switch is checked.
		if (key.equals("setting_desk_icon_enable_key"))
		{
			CheckBoxPreference main_icon_enable = (CheckBoxPreference) findPreference("setting_desk_icon_enable_key");
			Preference main_icon_pref = findPreference("setting_desk_icon_key");
			if (main_icon_enable.isChecked())
			{
				main_icon_pref.setEnabled(true);
			}
			else
			{
				main_icon_pref.setEnabled(false);
			}
		}

		if (key.equals("setting_desk_icon_enable_key"))
		{
			CheckBoxPreference drawer_icon_enable = (CheckBoxPreference) findPreference("setting_desk_icon_enable_key");
			Preference drawer_icon_pref = findPreference("setting_desk_icon_key");
			if (drawer_icon_enable.isChecked())
			{
				drawer_icon_pref.setEnabled(true);
			}
			else
			{
				drawer_icon_pref.setEnabled(false);
			}
		}
	}
}
