/*
 * Shows a live Android widget view as a scene2d actor by rasterising it into a texture. `layout`
 * sizes a backing ARGB bitmap to the actor and measures and lays out the view at that size. When a
 * render is requested, `draw` paints the view into the bitmap on the UI thread, copies it to a
 * Pixmap on a background executor, and then swaps in a new texture drawable. The bitmap and the
 * view references are guarded by the actor's monitor, which is shared by `clear`, `layout` and the
 * render steps. `isRendering` prevents overlapping renders.
 */
package com.free.launcher3d.workspace;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.utils.AsyncLoader;
import com.free.launcher3d.utils.IconCache;

public class WidgetIconActor extends AppIconWidget {
    Bitmap bitmap = null;
    /**
     * Cleared by `draw` after one attempt, so each new snapshot requires this flag to be set true
     * again.
     */
    protected boolean needsRender = false;
    TextureRegionDrawable snapshot;
    /**
     * Keeps the replaced texture only long enough to dispose of it.
     */
    Drawable oldSnapshot;
    GLWidgetSystemIcon.WidgetViewGroup parentGroup;
    View widgetView;
    /**
     * Stays true from scheduling until the copy finishes or is abandoned; while it is true, `draw`
     * starts no new render.
     */
    boolean isRendering = false;

    public WidgetIconActor(GLWidgetSystemIcon.WidgetViewGroup parentGroup, View widgetView) {
        this.parentGroup = parentGroup;
        this.widgetView = widgetView;
        needsRender = true;
    }

    @Override
    public void bind(AppInfo appInfo) {
        // Only stores the app info; there is no pop-in animation and no icon loading.
        this.appInfo = appInfo;
    }

    @Override
    public void clear() {
        super.clear();
        synchronized (this) {
            // Recycles under the lock so that a render in progress on the UI thread never draws
            // into a freed bitmap.
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
            bitmap = null;
        }

        IconCache.disposeDrawable(snapshot);
        snapshot = null;

        IconCache.disposeDrawable(oldSnapshot);
        oldSnapshot = null;

        synchronized (this) {
            // Nulling these under the lock makes any pending UI-thread render take its early-exit
            // path.
            parentGroup = null;
            widgetView = null;
        }
    }

    @Override
    public void layout() {
        // Sizes are truncated, so an actor 99.7 wide produces a bitmap 99 px wide.
        int nWidth = (int) getWidth();
        int nHeight = (int) getHeight();

        if (parentGroup != null && widgetView != null && widgetView instanceof View) {

            if (nWidth > 0 && nHeight > 0) {
                synchronized (this) {
                    // The bitmap is replaced only when the size changes; for example, a resize
                    // from 200×100 to 300×100 frees the old bitmap and allocates a new 300×100
                    // one.
                    if (bitmap != null && (nWidth != bitmap.getWidth() || nHeight != bitmap.getHeight())) {
                        Bitmap temp = bitmap;
                        bitmap = null;
                        if (!temp.isRecycled())
                            temp.recycle();
                    }
                }

                if (bitmap == null && nWidth > 0 && nHeight > 0)
                    bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);

                // EXACTLY forces the widget view to the actor's pixel size, whatever its own
                // preferred size.
                int mode = View.MeasureSpec.EXACTLY;
                int w = View.MeasureSpec.makeMeasureSpec(nWidth, mode);
                int h = View.MeasureSpec.makeMeasureSpec(nHeight, mode);

                widgetView.measure(w, h);
                widgetView.layout(0, 0, nWidth, nHeight);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        if (widgetView != null && needsRender && !isRendering) {
            if (parentGroup != null && widgetView != null && widgetView instanceof View) {
                if (bitmap != null) {
                    isRendering = true;
                    // The Android view must be drawn on the UI thread, so only the scheduling
                    // happens here on the GL thread.
                    Launcher.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            synchronized (WidgetIconActor.this) {
                                if (bitmap == null || bitmap.isRecycled() || parentGroup == null || widgetView == null) {
                                    isRendering = false;
                                    // The abort path clears the flag and posts a relayout back to
                                    // the GL thread.
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            invalidate();
                                        }
                                    });
                                    return;
                                }

                                Canvas measureCanvas = Launcher.measureCanvas;
                                // clear the previous bitmap
                                bitmap.eraseColor(0);
                                // The shared measure canvas is pointed at this bitmap only for the
                                // duration of the draw and detached immediately after.
                                measureCanvas.setBitmap(bitmap);

                                parentGroup.drawChild(measureCanvas, widgetView, parentGroup.getDrawingTime());
                                measureCanvas.setBitmap(null);
                            }
                            // Converting the bitmap to a Pixmap runs on AsyncLoader.executor, off
                            // the UI thread.
                            new AsyncLoader<Bitmap, Integer, Pixmap>() {

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                }

                                @Override
                                protected Pixmap doInBackground(Bitmap... params) {
                                    Pixmap pixmap = null;
                                    try {
                                        synchronized (WidgetIconActor.this) {
                                            // Copies under the lock so that `clear` or `layout`
                                            // cannot recycle the bitmap mid-copy; a recycled
                                            // bitmap yields null.
                                            if (params[0] != null && !params[0].isRecycled()) {
                                                pixmap = IconCache.copyBitmapToPixmap(params[0]);
                                            }
                                        }
                                    } catch (Exception exp) {
                                        isRendering = false;
                                    }
                                    return pixmap;
                                }

                                @Override
                                protected void onPostExecute(Pixmap pixmap) {
                                    if (pixmap != null) {
                                        // The new texture is built before the old one is disposed,
                                        // so `snapshot` is never left pointing at a disposed
                                        // texture.
                                        oldSnapshot = snapshot;
                                        snapshot = IconCache.pixmapToDrawable(pixmap);
                                        IconCache.disposeDrawable(oldSnapshot);
                                        oldSnapshot = null;
                                    }
                                    isRendering = false;
                                }
                            }.execute(AsyncLoader.executor, bitmap);
                        }
                    });
                }
            }
            needsRender = false;
        }

        batch.setColor(this.getColor().r, this.getColor().g, this.getColor().b, this.getColor().a * parentAlpha);
        // Until the first copy completes, nothing is drawn; after that, the snapshot is stretched
        // to the actor's bounds.
        if (snapshot != null)
            snapshot.draw(batch, getX(), getY(), getWidth(), getHeight());
    }
}
