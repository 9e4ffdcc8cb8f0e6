/*
 * Broadcast receiver that, for the one action string checked below, passes the intent to the
 * running Launcher's handleIntentExtras; it ignores other actions and a missing Launcher instance.
 */
package com.free.launcher3d.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.free.launcher3d.Launcher;

public class ThemeChangedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.free.launcher3d.receivers.WallPaperChangedReceiver"))
		{
			if (Launcher.getInstance() != null)
			{
				Launcher.getInstance().handleIntentExtras(intent);
			}
		}
	}

}
