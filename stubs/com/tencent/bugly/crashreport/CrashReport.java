/*
 * Stand-in for the Bugly crash-report client (com.tencent.bugly:crashreport), which is not
 * rebuilt: the real one uploads to its vendor's servers on start, which no run or test here
 * may reach. It records that it was initialised and reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }
}
