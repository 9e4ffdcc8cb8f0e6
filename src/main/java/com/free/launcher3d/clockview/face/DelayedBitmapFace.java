/*
 * As a TextureFace it fills the update and getRegion hooks that the base class leaves empty, so
 * code holding a plain TextureFace drives the load-and-swap cycle. A setClockFace call leads to a
 * load on the following update unless one is already running; the finished Pixmap is staged as
 * pendingTexture and becomes region on a later update. Nothing is drawn until the first load
 * completes, since region starts null.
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
 * Same loading scheme as BitmapFace, but the swap is driven through the TextureFace update
 * hook. Registers itself as a clock listener on the UI thread.
 */
public class DelayedBitmapFace extends TextureFace implements ClockChangeListener {

    /**
     * Texture shown through region; owned here and freed on replacement or dispose.
     */
    public Texture texture;
    public TextureRegion region;
    /**
     * Loaded texture not yet applied; update moves it into texture and region.
     */
    public Texture pendingTexture;
    ClockFace2 owner;
    /**
     * loading blocks overlapping loads until onPostExecute; ready is set by the posted runnable
     * and cleared by update.
     */
    boolean loading = false;
    boolean ready = false;

    public DelayedBitmapFace() {
        Launcher.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Launcher.getInstance().addClockListener(DelayedBitmapFace.this);
            }
        });
    }

    @Override
    public void onStart() {

    }

    @Override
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
                // The Pixmap is not owned by its texture data, so it is consumed and freed here
                // before the texture is disposed.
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
        // ready is flipped on the libGDX render thread. The load itself starts in the next
        // update call.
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
     * Guards on the owner field rather than the argument, so a null f still starts a load when an
     * owner is set; f is only passed to a FaceSize source.
     */
    public void loadBitmap(ClockFace2 f) {
        if (loading || owner == null) {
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
                // Shares the BitmapFace.class lock, so only one bitmap conversion across both face
                // types runs at a time; the source is released only when it produced a bitmap.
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
                // The Texture does not take ownership of the Pixmap, which is why update and
                // dispose free it explicitly.
                if (p != null) {
                    PixmapTextureData data = new PixmapTextureData(p, null, false, false, true);
                    // Only staged; update makes it current and frees the old texture.
                    pendingTexture = new Texture(data);
                }
                // Clearing loading even for a null result lets the next ready signal try again.
                loading = false;
            }
        }.execute(AsyncLoader.executor, source);
    }


    @Override
    public TextureRegion getRegion() {
        return region;
    }

    /**
     * Releases the source through FaceBase, then the shown and staged textures with their Pixmaps,
     * and finally removes the clock listener on the UI thread.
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
                Launcher.getInstance().removeClockListener(DelayedBitmapFace.this);
            }
        });
    }
}
