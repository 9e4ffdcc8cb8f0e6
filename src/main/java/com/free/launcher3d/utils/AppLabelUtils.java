package com.free.launcher3d.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppLabelUtils {

    /**
     * The label of the activity pkg/cls in the current language, or null when it is not installed.
     */
    public static String getLabel(Context context, String pkg, String cls) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getActivityInfo(new ComponentName(pkg, cls), 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
