/*
 * Starts, restarts and removes file downloads through xUtils' HTTP client and keeps their rows in
 * the app database. The single instance loads every saved DownloadInfo into a list at creation;
 * startDownload adds an info only when none is known for the URL, and requests holds at most one
 * running request per URL. Each request's callbacks record state changes through setState, and
 * removeDownload cancels, drops the info and deletes its row, after which setState no longer
 * writes it.
 */
package com.free.launcher.wallpaperstore.mxdownload;

import android.net.Uri;
import android.text.TextUtils;

import com.free.launcher3d.utils.DbHelper;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches a URL into a file through xUtils' HTTP client and keeps each download in the app's
 * database. The callbacks run on the main thread.
 */
public final class DownloadManager {

    /**
     * The setting that points downloads at another server: scheme, host and port, such as
     * http://127.0.0.1:8080. Each URL then keeps its path and query. Unset, URLs stay as given.
     */
    public static final String CONTENT_SERVER_PROPERTY = "launcher3d.content.server";

    private static DownloadManager instance;

    private final DbManager db;
    private final MergeArrayList<String, DownloadInfo> downloadInfoList = new MergeArrayList<String, DownloadInfo>();
    private final Map<String, Callback.Cancelable> requests = new ConcurrentHashMap<String, Callback.Cancelable>();

    private DownloadManager() {
        // Registered before the first query, so the state column reads back as a DownloadState; if
        // the query fails the list just starts empty.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
        db = DbHelper.AppDatabase;
        try {
            List<DownloadInfo> infos = db.selector(DownloadInfo.class).findAll();
            downloadInfoList.addAllByArraryList(infos);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public DownloadInfo findDownloadInfo(String url) {
        return downloadInfoList.get(url);
    }

    /**
     * A failing saveOrUpdate throws before any request starts, and a new info is then not added to
     * the list.
     */
    public void startDownload(String url, String label, String savePath, boolean autoResume,
                               boolean autoRename, final RequestCallBack callback) throws DbException {
        final DownloadInfo info;
        DownloadInfo known = downloadInfoList.get(url);
        if (known != null) {
            info = known;
            // Cancels the URL's running request so that only the new one reports into this info.
            stopRequest(url);
        } else {
            info = new DownloadInfo();
            info.setUrl(url);
        }
        info.setLabel(label);
        // Stored as an absolute path; the same path is handed to the request as its target file.
        info.setFileSavePath(new File(savePath).getAbsolutePath());
        info.setAutoResume(autoResume);
        info.setAutoRename(autoRename);
        info.setState(DownloadState.WAITING);
        db.saveOrUpdate(info);
        if (known == null) {
            downloadInfoList.add(info);
        }

        // serverUrl may send the request to CONTENT_SERVER_PROPERTY's server, but key stays the
        // URL as given, so lookups ignore that rewrite.
        RequestParams params = new RequestParams(serverUrl(url));
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        params.setSaveFilePath(info.getFileSavePath());
        params.setCancelFast(true);
        final String key = url;
        // A later start of the same URL cancels this request; its end then leaves the new one.
        final Callback.Cancelable[] request = new Callback.Cancelable[1];
        request[0] = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                callback.onWaiting();
            }

            @Override
            public void onStarted() {
                setState(info, DownloadState.STARTED);
                callback.onStarted();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                info.setFileLength(total);
                // Percent done in long arithmetic before the cast: total 2000 and current 500 give
                // 25; an unknown total (0 or less) gives 0. Progress and length reach the database
                // only at the next setState.
                info.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
                callback.onLoading(total, current);
            }

            @Override
            public void onSuccess(File result) {
                setState(info, DownloadState.FINISHED);
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                setState(info, DownloadState.ERROR);
                callback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Only the request still registered for the URL marks the info STOPPED; one
                // cancelled through stopRequest has already left the map, so it cannot overwrite
                // the state of a newer start.
                if (requests.get(key) == request[0]) {
                    setState(info, DownloadState.STOPPED);
                }
                callback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                // The two-argument remove drops the entry only if it is still this request, so a
                // newer request for the URL stays registered.
                requests.remove(key, request[0]);
            }
        });
        requests.put(key, request[0]);
    }

    public void removeDownload(DownloadInfo info) throws DbException {
        stopRequest(info.getUrl());
        downloadInfoList.remove(info);
        db.delete(info);
    }

    private void stopRequest(String url) {
        Callback.Cancelable request = requests.remove(url);
        if (request != null) {
            request.cancel();
        }
    }

    private void setState(DownloadInfo info, DownloadState state) {
        info.setState(state);
        // Writes only the info still held in the list for its URL; one dropped by removeDownload
        // changes in memory but is not saved back.
        if (downloadInfoList.get(info.getUrl()) == info) {
            try {
                db.update(info, "state", "progress", "fileLength");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public static String serverUrl(String url) {
        String server = System.getProperty(CONTENT_SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // With the property set, only path and query are kept: a URL with path /w/1.jpg and query
        // s=2 becomes the server followed by /w/1.jpg?s=2, and any fragment is dropped.
        return server + uri.getEncodedPath() + (uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "");
    }
}
