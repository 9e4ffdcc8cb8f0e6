/*
 * Application entry point that keeps a static reference to itself and sets up multidex, crash
 * reporting and the xUtils library when the process starts.
 */
package com.free.launcher3d;

import android.app.Application;
import android.content.Context;

import org.xutils.x;
import com.tencent.bugly.crashreport.CrashReport;

public class LauncherApplication extends Application {

    static LauncherApplication instance;

    public static LauncherApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs.
        instance = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志
    }
}
