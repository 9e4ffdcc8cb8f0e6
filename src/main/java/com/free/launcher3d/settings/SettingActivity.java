/*
 * Settings screen that shows a toolbar with a back arrow and places a SettingFragment in
 * content_frame. The back key and the toolbar home button act the same way. When a fragment tagged
 * IconSettingFragment is present, they put the kept settingFragment back and restore the title.
 * Otherwise they finish the activity.
 */
package com.free.launcher3d.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.free.launcher3d.R;

public class SettingActivity extends com.free.launcher3d.settings.BaseActivity
{
	/**
	 * Kept so that returning from the icon settings reuses this same fragment instead of creating
	 * a new one.
	 */
	SettingFragment	settingFragment;

	Toolbar toolbar		= null;

	/**
	 * Needs toolbar to be found first, as onCreate does. The up arrow is set only if the support
	 * action bar is returned.
	 */
	private void initToolbar()
	{
		toolbar.setTitle(getResources().getString(R.string.title_activity_setting));
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setHomeAsUpIndicator(R.drawable.ic_left_back);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		toolbar = (Toolbar) findViewById(R.id.toolbar_preference);
		initToolbar();

		settingFragment = new SettingFragment();
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, settingFragment, "SettingFragment")
				.commit();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Both branches return true, so the back key is consumed; other keys get the default
			// handling.
			Fragment prefs = getFragmentManager().findFragmentByTag(
					"IconSettingFragment");
			if (prefs != null)
			{
				toolbar.setTitle(getResources().getString(
						R.string.title_activity_setting));
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame, settingFragment,
								"SettingFragment").commit();
			}
			else
			{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
			// Id corresponding to the home button
			Fragment prefs = getFragmentManager().findFragmentByTag(
					"IconSettingFragment");
			if (prefs != null)
			{
				toolbar.setTitle(getResources().getString(
						R.string.title_activity_setting));

				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame, settingFragment,
								"SettingFragment").commit();
			}
			else
			{
				finish();
			}
			return true;
		}
		// Other menu items are left unhandled.
		return false;
	}
}
