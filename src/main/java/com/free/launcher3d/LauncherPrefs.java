/*
 * Static wrappers over one SharedPreferences file opened through getPrefs. Most methods take their
 * Context from LauncherApplication.getInstance(), so they depend on that returning a usable
 * Context. Writes use commit, which blocks until the value is on disk. Each key is a literal
 * repeated in its getter and setter, so both must keep the exact same spelling or stored values
 * stop being seen. Flags default to true until their setter stores false. Floats default to 0,
 * except the drawer icon scale. Grid sizes fall back to integer resources.
 */
package com.free.launcher3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class LauncherPrefs {

    /**
     * Returns true while the key has never been written. It turns false once setGuide3Shown runs.
     */
    public static boolean isGuide3Needed() {
        return getBooleanPref(LauncherApplication.getInstance(), "Guide3", true);
    }

    public static void setGuide3Shown() {
        setBooleanPref(LauncherApplication.getInstance(), "Guide3", false);
    }

    /**
     * The key spelling "WorksaceHPadding" is shared with setWorkspaceHPadding and must stay
     * identical to keep saved values readable.
     */
    public static float getWorkspaceHPadding() {
        float value = getPrefs(LauncherApplication.getInstance()).getFloat(
                "WorksaceHPadding", 0.0f);
        return value;
    }

    /**
     * Returns defaultValue when the key is absent. If the key holds a non-int value,
     * SharedPreferences.getInt throws ClassCastException.
     */
    public static int getIntPref(Context context, String name, int defaultValue) {
        int value = getPrefs(context).getInt(name, defaultValue);
        return value;
    }

    /**
     * The single place that names the preferences file. Every accessor goes through it, so
     * renaming the file here moves all settings and leaves the old file's values unread.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("selnotix_preferences", 4);
    }

    /**
     * LayoutMetrics.computeLayout adds value * 0.5 * screenWidth to each side margin. For example,
     * 0.1 on a screen 1080 wide adds 54 px per side.
     */
    public static void setWorkspaceHPadding(float value) {

        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor editor = prefs.edit();
        editor.putFloat("WorksaceHPadding", value).commit();
    }

    /**
     * Read back by getWorkspaceGridSize as {row, col}.
     */
    public static void setWorkspaceGridSize(int row, int col) {
        setIntPref(LauncherApplication.getInstance(), "WorkSpaceGridRow", row);
        setIntPref(LauncherApplication.getInstance(), "WorkSpaceGridCol", col);
    }

    public static void setStringPref(Context context, String name,
                                     String value) {

        SharedPreferences prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putString(name, value).commit();
    }

    /**
     * Stored under the key "getLocal". getLocale returns an empty string while it is unset.
     */
    public static void setLocale(String local) {

        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor edit = prefs.edit();
        edit.putString("getLocal", local).commit();
    }

    public static boolean getBooleanPref(Context context, String name,
                                         boolean defaultValue) {
        return getPrefs(context).getBoolean(name, defaultValue);
    }

    /**
     * defaultValueId is a resource id, not a value. It is resolved with getResources().getInteger
     * before the preference is read, so an id that is not an integer resource throws
     * Resources.NotFoundException even when the key exists.
     */
    public static int getIntPrefWithDefault(Context context, String name, int defaultValueId) {
        int defaultValue = context.getResources().getInteger(defaultValueId);
        int value = getIntPref(context, name, defaultValue);
        return value;
    }

    public static String getLocale() {
        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        String localKey = prefs.getString("getLocal", "");
        return localKey;
    }

    public static void setDrawerHPadding(float f) {

        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor editor = prefs.edit();
        editor.putFloat("DrawerHPadding", f).commit();
    }

    public static void setDrawerGridSize(int row, int col) {
        setIntPref(LauncherApplication.getInstance(), "DrawerGridRow", row);
        setIntPref(LauncherApplication.getInstance(), "DrawerGridCol", col);
    }

    /**
     * Generic boolean writer used by all the guide, first-launch and class-app flags below.
     */
    public static void setBooleanPref(Context context, String prefKey,
                                      boolean b) {

        SharedPreferences prefs = getPrefs(context);
        Editor edit = prefs.edit();
        edit.putBoolean(prefKey, b).commit();
    }

    /**
     * Read back by getHidePassword, which yields an empty string when nothing is stored.
     */
    public static void setHidePassword(String pswd) {

        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor editor = prefs.edit();
        editor.putString("SettingHidePswd", pswd).commit();
    }

    /**
     * Read only in this class, with an empty string as the default.
     */
    public static String getPanelPosition() {
        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        String position = prefs.getString("PanelPostion", "");
        return position;
    }

    public static void setWorkspaceVPadding(float value) {

        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor editor = prefs.edit();
        editor.putFloat("WorksaceVPadding", value).commit();
    }

    public static void setIntPref(Context context, String name, int value) {

        SharedPreferences prefs = getPrefs(context);
        Editor editor = prefs.edit();
        editor.putInt(name, value).commit();
    }

    /**
     * Holds the city the user picked, apart from the location-derived code. WeatherActivity
     * prefers this code and falls back to the location code.
     */
    public static void setWeatherCityCode(String cityCode) {
        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor editor = prefs.edit();
        editor.putString("WeatherCityCode", cityCode).commit();
    }

    public static String getHidePassword() {
        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        String password = prefs.getString("SettingHidePswd", "");
        return password;
    }

    public static void setDrawerVPadding(float f) {

        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor editor = prefs.edit();
        editor.putFloat("DrawerVPadding", f).commit();
    }

    public static void setWeatherLocationCityCode(String cityCode) {
        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor editor = prefs.edit();
        editor.putString("WeatherLocationCityCode", cityCode).commit();
    }

    public static String getWeatherCityCode() {
        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        String cityCode = prefs.getString("WeatherCityCode", "");
        return cityCode;
    }

    public static void setWorkspaceTextScale(float value) {
        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor edit = prefs.edit();
        edit.putFloat("WorkspaceTextScale", value).commit();
    }

    public static String getWeatherLocationCityCode() {
        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        String cityCode = prefs.getString("WeatherLocationCityCode", "");
        return cityCode;
    }

    public static void setDrawerTextScale(float f) {
        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor edit = prefs.edit();
        edit.putFloat("DrawerTextScale", f).commit();
    }

    /**
     * Falls back to "kelvin" when no unit has been stored.
     */
    public static String getWeatherUnits() {
        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        String units = prefs.getString("WeatherUnits", "kelvin");
        return units;
    }

    public static void setWorkspaceTextPadding(float f) {

        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor editor = prefs.edit();
        editor.putFloat("WorksaceTexPadding", f).commit();
    }

    /**
     * The default of 0 leaves computeLayout with only the base 1% drawer side margins.
     */
    public static float getDrawerHPadding() {
        float value = getPrefs(LauncherApplication.getInstance()).getFloat(
                "DrawerHPadding", 0.0f);
        return value;
    }

    public static void setDrawerTextPadding(float f) {

        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor editor = prefs.edit();
        editor.putFloat("DrawerTexPadding", f).commit();
    }

    /**
     * The default of 0 leaves computeLayout with only the base 2% top and bottom workspace
     * margins.
     */
    public static float getWorkspaceVPadding() {
        float value = getPrefs(LauncherApplication.getInstance()).getFloat(
                "WorksaceVPadding", 0.0f);
        return value;
    }

    public static void setWorkspaceIconScale(float scale) {

        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor editor = prefs.edit();
        editor.putFloat("WorksaceIconScale", scale).commit();
    }

    public static float getDrawerVPadding() {
        float value = getPrefs(LauncherApplication.getInstance()).getFloat(
                "DrawerVPadding", 0.0f);
        return value;
    }

    public static void setDrawerIconScale(float value) {
        SharedPreferences prefs = getPrefs(LauncherApplication.getInstance());
        Editor editor = prefs.edit();
        editor.putFloat("DrawerIconScale", value).commit();
    }

    /**
     * Read by computeLayout into LayoutMetrics.workspaceTextScale, which that method does not use
     * in any size it computes.
     */
    public static float getWorkspaceTextScale() {
        float value = getPrefs(LauncherApplication.getInstance()).getFloat(
                "WorkspaceTextScale", 0.0f);
        return value;
    }

    public static float getDrawerTextScale() {
        float value = getPrefs(LauncherApplication.getInstance()).getFloat(
                "DrawerTextScale", 0.0f);
        return value;
    }

    /**
     * Scales the label offset in computeLayout. At 0, the offset is just 2% of the label size.
     */
    public static float getWorkspaceTextPadding() {
        float value = getPrefs(LauncherApplication.getInstance()).getFloat(
                "WorksaceTexPadding", 0.0f);
        return value;
    }

    public static float getDrawerTextPadding() {
        float value = getPrefs(LauncherApplication.getInstance()).getFloat(
                "DrawerTexPadding", 0.0f);
        return value;
    }

    /**
     * The default of 0 gives each workspace cell the full spaceWidth padding in computeLayout, and
     * a scale of 1 removes that padding.
     */
    public static float getWorkspaceIconScale() {
        float value = getPrefs(LauncherApplication.getInstance()).getFloat(
                "WorksaceIconScale", 0.0f);
        return value;
    }

    /**
     * Unlike the other floats, this defaults to 0.2. Drawer cells then start with 80% of
     * spaceWidth as padding on each side.
     */
    public static float getDrawerIconScale() {
        float value = getPrefs(LauncherApplication.getInstance()).getFloat(
                "DrawerIconScale", 0.2f);
        return value;
    }

    /**
     * Defaults come from the workspacerow and workspacecol integer resources. Index 0 holds rows
     * and index 1 holds columns.
     */
    public static int[] getWorkspaceGridSize() {
        final int row = getIntPrefWithDefault(LauncherApplication.getInstance(),
                "WorkSpaceGridRow", R.integer.workspacerow);
        final int col = getIntPrefWithDefault(LauncherApplication.getInstance(),
                "WorkSpaceGridCol", R.integer.workspacecol);
        return new int[]{row, col};
    }

    public static int[] getDrawerGridSize() {
        final int row = getIntPrefWithDefault(LauncherApplication.getInstance(),
                "DrawerGridRow", R.integer.drawerrow);
        final int col = getIntPrefWithDefault(LauncherApplication.getInstance(),
                "DrawerGridCol", R.integer.drawercol);
        return new int[]{row, col};
    }

    /**
     * Stays true until setClassAppNotNeeded stores false.
     */
    public static boolean isClassAppNeeded() {
        return getBooleanPref(LauncherApplication.getInstance(), "isNeedClassApp",
                true);
    }

    public static void setClassAppNotNeeded() {
        setBooleanPref(LauncherApplication.getInstance(), "isNeedClassApp", false);

    }

    /**
     * Once setNotFirstLaunch runs, this stays false for as long as the preferences file keeps the
     * value.
     */
    public static boolean isFirstLaunch() {

        return getBooleanPref(LauncherApplication.getInstance(),
                "launcher_isfirst", true);

    }

    public static void setNotFirstLaunch() {
        setBooleanPref(LauncherApplication.getInstance(), "launcher_isfirst", false);
    }

    public static boolean isGuide1Needed() {

        return getBooleanPref(LauncherApplication.getInstance(), "Guide1", true);

    }

    public static void setGuide1Shown() {
        setBooleanPref(LauncherApplication.getInstance(), "Guide1", false);
    }

    public static boolean isGuide2Needed() {

        return getBooleanPref(LauncherApplication.getInstance(), "Guide2", true);

    }

    public static void setGuide2Shown() {
        setBooleanPref(LauncherApplication.getInstance(), "Guide2", false);
    }

}
