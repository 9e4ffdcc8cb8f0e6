/*
 * Downloads the live-wallpaper config XML from a fixed GitHub raw URL, parses it with the
 * wallpaper-config parser and reports a ConfigBean or a failure to a ConfigListener.
 * downloadConfig writes to a timestamped file under the app root and starts one asynchronous
 * download. The anonymous callback parses and then deletes the file on success. On success, cancel
 * or error it removes the manager's record for the URL.
 */
package com.free.launcher3d.download;

import com.free.launcher.wallpaperstore.mxdownload.DownloadInfo;
import com.free.launcher.wallpaperstore.mxdownload.DownloadManager;
import com.free.launcher.wallpaperstore.mxdownload.RequestCallBack;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import com.free.launcher3d.AppDirs;
import com.free.launcher3d.bean.ConfigBean;
import com.free.launcher3d.utils.XmlConfigParser;

import java.io.File;

public class LiveConfigLoader {
    /**
     * May be null, in which case the callbacks only clean up.
     */
    ConfigListener listener;

    public LiveConfigLoader(ConfigListener al) {
        listener = al;
    }
    public void downloadConfig() {
        String url = "https://raw.githubusercontent.com/example-dev/Wallpaper/master/app/src/main/res/xml/config_live.xml";
        // E.g. a time of 12345 yields "12345_config_live.xml", which separates calls made in
        // different milliseconds.
        String fileName = System.currentTimeMillis() + "_" + url.substring(url.lastIndexOf('/') + 1);
        String dir = AppDirs.getAppRootDir();
        try {
            File file = new File(dir, fileName);
            if (file.exists()) {
                file.delete();
            }
            // The path joins dir and fileName without a separator, so the root directory string
            // needs a trailing one to match the File checked above.
            DownloadManager.getInstance().startDownload(url, fileName, dir + fileName, false, false, new RequestCallBack() {
                // Reached only through onSuccess. The base success handling runs first, and
                // parsing happens while the file is still on disk.
                public void handleDownloaded(File downloaded) {
                    super.onSuccess(downloaded);
                    if (listener != null) {
                        if (!downloaded.exists()) {
                            listener.onConfigFailed();
                        } else {
                            ConfigBean configBean = XmlConfigParser.parseWallpaperConfig(downloaded.getAbsolutePath());
                            // A null bean from the parser is passed on as failure.
                            if (configBean != null) {
                                listener.onConfigLoaded(configBean);
                            } else {
                                listener.onConfigFailed();
                            }
                        }
                    }
                    // Record removal and file deletion happen whatever the parse outcome was.
                    removeDownloadByUrl(url);
                    if (downloaded != null && downloaded.exists()) {
                        downloaded.delete();
                    }
                }

                @Override
                public void onSuccess(Object responseInfo) {
                    handleDownloaded((File) responseInfo);
                }

                @Override
                public void onCancelled(Callback.CancelledException cancelled) {
                    // Cancellation is signalled through onConfigFailed.
                    super.onCancelled(cancelled);
                    if (listener != null) {
                        listener.onConfigFailed();
                    }
                    removeDownloadByUrl(url);
                }

                @Override
                public void onError(Throwable error, boolean isOnCallbackThread) {
                    super.onError(error, isOnCallbackThread);
                    if (listener != null) {
                        listener.onConfigFailed();
                    }
                    removeDownloadByUrl(url);
                }
            });
        } catch (DbException e) {
            // An exception while starting the download is printed, and no listener callback
            // follows.
            e.printStackTrace();
        }
    }

    /**
     * Removes the matching download entry if found. A missing entry does nothing, and a removal
     * error is printed and ignored.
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
}
