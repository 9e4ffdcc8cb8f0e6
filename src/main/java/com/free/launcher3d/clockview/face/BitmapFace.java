/*
 * Two flags sequence the work: setClockFace records the owner and posts ready to the render
 * thread, the next update consumes ready and calls loadBitmap, and loading stays true until the
 * background result arrives so only one load runs at a time. The finished Pixmap becomes
 * pendingTexture, which a later update moves into region while freeing the previous texture.
 */
package com.free.launcher3d.clockview.face;

import android.graphics.Bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.ClockChangeListener;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.clockview.ClockFace2;
import com.free.launcher3d.clockview.source.BitmapSource;
import com.free.launcher3d.clockview.source.FaceSize;
import com.free.launcher3d.utils.AsyncLoader;
import com.free.launcher3d.utils.IconCache;

/**
 * Face whose texture is built from a BitmapSource in the background, staged, and made current by a
 * later update call. Registers itself as a clock listener on the UI thread.
 */
public class BitmapFace extends FaceBase implements ClockChangeListener {

    /**
     * Texture currently shown through region; freed when replaced or on dispose.
     */
    public Texture texture;
    public TextureRegion region;
    /**
     * Staged result of the last load waiting for update; null when nothing is waiting.
     */
    public Texture pendingTexture;
    ClockFace2 owner;
    boolean loading = false;
    boolean ready = false;

    public BitmapFace() {
        Launcher.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Launcher.getInstance().addClockListener(BitmapFace.this);
            }
        });
    }

    @Override
    public void onStart() {

    }

    /**
     * Runs per frame: a pending ready flag starts a load first, then any staged texture is
     * applied, so the texture from this call's load appears in a later update.
     */
    public void update(Actor actor) {
        if (ready) {
            loadBitmap(owner);
            ready = false;
        }
        // swap in the freshly loaded texture and release the previous one
        if (pendingTexture != null) {
            if (region == null) {
                region = new TextureRegion();
            }
            region.setRegion(pendingTexture);
            if (texture != null) {
                // Textures here are built with disposePixmap false, so their Pixmaps are consumed
                // and freed by hand before the texture itself.
                if (texture.getTextureData() != null) {
                    Pixmap p = texture.getTextureData().consumePixmap();
                    if (p != null) {
                        p.dispose();
                    }
                }
                texture.dispose();
            }
            texture = pendingTexture;
            pendingTexture = null;
        }
    }

    @Override
    public void setClockFace(ClockFace2 face) {
        owner = face;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        });
    }

    @Override
    public void onStop() {
    }

    /**
     * Does nothing while a load is running, when f is null, or without a source; a FaceSize source
     * is handed f before loading.
     */
    public void loadBitmap(ClockFace2 f) {
        if (loading || f == null) {
            return;
        }
        if (source == null) {
            return;
        }
        loading = true;
        if (source instanceof FaceSize) {
            ((FaceSize)source).setClockFace(f);
        }
        new AsyncLoader<BitmapSource, Integer, Pixmap>() {


            @Override
            protected Pixmap doInBackground(BitmapSource...s) {
                // The lock on BitmapFace.class is also taken by DelayedBitmapFace, so conversions
                // from both face types run one at a time. The source is released only after it
                // produced a bitmap; a null source or bitmap yields null.
                synchronized (BitmapFace.class) {
                    BitmapSource bitmapSource = s[0];
                    Bitmap bitmap;
                    if (bitmapSource != null) {
                        bitmap = bitmapSource.getBitmap();
                        if (bitmap != null) {
                            IconCache.getInstance();
                            Pixmap p = IconCache.bitmapToPixmap(bitmap);
                            bitmapSource.release();
                            return p;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = true;
            }

            @Override
            protected void onPostExecute(Pixmap p) {
                super.onPostExecute(p);
                // A null result still clears loading, so a later setClockFace can start a fresh
                // load.
                if (p != null) {
                    // No explicit format, no mipmaps, disposePixmap false and managed true.
                    PixmapTextureData data = new PixmapTextureData(p, null, false, false, true);
                    // Only staged; update makes it current and frees the old texture.
                    pendingTexture = new Texture(data);
                }
                loading = false;
            }
        }.execute(AsyncLoader.executor, source);
    }


    public TextureRegion getRegion() {
        return region;
    }

    /**
     * Frees the current and the staged texture with their Pixmaps, lets FaceBase dispose the
     * source, and unregisters the listener on the UI thread.
     */
    @Override
    public void dispose() {
        super.dispose();
        region = null;
        if (texture != null) {
            if (texture.getTextureData() != null) {
                Pixmap p = texture.getTextureData().consumePixmap();
                if (p != null) {
                    p.dispose();
                }
            }
            texture.dispose();
        }
        texture = null;
        if (pendingTexture != null) {
            if (pendingTexture.getTextureData() != null) {
                Pixmap p = pendingTexture.getTextureData().consumePixmap();
                if (p != null) {
                    p.dispose();
                }
            }
            pendingTexture.dispose();
        }
        pendingTexture = null;
        Launcher.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Launcher.getInstance().removeClockListener(BitmapFace.this);
            }
        });
    }
}
