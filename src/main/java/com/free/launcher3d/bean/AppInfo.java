package com.free.launcher3d.bean;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * A home-screen or drawer item: an app (type -200), a folder (type -201), an item inside a
 * folder (type -200, container = the folder's id), a launcher item (type -202, widgetId: the
 * fake icons and the clock block 10001) or an Android widget (type -203), stored in the app's
 * database. container -100 is the home screen, -101 the dock.
 */
@Table(name = "AppInfo")
public class AppInfo extends CellT9Item implements Cloneable, Serializable {

    @Column(name = "id", isId = true)
    public int id;

    @Column(name = "appName")
    public String appName;

    @Column(name = "packageName")
    public String packageName;

    @Column(name = "className")
    public String className;

    @Column(name = "type")
    public int type;

    @Column(name = "container")
    public int container = -100;

    @Column(name = "screen")
    public int screen;

    @Column(name = "cellX")
    public int cellX;

    @Column(name = "cellY")
    public int cellY;

    @Column(name = "spanX")
    public int spanX = 1;

    @Column(name = "spanY")
    public int spanY = 1;

    @Column(name = "minSpanX")
    public int minSpanX = 1;

    @Column(name = "minSpanY")
    public int minSpanY = 1;

    @Column(name = "widgetId")
    public int widgetId;

    @Column(name = "appWidgetId")
    public int appWidgetId;

    @Column(name = "customIconName")
    public String customIconName;

    @Column(name = "formWhereLoadIcon")
    public int formWhereLoadIcon;

    @Column(name = "firstInstallTime")
    public long firstInstallTime;

    @Column(name = "mBLOB")
    public byte[] mBLOB;

    @Column(name = "isLockedToGrid")
    public boolean isLockedToGrid;

    public transient Intent intent;
    public transient ComponentName componentName;

    public boolean isBack;
    public boolean isSelect;
    public boolean requiresDbUpdate;

    private int backScreen, backCellX, backCellY;

    public AppInfo() {
    }

    public AppInfo(PackageManager pm, ResolveInfo info) {
        super(pm, info);
        packageName = info.activityInfo.applicationInfo.packageName;
        className = info.activityInfo.name;
        CharSequence label = info.loadLabel(pm);
        appName = label != null ? label.toString() : className;
        // An installed app: its icon comes from the package (IconRenderer.loadIcon, -1).
        type = -200;
        formWhereLoadIcon = -1;
        try {
            firstInstallTime = pm.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            firstInstallTime = 0;
        }
        initIntent();
    }

    /** Builds the launch intent and component from packageName and className. */
    public void initIntent() {
        if (packageName == null || className == null) {
            return;
        }
        componentName = new ComponentName(packageName, className);
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public String getLabel() {
        return appName == null ? "" : appName;
    }

    /**
     * An Android app widget (-203) or the clock and weather block (-202, widgetId 10001); the
     * launcher's other -202 items are icons with a label and a tap action.
     */
    public boolean isWidget() {
        return type == -203 || (type == -202 && widgetId == 10001);
    }

    /** Keeps the current place, so that restore() can put the item back there. */
    public void backup() {
        isBack = true;
        backScreen = screen;
        backCellX = cellX;
        backCellY = cellY;
    }

    public void restore() {
        screen = backScreen;
        cellX = backCellX;
        cellY = backCellY;
    }

    @Override
    public AppInfo clone() throws CloneNotSupportedException {
        AppInfo copy = (AppInfo) super.clone();
        copy.init();
        copy.setSortLetters(sortLetters);
        copy.intent = intent == null ? null : new Intent(intent);
        return copy;
    }

    /** The bitmap as PNG bytes, for the mBLOB column. */
    public static byte[] flattenBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
