package com.free.launcher3d.compat;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.free.launcher3d.systemwidgets.SystemWidgetHost;

import java.util.List;

/**
 * AppWidgetManager calls the launcher needs, one instance per process.
 */
public class AppWidgetHelper {

    private static AppWidgetHelper instance;

    private final Context context;
    private final AppWidgetManager appWidgetManager;

    private AppWidgetHelper(Context context) {
        this.context = context;
        this.appWidgetManager = AppWidgetManager.getInstance(context);
    }

    public static synchronized AppWidgetHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppWidgetHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null when the id is not bound to a provider.
     */
    public AppWidgetProviderInfo getWidgetInfo(int appWidgetId) {
        return appWidgetManager.getAppWidgetInfo(appWidgetId);
    }

    public List<AppWidgetProviderInfo> getInstalledProviders() {
        return appWidgetManager.getInstalledProviders();
    }

    public String getLabel(AppWidgetProviderInfo info) {
        if (Build.VERSION.SDK_INT >= 21) {
            return info.loadLabel(context.getPackageManager());
        }
        return info.label;
    }

    /**
     * Starts the provider's configure activity; its result comes back to the activity with
     * requestCode. From API 21 the host starts it, which also reaches configure activities that
     * are not exported.
     */
    public void configureWidget(AppWidgetProviderInfo info, int appWidgetId, Activity activity, SystemWidgetHost host, int requestCode) {
        if (Build.VERSION.SDK_INT >= 21) {
            host.startAppWidgetConfigureActivityForResult(activity, appWidgetId, 0, requestCode, null);
        } else {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(info.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
