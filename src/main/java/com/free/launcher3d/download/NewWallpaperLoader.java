/*
 * Loads one numbered page of the "new wallpaper" list: it builds the page URL, downloads the XML
 * into the app root directory, parses it with XmlConfigParser.parseWallpaperList, and passes the
 * list or a failure to the ThemeListener. loadNewWallpaperPage only builds the URL;
 * downloadNewWallpaperList handles the local name, the transfer, and the outcome callbacks. Each
 * outcome clears the manager's record for the URL, and a successful run deletes the local file. An
 * error flips useGithub, so the next page request on this instance goes to the other host.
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

public class NewWallpaperLoader {
    /**
     * Gets the parsed list or a failure signal; if it is null, results are dropped but cleanup
     * still runs.
     */
    ThemeListener callback;

    /**
     * Public host choice, flipped by onError and read at the next page request.
     */
    public boolean useGithub = true;

    public NewWallpaperLoader(ThemeListener callback) {
        this.callback = callback;
    }

    public void loadNewWallpaperPage(int index){
        // The page number is appended as given; index 2, for example, yields new_wallpaper2.xml,
        // and a negative index yields a name such as new_wallpaper-1.xml.
        String url = (useGithub ? "https://raw.githubusercontent.com/example-user/Wallpaper/master/app/src/main/res/xml/" : "http://203.0.113.10/wallpaper/res/xml/") + "new_wallpaper" + index + ".xml";

        downloadNewWallpaperList(url);
    }

    void cancelDownload(String key) {
        // A missing record is skipped; a DbException on removal is printed and swallowed.
        DownloadInfo info = DownloadManager.getInstance().findDownloadInfo(key);
        if (info != null) {
            try {
                DownloadManager.getInstance().removeDownload(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marked final so the anonymous callback can use url as the record key and in the success
     * path.
     */
    void downloadNewWallpaperList(final String url){
        // Keeps the last path segment behind a millisecond prefix; for a URL ending in
        // /new_wallpaper2.xml at 123 ms the name is 123_new_wallpaper2.xml.
        String fileName = System.currentTimeMillis() + "_" + url.substring(url.lastIndexOf('/') + 1);
        String target = AppDirs.getAppRootDir();
        try {
            File file = new File(target , fileName);
            // Deletes any stale file at that name before the download writes to it.
            if(file.exists()) {
                file.delete();
            }

            // The download is keyed by url, which is how cancelDownload finds it afterwards.
            DownloadManager.getInstance().startDownload(url, fileName ,
                    target + fileName, false, false, new RequestCallBack() {
                       @Override
                        public void onSuccess(Object o) {
                            // The delivered object must be a File, or this cast throws.
                            handleDownloadedFile((File) o);
                        }

                        public void handleDownloadedFile(File downloadedFile) {
                            super.onSuccess(downloadedFile);
                            // 下载完成了
                            if(null != callback) {
                                if (!downloadedFile.exists()) {
                                    callback.onThemesFailed();
                                } else {
                                    // A null list from the parser is reported as failure.
                                    List<WallpaperThemeBean> list = XmlConfigParser.parseWallpaperList(downloadedFile.getAbsolutePath());
                                    if (null != list) {
                                        callback.onThemesLoaded(list);
                                    } else {
                                        callback.onThemesFailed();
                                    }
                                }
                            }
                            // Clears the record so the same page URL can be requested again.
                            cancelDownload(url);
                            // The XML is only needed for parsing, so it is removed after the
                            // listener returns.
                            if(null != downloadedFile && downloadedFile.exists()){
                                downloadedFile.delete();
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            super.onCancelled(cex);
                            // A cancelled download is reported the same way as a failure.
                            if(null != callback) {
                                callback.onThemesFailed();
                            }
                            cancelDownload(url);
                        }

                        @Override
                        public void onError(Throwable error, boolean isOnCallback) {
                            super.onError(error, isOnCallback);
                            if(null != callback) {
                                callback.onThemesFailed();
                            }
                            cancelDownload(url);
                            // Switches host for the next loadNewWallpaperPage call; the failed
                            // page is not retried here.
                            useGithub = !useGithub;
                        }
                    });
        } catch (DbException e) {
            e.printStackTrace();
            // The listener also learns of a failure when the download could not be started.
            if(null != callback) {
                callback.onThemesFailed();
            }
        }
    }
}
