/*
 * Fetches the remote "new theme" config XML, parses it with XmlConfigParser.parseThemeConfig, and
 * hands a ConfigBean or a failure to the ConfigListener. loadNewThemeConfig builds a time-stamped
 * local path under the app root and the URL from useGithub, then starts the download. The
 * anonymous RequestCallBack reports the outcome, calls cancelDownload to clear the manager's
 * record for the URL, and on success deletes the parsed file. Any download error flips useGithub,
 * so the next call on this instance uses the other host.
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

public class NewThemeConfigLoader {
    /**
     * Listener for results; a null value silences reporting but not cleanup.
     */
    ConfigListener callback;

    /**
     * Public host switch, toggled on error and kept for later calls on this object.
     */
    public boolean useGithub = true;

    public NewThemeConfigLoader(ConfigListener callback) {
        this.callback = callback;
    }

    public void loadNewThemeConfig(){
        // For example, at 123 ms this becomes 123_config_new_theme.xml, so repeated loads do not
        // share a path.
        String fileName = System.currentTimeMillis() + "_config_new_theme.xml";
        String target = AppDirs.getAppRootDir();

        // Both bases end in config_new_theme.xml; only the host part depends on useGithub.
        String url = (useGithub ? "https://raw.githubusercontent.com/example-user/Wallpaper/master/app/src/main/res/xml/" : "http://203.0.113.10/wallpaper/res/xml/") + "config_new_theme.xml";
        try {
            File file = new File(target , fileName);
            // Clears any stale file at the same name before the download writes there.
            if(file.exists()){
                file.delete();
            }

            // The url doubles as the key that cancelDownload later uses to find the record.
            DownloadManager.getInstance().startDownload(url, fileName ,
                    target + fileName, false, false, new RequestCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            // The result object is cast to File, so the manager must deliver the
                            // saved file here.
                            handleDownloadedFile((File) o);
                        }

                        public void handleDownloadedFile(File downloadedFile) {
                            super.onSuccess(downloadedFile);
                            // 下载完成了
                            if(null != callback) {
                                if(!downloadedFile.exists()){
                                    callback.onConfigFailed();
                                } else {
                                    // A missing file and a null parse result both end in
                                    // onConfigFailed.
                                    ConfigBean configBean = XmlConfigParser.parseThemeConfig(downloadedFile.getAbsolutePath());
                                    if(null != configBean) {
                                        callback.onConfigLoaded(configBean);
                                    } else {
                                        callback.onConfigFailed();
                                    }
                                }
                            }
                            // Removes the record so the same URL can be downloaded again later.
                            cancelDownload(url);
                            // The file is deleted after the listener has run, so listeners must
                            // not keep using its path.
                            if(null != downloadedFile && downloadedFile.exists()){
                                downloadedFile.delete();
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            super.onCancelled(cex);
                            // Cancellation is reported as failure; the record is then cleared.
                            if(null != callback) {
                                callback.onConfigFailed();
                            }
                            cancelDownload(url);
                        }

                        @Override
                        public void onError(Throwable error, boolean isOnCallback) {
                            super.onError(error, isOnCallback);
                            if(null != callback) {
                                callback.onConfigFailed();
                            }
                            cancelDownload(url);
                            // Only the next loadNewThemeConfig call uses the switched host; no
                            // retry happens here.
                            useGithub = !useGithub;
                        }
                    });
        } catch (DbException e) {
            e.printStackTrace();
            // If starting the download throws, the listener still receives a failure.
            if(null != callback) {
                callback.onConfigFailed();
            }
        }
    }

    void cancelDownload(String key) {
        // Removes the manager's record for the URL when one exists; a DbException is printed and
        // otherwise ignored.
        DownloadInfo info = DownloadManager.getInstance().findDownloadInfo(key);
        if (info != null) {
            try {
                DownloadManager.getInstance().removeDownload(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
