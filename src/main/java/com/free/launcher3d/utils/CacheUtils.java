package com.free.launcher3d.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

public class CacheUtils {

    /**
     * Drops the images Glide holds in memory; the disk cache is kept. Call on the main thread.
     */
    public static void release(Context context) {
        Glide.get(context).clearMemory();
    }
}
