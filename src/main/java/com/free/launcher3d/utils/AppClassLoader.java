package com.free.launcher3d.utils;

import com.free.launcher3d.bean.AppClassBean;
import com.free.launcher3d.bean.AppInfo;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Looks up the store category of installed apps, which decides the category folder each app
 * joins. The categories are the store's ("social", "photography", "tools", ...), so they came from
 * a remote category service; here they are read from a JSON file named by the system property
 * APP_CLASS_FILE_PROPERTY: an array of {"packageName": ..., "classType": ...}. No host is
 * contacted.
 */
public class AppClassLoader {

    public static final String APP_CLASS_FILE_PROPERTY = "launcher3d.appclass.file";

    /**
     * Emits, once and off the calling thread, the entries of the file for the given apps' packages,
     * then completes. Without the setting, or when the file cannot be read, it ends in onError.
     */
    public static Observable<List<AppClassBean>> loadAppClasses(final List<AppInfo> apps) {
        return Observable.create(new Observable.OnSubscribe<List<AppClassBean>>() {
            @Override
            public void call(Subscriber<? super List<AppClassBean>> subscriber) {
                String path = System.getProperty(APP_CLASS_FILE_PROPERTY);
                try {
                    if (path == null || path.length() == 0) {
                        throw new FileNotFoundException(APP_CLASS_FILE_PROPERTY + " is not set");
                    }
                    AppClassBean[] entries;
                    Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
                    try {
                        entries = new Gson().fromJson(reader, AppClassBean[].class);
                    } finally {
                        reader.close();
                    }

                    Set<String> packages = new HashSet<String>();
                    for (AppInfo info : apps) {
                        packages.add(info.packageName);
                    }
                    List<AppClassBean> result = new ArrayList<AppClassBean>();
                    if (entries != null) {
                        for (AppClassBean bean : entries) {
                            if (packages.contains(bean.getPackageName())) {
                                result.add(bean);
                            }
                        }
                    }
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
