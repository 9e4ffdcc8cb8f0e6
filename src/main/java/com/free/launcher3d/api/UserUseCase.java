package com.free.launcher3d.api;

import android.text.TextUtils;

import com.free.launcher3d.bean.ApiCallbackBean;
import com.free.launcher3d.bean.OpenWeatherBean;
import com.free.launcher3d.bean.OpenWeatherSearchBean;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The launcher's web calls. Each request runs on the io scheduler when subscribed, its JSON answer
 * is read with Gson, and the result or error arrives on the main thread. An answer other than
 * HTTP 200 is an error.
 */
public class UserUseCase {

    /**
     * The setting that points these calls at another server: scheme, host and port, such as
     * http://127.0.0.1:8080. Each URL then keeps its path and query. Unset, URLs stay as given.
     */
    public static final String API_SERVER_PROPERTY = "launcher3d.api.server";

    /**
     * OpenWeatherMap's find call: the cities matching a name.
     */
    public static Observable<OpenWeatherSearchBean> getWeatherSearch(String url) {
        return request(url, null, OpenWeatherSearchBean.class);
    }

    /**
     * OpenWeatherMap's weather call: the current weather of one city or place.
     */
    public static Observable<OpenWeatherBean> getWeather(String url) {
        return request(url, null, OpenWeatherBean.class);
    }

    /**
     * Posts the form action=&lt;action&gt;&amp;data=&lt;data&gt; to the feedback service.
     */
    public static Observable<ApiCallbackBean> postFeedback(String url, String action, String data) {
        try {
            return request(url, "action=" + URLEncoder.encode(action, "UTF-8") + "&data=" + URLEncoder.encode(data, "UTF-8"), ApiCallbackBean.class);
        } catch (IOException e) {
            return Observable.error(e);
        }
    }

    /**
     * A GET, or a form POST when form is not null.
     */
    private static <T> Observable<T> request(final String url, final String form, final Class<T> type) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
                try {
                    if (form != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                    try {
                        return new Gson().fromJson(reader, type);
                    } finally {
                        reader.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Quotes what a URL may not hold as typed, such as the spaces of a city name, then applies
     * API_SERVER_PROPERTY.
     */
    static String serverUrl(String url) throws Exception {
        URL u = new URL(url);
        String ascii = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef()).toASCIIString();
        String server = System.getProperty(API_SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return ascii;
        }
        URI uri = URI.create(ascii);
        return server + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
    }
}
