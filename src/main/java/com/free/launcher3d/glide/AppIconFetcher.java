/*
 * Supplies Glide with an app's activity icon as PNG bytes. loadData hands off to loadIcon, which
 * returns null when there is no component or the fetch was cancelled, and otherwise calls
 * decodeIcon. decodeIcon asks the package manager of the Launcher's application for the activity's
 * info and loads its icon. Only when the icon is a BitmapDrawable with a live bitmap does it
 * compress it into an in-memory stream, which it keeps in a field so cleanup can close it
 * afterwards. Any failure, or an icon of another type, yields null.
 */
package com.free.launcher3d.glide;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.free.launcher3d.Launcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppIconFetcher  implements DataFetcher {

	private final ComponentName component;
	/**
	 * Volatile so that a loading thread sees a cancel made from another thread.
	 */
	private volatile boolean cancelled;
	private InputStream stream;

	public AppIconFetcher(ComponentName componentName) {

		component = componentName;
	}

	private InputStream decodeIcon() {

		Bitmap bitmap = null;

		try {
			if (cancelled) return null;

			if (component != null) {

				PackageManager pm = Launcher.getInstance().getApplication().getPackageManager();

				ActivityInfo activityInfo = pm.getActivityInfo(component, 16);

				Drawable icon = activityInfo.loadIcon(pm);

				if (icon != null && icon instanceof BitmapDrawable) {

					bitmap = ((BitmapDrawable) icon).getBitmap();
				}

				if (bitmap != null && !bitmap.isRecycled()) {

					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

					stream = new ByteArrayInputStream(bos.toByteArray());

					return stream;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public InputStream loadIcon(Priority priority) {

		if (component == null) return null;

		if (cancelled) return null;

		return decodeIcon();
	}

	@Override
	public void cancel() {

		cancelled = true;
	}

	@Override
	public void cleanup() {

		System.out.print("cleanup");
		if (stream != null) {

			try {
				stream.close();
			} catch (IOException e) {
			} finally {

				stream = null;
			}
		}
	}

	@Override
	public String getId() {

		// Package and class name joined with a slash form the id Glide uses for this icon.
		return component.getPackageName() + "/" + component.getClassName();
	}

	@Override
	public Object loadData(Priority priority) {
		return loadIcon(priority);
	}
}
