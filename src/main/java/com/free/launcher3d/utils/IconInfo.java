package com.free.launcher3d.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes the feedback request body for the feedback service: the UTF-8 bytes in Base64, on one
 * line.
 */
public class IconInfo {

    private static IconInfo instance;

    public static synchronized IconInfo getInstance() {
        if (instance == null) {
            instance = new IconInfo();
        }
        return instance;
    }

    public String encode(String s) {
        return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
