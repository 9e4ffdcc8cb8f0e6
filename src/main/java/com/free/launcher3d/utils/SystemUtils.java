package com.free.launcher3d.utils;

import android.content.Context;

public class SystemUtils {

    /**
     * The locale the system currently runs in, as Locale.toString gives it, e.g. "en_US".
     */
    public static String getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }
}
