/*
 * Caches libGDX drawables for launcher icons, text labels and image files in one static map keyed
 * by string, and loads app icons in the background. On a miss, the synchronous loaders build a
 * Texture, wrap it in a TextureRegionDrawable or NinePatchDrawable and store it, returning null
 * rather than throwing when loading fails. loadAppIcon and loadAppIconPlain register IconLoadTasks
 * in taskMap, so requests for the same key join one running task; its onPostExecute uploads the
 * texture, caches it and calls every waiting callback. Cached textures belong to the cache:
 * removeDrawable, removeAppIcon, evictAppIcon and clearCache dispose them, so callers must stop
 * drawing a drawable once its key is removed.
 */
package com.free.launcher3d.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.bean.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IconCache {
    /**
     * Shared by all instances; each value owns its texture, which is disposed when the entry is
     * removed through this class. Lookups read it without the lock, while writes lock on it.
     */
    private static final HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
    /**
     * Holds the load task registered for each cache key; an entry leaves through the task's
     * cleanup or clearCache.
     */
    private static final HashMap<String, AsyncLoader> taskMap = new HashMap<String, AsyncLoader>();
    private int iconDensity;
	private PackageManager packageManager;
    static IconCache instance;

    /**
     * Needs Launcher.getInstance() to return a started launcher, since both services come from its
     * application.
     */
    public IconCache() {
        ActivityManager mActivityManager = (ActivityManager) Launcher
                .getInstance().getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = Launcher.getInstance().getApplication().getPackageManager();
        iconDensity = mActivityManager.getLauncherLargeIconDensity();
    }

    /**
     * Round-trips the bitmap through PNG bytes to get a Pixmap, because libGDX cannot read an
     * Android Bitmap directly; PNG ignores the quality argument. The bitmap is recycled, so the
     * caller must not draw it afterwards, and the Pixmap is disposed once the Texture holds its
     * own copy. Creating a Texture uploads to OpenGL, so this must run where the libGDX GL context
     * is current.
     */
    public static Texture bitmapToTexture(Bitmap bm) {
        if (bm == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 0, baos);
        byte[] bytes = baos.toByteArray();
        Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
        Texture retVal = new Texture(pixmap);
        retVal.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        if (bm != null && !bm.isRecycled())
            bm.recycle();
        pixmap.dispose();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Takes ownership of the pixmap and disposes it after the upload, so the caller must not reuse
     * it.
     */
    public static Texture pixmapToTexture(Pixmap pixmap) {
        if (pixmap == null)
            return null;
        Texture retVal = new Texture(pixmap);
        retVal.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        pixmap.dispose();
        return retVal;
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static IconCache getInstance() {
        if (instance == null)
            instance = new IconCache();
        return instance;
    }

    /**
     * Disposes the texture under a region or nine-patch drawable and leaves any other drawable
     * type as is; every other drawable sharing that texture stops drawing too.
     */
    public static void disposeDrawable(Drawable drawable) {
        if (drawable == null)
            return;
        if (drawable instanceof TextureRegionDrawable) {
            TextureRegionDrawable trd = (TextureRegionDrawable) drawable;
            if (trd.getRegion().getTexture() != null)
                trd.getRegion().getTexture().dispose();
        } else if (drawable instanceof NinePatchDrawable) {
            NinePatchDrawable nd = (NinePatchDrawable) drawable;
            nd.getPatch().getTexture().dispose();
        }
    }

    /**
     * Like bitmapToTexture but stops at the Pixmap, so it needs no GL context; the bitmap is
     * recycled, and the caller must dispose the returned Pixmap.
     */
    public static Pixmap bitmapToPixmap(Bitmap bm) {
        if (bm == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 0, baos);
        byte[] bytes = baos.toByteArray();
        if (bm != null) {
            bm.recycle();
        }
        Pixmap retVal = new Pixmap(bytes, 0, bytes.length);
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Uploads the pixmap, disposes it and returns an uncached drawable that owns the new texture.
     */
    public static TextureRegionDrawable pixmapToDrawable(Pixmap pixmap) {
        if (pixmap == null)
            return null;
        Texture retVal = new Texture(pixmap);
        retVal.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        pixmap.dispose();
        TextureRegionDrawable draw = new TextureRegionDrawable(new TextureRegion(
                retVal));
        return draw;
    }

    /**
     * Unlike bitmapToPixmap, this leaves the bitmap usable.
     */
    public static Pixmap copyBitmapToPixmap(Bitmap bm) {
        if (bm == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 0, baos);
        byte[] bytes = baos.toByteArray();
        Pixmap retVal = new Pixmap(bytes, 0, bytes.length);
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Package com.a and class com.a.Main give com.a|com.a.Main; with type -202 and widget id 7
     * they give com.a|com.a.Main_7.
     */
    public static String cacheKey(AppInfo appInfo) {
        // items of type -202 are also keyed by their widget id
        if (appInfo.type == -202) {
            return appInfo.packageName + "|" + appInfo.className + "_"
                    + appInfo.widgetId;
        } else {
            return appInfo.packageName + "|" + appInfo.className;
        }
    }

    /**
     * Keyed by the file's path. Names ending in .9.png become nine-patches with a 4-pixel fixed
     * border on each side, and other files become plain regions; a failed load returns null and
     * caches nothing.
     */
    public Drawable loadFileDrawable(FileHandle f) {
        String fileName = f.path();
        if (drawableCache.containsKey(fileName)) {
            return drawableCache.get(fileName);
        }
        try {
            synchronized (drawableCache) {
                if (fileName.endsWith(".9.png")) {
                    NinePatchDrawable nd = new NinePatchDrawable();
                    nd.setPatch(new NinePatch(new Texture(f), 4, 4, 4, 4));
                    nd.getPatch()
                            .getTexture()
                            .setFilter(Texture.TextureFilter.Linear,
                                    Texture.TextureFilter.Linear);
                    drawableCache.put(fileName, nd);
                    return nd;
                } else {
                    TextureRegionDrawable d = newTextureDrawable(f);
                    drawableCache.put(fileName, d);
                    return d;
                }
            }
        } catch (Exception h) {
            return null;
        }
    }

    /**
     * Builds the package|class key without the widget-id suffix that cacheKey adds for type -202
     * items.
     */
    public Drawable getCachedDrawable(AppInfo appInfo) {
        if (appInfo == null)
            return null;
        String cacheKey = appInfo.packageName + "|" + appInfo.className;
        if (drawableCache.containsKey(cacheKey)) {
            return drawableCache.get(cacheKey);
        } else {
            return null;
        }
    }
    
    public Drawable getCachedDrawable(String cacheKey) {
        if (drawableCache.containsKey(cacheKey)) {
            return drawableCache.get(cacheKey);
        } else {
            return null;
        }
    }

    public Drawable getIconDrawable(String appName, float width, float height) {
        return renderIconDrawable(appName, width, height, Color.WHITE);
    }

    /**
     * Renders the label into a bitmap and caches the result. The key joins name, width and height
     * with | and appends the color with no separator: Mail at 48 by 20 in white gives
     * Mail|48.0|20.0-1, since Color.WHITE is -1 as an int. A null or empty name returns null.
     */
    public Drawable renderIconDrawable(String appName, float width,
            float height, int textColor) {
        if (TextUtils.isEmpty(appName))
            return null;
        String name = appName + "|" + width + "|" + height + textColor;
        if (drawableCache.containsKey(name)) {
            return drawableCache.get(name);
        }
        try {
            synchronized (drawableCache) {
                Bitmap bitmap = TextBitmapFactory.createTextBitmap(appName,
                        width, height, textColor);
                Texture retVal = bitmapToTexture(bitmap);
                TextureRegionDrawable draw = new TextureRegionDrawable(
                        new TextureRegion(retVal));
                drawableCache.put(name, draw);
                return draw;
            }
        } catch (Exception h) {
            return null;
        }
    }

    /**
     * Loads an internal asset by path; the insets apply only to .9.png names. The key is the name
     * alone, so a second call with other insets returns the nine-patch built by the first.
     */
    public Drawable loadTextureDrawable(String textureName, int left, int top,
            int right, int bottom) {
        if (drawableCache.containsKey(textureName)) {
            return drawableCache.get(textureName);
        }
        try {
            synchronized (drawableCache) {
                if (textureName.endsWith(".9.png")) {
                    NinePatchDrawable nd = new NinePatchDrawable();
                    nd.setPatch(new NinePatch(new Texture(textureName), left,
                            top, right, bottom));
                    nd.getPatch()
                            .getTexture()
                            .setFilter(Texture.TextureFilter.Linear,
                                    Texture.TextureFilter.Linear);
                    drawableCache.put(textureName, nd);
                    return nd;
                } else {
                    TextureRegionDrawable d = new TextureRegionDrawable(
                            new TextureRegion(new Texture(textureName)));
                    d.getRegion()
                            .getTexture()
                            .setFilter(Texture.TextureFilter.Linear,
                                    Texture.TextureFilter.Linear);
                    drawableCache.put(textureName, d);
                    return d;
                }
            }
        } catch (Exception h) {
            return null;
        }

    }

    /**
     * Consumes a usable bitmap in both cases: on a hit it is recycled and the cached drawable
     * returned, and on a miss bitmapToTexture recycles it after the upload. A null or recycled
     * bitmap on a miss returns null and caches nothing.
     */
    public Drawable cacheBitmapDrawable(String styleName, Bitmap bm) {
        if (drawableCache.containsKey(styleName)) {
        	if (bm!=null&&!bm.isRecycled()) {
				bm.recycle();
			}
            return drawableCache.get(styleName);
        } else {
            if (bm!=null&&!bm.isRecycled()) {
                synchronized (drawableCache) {
                    Texture retVal = bitmapToTexture(bm);
                    TextureRegionDrawable draw = new TextureRegionDrawable(
                            new TextureRegion(retVal));
                    drawableCache.put(styleName, draw);
                    return draw;
                }
            } else {
                return null;
            }
        }
    }

    public interface IconCallback {
        public void onIconLoaded(Drawable drawable);
    }

    /**
     * Requests a text icon built from the app name under a key such as com.a|com.a.Main|TEXTMail.
     * On a cache hit the callback runs at once; if a task for the key is running, the callback
     * joins it; otherwise a new task is registered, replacing any that is not running. An empty
     * name returns without calling the callback.
     */
    public void loadAppIcon(final AppInfo appInfo, final IconCallback callback) {
		if (TextUtils.isEmpty(appInfo.appName)) {
			return;
		}
        final String cacheKey = appInfo.packageName + "|" + appInfo.className + "|TEXT" + appInfo.appName;
        if (drawableCache.containsKey(cacheKey)) {
            callback.onIconLoaded(drawableCache.get(cacheKey));
        } else {
            if (taskMap.containsKey(cacheKey)) {
                IconLoadTask task = (IconLoadTask) taskMap.get(cacheKey);
                // Rechecks the cache, since the running task may have stored its result after the
                // first check.
                if (task.getStatus() == AsyncLoader.LoadState.RUNNING) {
                    if (drawableCache.containsKey(cacheKey)) {
                        callback.onIconLoaded(drawableCache.get(cacheKey));
                    } else {
                        task.addCallback(callback);
                    }
                    return;
                } else if (task.getStatus() == AsyncLoader.LoadState.FINISHED) {
                    if (drawableCache.containsKey(cacheKey)) {
                        callback.onIconLoaded(drawableCache.get(cacheKey));
                        return;
                    }
                }
            }
            IconLoadTask task = new IconLoadTask(cacheKey, appInfo, true,
                    callback);
            synchronized (taskMap) {
                taskMap.put(cacheKey, task);
            }
            task.execute(AsyncLoader.executor);
        }
    }

    /**
     * Same flow as loadAppIcon, but for the app's rendered icon under cacheKey, so type -202 items
     * get one entry per widget id. Null arguments return without a callback.
     */
    public void loadAppIconPlain(final AppInfo appInfo, final IconCallback callback)
    {
    	if(appInfo==null || callback==null)
    	{
    		return;
    	}
    	final String cacheKey = cacheKey(appInfo);
	    if(drawableCache.containsKey(cacheKey)){
	        callback.onIconLoaded(drawableCache.get(cacheKey));
	    }
	    else{
	        if(taskMap.containsKey(cacheKey)){
	            IconLoadTask task = (IconLoadTask)taskMap.get(cacheKey);
	            if(task.getStatus()==AsyncLoader.LoadState.RUNNING){
	                if(drawableCache.containsKey(cacheKey)){
	                    callback.onIconLoaded(drawableCache.get(cacheKey));
	                    return;
	                }
	                task.addCallback(callback);
	                return;
	            }
	            else if(task.getStatus()==AsyncLoader.LoadState.FINISHED){
	                if(drawableCache.containsKey(cacheKey)){
	                    callback.onIconLoaded(drawableCache.get(cacheKey));
	                    return;
	                }
	            }
	        }
	        IconLoadTask task = new IconLoadTask(cacheKey, appInfo, false, callback);
	        synchronized(taskMap){
	            taskMap.put(cacheKey, task);
	        }
	        task.execute(AsyncLoader.executor, new String[0]);
	    }
    }

    /**
     * Builds the bitmap in doInBackground; onPostExecute then uploads it, caches it under key,
     * calls each collected callback and unregisters the task.
     */
    public class IconLoadTask extends AsyncLoader<String, Integer, Pixmap> {

        public IconLoadTask(String key, AppInfo appInfo, boolean text,
                IconCallback callback) {
            this.key = key;
            this.info = appInfo;
            callbacks.add(callback);
            textIcon = text;
        }

        /**
         * Either renders the name at the workspace icon and label sizes or asks IconRenderer for
         * the app's icon, then converts the bitmap to a Pixmap, which recycles it. An exception or
         * a missing bitmap yields null, which onPostExecute turns into the bundled default icon.
         */
        @Override
        protected Pixmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                if (textIcon) {
                    bitmap = TextBitmapFactory.createTextBitmap(info.appName,
                            LayoutMetrics.workspaceIconSize,
                            LayoutMetrics.workspaceLabelSize, Color.WHITE);
                } else {
                    bitmap = new IconRenderer().loadIcon(Launcher.getInstance().getApplicationContext() , info);
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    return bitmapToPixmap(bitmap);
                }
            } catch (Exception e) {
                System.out.print("e"+e.toString());
            }
            return null;
        }

        /**
         * Unregisters the task and drops its callbacks without calling them.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            cleanup();
        }

        @Override
        protected void onPostExecute(Pixmap pixmap) {
            super.onPostExecute(pixmap);
            TextureRegionDrawable d = null;
            if (pixmap != null) {
                // The pixmap is disposed once uploaded; the texture then belongs to the cached
                // drawable.
                Texture retVal = new Texture(pixmap);
                retVal.setFilter(Texture.TextureFilter.Linear,
                        Texture.TextureFilter.Linear);
                pixmap.dispose();
                d = new TextureRegionDrawable(
                        new TextureRegion(retVal));
                synchronized (drawableCache) {
                    drawableCache.put(key, d);
                }
            } else {
            	// The fallback is cached under the app's key, so a failed load is not retried
            	// until that key is evicted. If the fallback also fails to load, null is stored
            	// and later lookups return null.
            	// Each app gets its own copy, so evicting one app's entry disposes no other's.
            	try {
            	    d = newTextureDrawable(Gdx.files.internal("ic_launcher.png"));
            	} catch (Exception e) {
            	    d = null;
            	}
                synchronized (drawableCache) {
                    drawableCache.put(key, d);
                }
            }
            // Includes callbacks added while the task ran, so every joined request receives the
            // same drawable, which may be null.
            for (IconCallback icon : callbacks) {
                icon.onIconLoaded(d);
            }
            cleanup();
        }

        /**
         * After this runs, callbacks is null, so a late addCallback does nothing.
         */
        void cleanup() {
            synchronized (taskMap) {
                if (taskMap.containsKey(key))
                    taskMap.remove(key);
            }
            info = null;
            key = null;
            callbacks.clear();
            callbacks = null;
        }

        /**
         * True for a name label, false for the app's rendered icon.
         */
        boolean textIcon = false;
        String key;
        AppInfo info;
        ArrayList<IconCallback> callbacks = new ArrayList<IconCallback>();

        public void addCallback(IconCallback cb) {
            if (callbacks != null) {
                callbacks.add(cb);
            }
        }
    }

    /**
     * Ignores empty keys and null icons. Replacing an entry does not dispose the old drawable;
     * putRegionDrawable does.
     */
    public void putDrawable(String key, Drawable icon) {
        if(TextUtils.isEmpty(key)) return;
        if (icon == null)
            return;
        synchronized (drawableCache) {
            drawableCache.put(key, icon);
        }
    }

    public void putRegionDrawable(String key, TextureRegionDrawable icon) {
        removeDrawable(key);
        putDrawable(key, icon);
    }

    /**
     * Like loadFileDrawable, but takes an internal asset path, which also serves as the key.
     */
    public Drawable loadPathDrawable(String name) {
        if (drawableCache.containsKey(name)) {
            return drawableCache.get(name);
        }
        try {
            synchronized (drawableCache) {
                if (name.endsWith(".9.png")) {
                    NinePatchDrawable nd = new NinePatchDrawable();
                    nd.setPatch(new NinePatch(new Texture(name), 4, 4, 4, 4));
                    nd.getPatch()
                            .getTexture()
                            .setFilter(Texture.TextureFilter.Linear,
                                    Texture.TextureFilter.Linear);
                    drawableCache.put(name, nd);
                    return nd;
                } else {
                    TextureRegionDrawable d = newTextureDrawable(Gdx.files.internal(name));
                    drawableCache.put(name, d);
                    return d;
                }
            }
        } catch (Exception h) {
            return null;
        }
    }

    /** A new, uncached drawable of the image file, with linear filtering. */
    private static TextureRegionDrawable newTextureDrawable(FileHandle f) {
        TextureRegionDrawable d = new TextureRegionDrawable(
                new TextureRegion(new Texture(f)));
        d.getRegion()
                .getTexture()
                .setFilter(Texture.TextureFilter.Linear,
                        Texture.TextureFilter.Linear);
        return d;
    }

    public void pause() {
    }

    /**
     * Removes and disposes the entry under cacheKey, the key loadAppIconPlain uses; text icons
     * stay cached.
     */
    public void evictAppIcon(AppInfo appInfo) {
        if (appInfo == null)
            return;
        String key = cacheKey(appInfo);
        if (drawableCache.containsKey(key)) {
            removeDrawable(key);
        }
    }

    public void resume() {

    }

    /**
     * Removes the entry and disposes its texture; an empty or missing key does nothing.
     */
    public void removeDrawable(String key) {
    	if(TextUtils.isEmpty(key)) return;
        synchronized (drawableCache) {
            if (drawableCache.containsKey(key)) {
            	Drawable d = drawableCache.get(key);
            	drawableCache.remove(key);
            	disposeDrawable(d);
            }
        }
    }

    /**
     * Disposes every cached texture, then cancels each registered task with interruption allowed
     * and empties the task map.
     */
    public void clearCache() {
        synchronized (drawableCache) {
        	for(Map.Entry<String, Drawable> vo : drawableCache.entrySet()) disposeDrawable(vo.getValue());
        	drawableCache.clear();
        }
        synchronized (taskMap) {
        	for(Map.Entry<String, AsyncLoader> task:taskMap.entrySet()) {
        		task.getValue().cancel(true);
        	}
        	taskMap.clear();
        }
    }

    /**
     * Same effect as evictAppIcon, with the lookup and removal done under one hold of the cache
     * lock.
     */
    public void removeAppIcon(AppInfo appInfo) {
        if (appInfo == null)
            return;
        String key = cacheKey(appInfo);
        synchronized (drawableCache) {
            if (drawableCache.containsKey(key)) {
                disposeDrawable(drawableCache.get(key));
                drawableCache.remove(key);
            }
        }
    }
}
