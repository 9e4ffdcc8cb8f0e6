/*
 * Supplies an icon pack with no backing package: its name is empty and each icon is the one the
 * system resolves for the app's launch intent, so it yields the installed app's own icon.
 */
package com.free.launcher3d.iconpick;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.free.launcher3d.bean.AppInfo;

public class DefaultIconPack extends IconPack {

    public DefaultIconPack(Context context) {
        super(null, context, null, null, null, null, 1f, null);
    }

    @Override
    public String getPackName() {
        return "";
    }

    @Override
    public Drawable loadIcon(AppInfo appInfo) {
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(appInfo.intent, 0);
        // No activity matches the intent, so the caller gets null instead of an icon.
        if (resolveInfo == null) {
            return null;
        }
        return resolveInfo.loadIcon(packageManager);
    }
}
