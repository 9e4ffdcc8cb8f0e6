/*
 * Copies the saved scroll effect and scroll speed onto both the workspace and the drawer, changing
 * each only where its current value differs. Nothing is applied unless both exist, and
 * Launcher.getInstance() must be non-null when this is called.
 */
package com.free.launcher3d.settings;

import android.content.Context;

import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.workspace.DragWorkspace;

public class ScrollSettings
{
	public static void applyScrollSettings(Context context)
	{
		DragWorkspace workspace = Launcher.getInstance().getWorkspace().getWorkspace();
		DragWorkspace folderWorkspace = Launcher.getInstance().getWorkspace().getDrawer();

		if (workspace != null && folderWorkspace != null)
		{
			// The effect is saved as a string, default "10006", and parsed to an int; a
			// non-numeric saved value makes parseInt throw.
			int effectM = Integer.parseInt(LauncherPrefs.getPrefs(context).getString("setting_desk_scroll_effect_key",
					"10006"));
			if (workspace.getIndicatorCount() != effectM)
			{

				workspace.setIndicatorPage(effectM);
			}
			if (folderWorkspace.getIndicatorCount() != effectM)
			{
				folderWorkspace.setIndicatorPage(effectM);
			}

			int speed = LauncherPrefs.getPrefs(context).getInt("setting_desk_scroll_speed_key", 75);
			if (workspace.speedPercent != speed)
			{
				// computeSpeed turns the percentage, default 75, into the duration passed to
				// setAnimDuration.
				workspace.setAnimDuration(workspace.computeSpeed(speed));
			}
			if (folderWorkspace.speedPercent != speed)
			{
				folderWorkspace.setAnimDuration(folderWorkspace.computeSpeed(speed));
			}
		}
	}
}
