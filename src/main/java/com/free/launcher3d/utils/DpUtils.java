package com.free.launcher3d.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class DpUtils {

    /**
     * A swipe down on the plain workspace pulls down the notification panel, as on the stock home
     * screen. StatusBarManager is hidden API, so it is reached by reflection; this needs the
     * EXPAND_STATUS_BAR permission.
     */
    public static void onHomePressed(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            Method expand = Class.forName("android.app.StatusBarManager").getMethod("expandNotificationsPanel");
            expand.invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
