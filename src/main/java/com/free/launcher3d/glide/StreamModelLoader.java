/*
 * Plugs video sources into Glide's model-loader API. The nested factory builds a loader, and each
 * request's VideoSource, width and height go to a new VideoThumbnailFetcher, which Glide then asks
 * for the InputStream. getResourceFetcher delegates to createFetcher, so both entry points give
 * the same fetcher.
 */
package com.free.launcher3d.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

public class StreamModelLoader implements ModelLoader<VideoSource, InputStream> {

    public DataFetcher<InputStream> createFetcher(VideoSource model, int width, int height) {
        return new VideoThumbnailFetcher(model, width, height);
    }

    public static class StreamModelLoaderFactory implements ModelLoaderFactory<VideoSource, InputStream> {
        @Override
        public ModelLoader<VideoSource, InputStream> build(Context context, GenericLoaderFactory factories) {
            // The loader has no fields, so a new one per build is cheap, and teardown has nothing
            // to release.
            return new StreamModelLoader();
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(VideoSource model, int width, int height) {
        return createFetcher(model, width, height);
    }
}
