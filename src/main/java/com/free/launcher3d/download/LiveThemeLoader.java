/*
 * Downloads a numbered live-wallpaper list XML, parses it as a video wallpaper list of
 * WallpaperThemeBean and passes it to a ThemeListener. downloadTheme maps an index to a URL, and
 * downloadUrl performs the asynchronous download into a timestamped file in the app root. The
 * callback parses the file on success and reports failure on cancel or error. It then removes the
 * manager's record and deletes the downloaded file.
 */
package com.free.launcher3d.download;

import com.free.launcher.wallpaperstore.mxdownload.DownloadInfo;
import com.free.launcher.wallpaperstore.mxdownload.DownloadManager;
import com.free.launcher.wallpaperstore.mxdownload.RequestCallBack;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import com.free.launcher3d.AppDirs;
import com.free.launcher3d.bean.WallpaperThemeBean;
import com.free.launcher3d.utils.XmlConfigParser;

import java.io.File;
import java.util.List;

public class LiveThemeLoader {
    /**
     * Null is permitted; the callbacks then skip notifying.
     */
    ThemeListener listener;

    public LiveThemeLoader(ThemeListener al) {
        listener = al;
    }

    public void downloadTheme(int index) {
        // Index 4, for example, fetches "wallpaper_live4.xml"; the index is not range-checked.
        String url = "https://raw.githubusercontent.com/example-dev/Wallpaper/master/app/src/main/res/xml/wallpaper_live" + index + ".xml";
        downloadUrl(url);
    }

    /**
     * Removes the manager's entry for the URL if any exists, printing and ignoring database
     * errors.
     */
    void removeDownloadByUrl(String url) {
        DownloadInfo info = DownloadManager.getInstance().findDownloadInfo(url);
        if(info != null){
            try {
                DownloadManager.getInstance().removeDownload(info);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
        }
    }

    void downloadUrl(String url) {
        // For a time of 12345 this gives names like "12345_wallpaper_live4.xml".
        String fileName = System.currentTimeMillis() + "_" + url.substring(url.lastIndexOf('/') + 1);
        String dir = AppDirs.getAppRootDir();
        try {
            File file = new File(dir, fileName);
            if (file.exists()) {
                file.delete();
            }
            // dir + fileName has no separator between the parts, so it matches the File above only
            // if the root directory string ends with one.
            DownloadManager.getInstance().startDownload(url, fileName, dir + fileName, false, false, new RequestCallBack() {
                @Override
                public void onSuccess(Object responseInfo) {
                    handleDownloaded((File) responseInfo);
                }

                // Runs the base success handler, then parses with parseVideoWallpaperList before
                // deletion. A null list from the parser becomes a failure.
                public void handleDownloaded(File downloaded) {
                    super.onSuccess(downloaded);
                    if (listener != null) {
                        if (!downloaded.exists()) {
                            listener.onThemesFailed();
                        } else {
                            List<WallpaperThemeBean> themeBeans = XmlConfigParser.parseVideoWallpaperList(downloaded.getAbsolutePath());
                            if (themeBeans != null) {
                                listener.onThemesLoaded(themeBeans);
                            } else {
                                listener.onThemesFailed();
                            }
                        }
                    }
                    // Cleanup follows notification and runs even without a listener.
                    removeDownloadByUrl(url);
                    if (downloaded != null && downloaded.exists()) {
                        downloaded.delete();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cancelled) {
                    // Cancellation is reported as onThemesFailed.
                    super.onCancelled(cancelled);
                    if (listener != null) {
                        listener.onThemesFailed();
                    }
                    removeDownloadByUrl(url);
                }

                @Override
                public void onError(Throwable error, boolean isOnCallbackThread) {
                    super.onError(error, isOnCallbackThread);
                    if (listener != null) {
                        listener.onThemesFailed();
                    }
                    removeDownloadByUrl(url);
                }
            });
        } catch (DbException e) {
            // A start-up exception is only printed, and the listener is not informed.
            e.printStackTrace();
        }
    }
}
