/*
 * Registers three loaders with Glide, each keyed by model class and producing an InputStream:
 * ComponentName models go to the app icon loader, VideoSource models to StreamModelLoader's
 * factory, and GlideUrl models to an inline loader. Glide calls applyOptions while building its
 * instance and registerComponents once it exists, so the cache settings are in place before any
 * loader runs.
 */
package com.free.launcher3d.glide;

import android.content.ComponentName;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.free.launcher.wallpaperstore.mxdownload.DownloadManager;
import com.free.launcher3d.AppDirs;

import java.io.File;
import java.io.InputStream;

/**
 * Glide configuration: a 50 MiB disk cache in AppDirs.imagesDir and a 20 MiB memory cache. Web
 * images go to the content server that DownloadManager.CONTENT_SERVER_PROPERTY names, as the
 * store's downloads do.
 */
public class VideoGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        // 50 × 1024 × 1024 = 52,428,800 bytes, well inside int range.
        int diskCacheSize = 1024 * 1024 * 50;

        builder.setDiskCache(
                new DiskLruCacheFactory(
                        new DiskLruCacheFactory.CacheDirectoryGetter() {
                            @Override
                            public File getCacheDirectory() {
                                // Called by the factory when it builds the cache rather than here,
                                // so AppDirs.imagesDir is read at that moment.
                                return new File(AppDirs.imagesDir);
                            }
                        }, diskCacheSize));

        // 20 × 1024 × 1024 = 20,971,520 bytes of decoded resources kept in memory.
        builder.setMemoryCache(
                new LruResourceCache(1024 * 1024 * 20));

    }

    @Override
    public void registerComponents(Context context, Glide glide) {

        glide.register(ComponentName.class, InputStream.class,
                new AppIconLoader.AppIconLoaderFactory());

        glide.register(VideoSource.class, InputStream.class, new StreamModelLoader.StreamModelLoaderFactory());

        // Store thumbnails, previews and category images; with the setting unset, the URL as given.
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        // Each request builds a fresh GlideUrl from what DownloadManager.serverUrl
                        // returns for the original address and fetches it with Glide's stock
                        // HttpUrlFetcher; width and height play no part.
                        return new HttpUrlFetcher(new GlideUrl(DownloadManager.serverUrl(model.toStringUrl())));
                    }
                };
            }

            // The inline loader holds no resources, so there is nothing to tear down.
            @Override
            public void teardown() {
            }
        });
    }
}
