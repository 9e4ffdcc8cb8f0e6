package com.free.launcher3d.systemwidgets;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The launcher's AppWidgetHost. The host id must stay the same across launches so that saved
 * widget ids stay bound to it.
 */
public class SystemWidgetHost extends AppWidgetHost {

    public SystemWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
}
