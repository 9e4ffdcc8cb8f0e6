package com.free.launcher3d;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Counts how often each app is launched from the launcher, for the "most used" orders. The counts
 * are kept in their own preferences file, one int per component.
 */
public class AppUsageTracker {

    private final SharedPreferences counts;

    public AppUsageTracker(Launcher launcher) {
        counts = launcher.getSharedPreferences("app_usage", Context.MODE_PRIVATE);
    }

    /**
     * Counts one launch of the intent's component.
     */
    public void handleIntent(Intent intent) {
        String key = intent.getComponent().flattenToString();
        counts.edit().putInt(key, counts.getInt(key, 0) + 1).apply();
    }

    /**
     * Launches counted so far for the intent's component; 0 for one never launched.
     */
    public int getUsageCount(Intent intent) {
        return counts.getInt(intent.getComponent().flattenToString(), 0);
    }
}
