/*
 * Glide model loader that turns a ComponentName into an AppIconFetcher; the nested factory builds
 * a fresh loader each time and has nothing to release. getResourceFetcher casts the raw model to
 * ComponentName, so a model of any other type throws ClassCastException, and the requested width
 * and height play no part.
 */
package com.free.launcher3d.glide;

import android.content.ComponentName;
import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

public class AppIconLoader implements ModelLoader {

	public AppIconLoader() {

	}

	public DataFetcher<InputStream> buildFetcher(ComponentName model, int width, int height) {

		// create instance fetcher
		return new AppIconFetcher(model);
	}



	public static class AppIconLoaderFactory implements ModelLoaderFactory<ComponentName, InputStream> {

		public AppIconLoaderFactory() {

		}

		@Override
		public ModelLoader<ComponentName, InputStream> build(Context context, GenericLoaderFactory factories) {
			return new AppIconLoader();
		}

		@Override
		public void teardown() {
			// Do nothing.
		}
	}

	@Override
	public DataFetcher getResourceFetcher(Object model, int width, int height) {
		return buildFetcher((ComponentName)model,width,height);
	}
}
