/*
 * Callback contract for theme loaders, receiving a parsed theme list or a failure notice.
 */
package com.free.launcher3d.download;

import com.free.launcher3d.bean.WallpaperThemeBean;

import java.util.List;

public interface ThemeListener {

    public void onThemesLoaded(List<WallpaperThemeBean> beans);

    public void onThemesFailed();
}
