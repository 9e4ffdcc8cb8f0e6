/*
 * Shows an Android View inside the libGDX scene as a texture. setView places the view in an
 * off-screen WidgetViewGroup attached to the launcher's workspace container, and layout sizes the
 * view and a backing bitmap to the actor. When the group's invalidate overrides mark the wrapper
 * dirty, draw paints the view into the bitmap, copies it to a Pixmap on AsyncLoader's executor and
 * swaps in a new texture. Touch down and up on the actor are replayed as MotionEvents on the
 * view's thread. setView must run before clear, layout or touches do anything.
 */
package com.free.launcher3d.workspace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.utils.AsyncLoader;
import com.free.launcher3d.utils.IconCache;

public class GLWidgetWrapper extends AppIconWidget {

    /**
     * The wrapped view. setView sets it, and clear nulls it later on the view's thread.
     */
    View hostView;
    /**
     * ARGB_8888 bitmap at the actor's integer size. draw paints into it, and the background copy
     * reads it.
     */
    Bitmap cacheBitmap;
    /**
     * oldTexture is only non-null while onPostExecute swaps in a new texture.
     */
    Texture texture, oldTexture;
    /**
     * Set by WidgetViewGroup's invalidate overrides and consumed by draw.
     */
    boolean dirty;
    /**
     * True from onPreExecute until the copy finishes or fails. While it is set, the bitmap is
     * neither redrawn nor recycled.
     */
    boolean updating;
    /**
     * Set by clear and reset by setView. It makes a late onPostExecute discard its texture.
     */
    boolean cleared;
    WidgetViewGroup container;

    @Override
    public void clear() {
        super.clear();
        cleared = true;
        // Removing the container and dropping the view references happens later on the view's
        // thread. The bitmap (unless a copy still reads it) and textures are released right here. hostView must be non-null, so
        // this expects setView to have run.
        hostView.post(new Runnable() {
            @Override
            public void run() {
                if (container != null && container.getParent() != null)
                    ((ViewGroup) container.getParent()).removeView(container);
                container = null;
                hostView = null;
            }
        });

        if (cacheBitmap != null && !cacheBitmap.isRecycled() && !updating) {
            cacheBitmap.recycle();
        }
        cacheBitmap = null;

        if (texture != null) {
            texture.dispose();
        }
        texture = null;

        if (oldTexture != null) {
            oldTexture.dispose();
        }
        oldTexture = null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();

        // While a copy is running, dirty stays true, so the capture is retried on the first frame
        // after it finishes.
        if (dirty && !updating) {
            Canvas canvas = Launcher.measureCanvas;

            // dirty is still cleared below when this is skipped, so a change made before layout
            // has built the bitmap waits for the next invalidate.
            if (canvas != null && container != null && hostView != null && cacheBitmap != null) {
                // Clears to transparent so the previous frame's pixels do not show through.
                cacheBitmap.eraseColor(0);
                canvas.setBitmap(cacheBitmap);
                // Drawn through the group because WidgetViewGroup's own draw and dispatchDraw are
                // empty.
                container.drawChild(canvas, hostView, container.getDrawingTime());
                // Detaches the bitmap from the shared canvas so later users of
                // Launcher.measureCanvas do not paint into it.
                canvas.setBitmap(null);
                new AsyncLoader<Bitmap, Integer, Pixmap>() {
                    @Override
                    protected Pixmap doInBackground(Bitmap... params) {
                        try {
                            return params[0] != null ? IconCache.copyBitmapToPixmap(params[0]) : null;
                        } catch (Exception ex) {
                            // A failed copy clears updating here; onPostExecute then receives null
                            // and keeps the current texture.
                            updating = false;
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Pixmap bitmap) {
                        if (bitmap != null) {
                            // The new texture is created before the old one is disposed, so there
                            // is always a texture to draw.
                            oldTexture = texture;
                            texture = IconCache.pixmapToTexture(bitmap);
                        }
                        // If clear ran during the copy, the fresh texture is dropped, because
                        // clear already released the earlier ones.
                        if (cleared && texture != null) {
                            texture.dispose();
                            texture = null;
                        }
                        if (oldTexture != null) {
                            oldTexture.dispose();
                            oldTexture = null;
                        }
                        updating = false;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        updating = true;
                    }
                }.execute(AsyncLoader.executor, cacheBitmap);
            }
            dirty = false;
        }

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // Nothing is drawn until the first capture has completed.
        if (texture != null) {
            batch.draw(texture, getX(), getY(), getWidth(), getHeight());
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        return super.hit(x, y, touchable);
    }

    @Override
    public void layout() {
        // Sizes are truncated, so an actor 120.7 wide gets a 120 px bitmap and view.
        int width = (int) getWidth();
        int height = (int) getHeight();

        if (container != null && hostView != null && width > 0 && height > 0) {
            // On a size change the bitmap is replaced. The old one is recycled only when no copy
            // is reading it.
            if (cacheBitmap != null && (cacheBitmap.getWidth() != width || cacheBitmap.getHeight() != height)) {
                if (!updating) cacheBitmap.recycle();
                cacheBitmap = null;
            }

            if (cacheBitmap == null) {
                cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            // EXACTLY specs force the view to fill the actor's size, whatever its own layout
            // params ask for.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

            hostView.measure(widthSpec, heightSpec);
            hostView.layout(0, 0, width, height);
        }
    }

    public void setView(View view) {
        hostView = view;
        cleared = false;

        container = new WidgetViewGroup(hostView.getContext());
        container.addView(hostView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The container joins the launcher's view tree, but its empty draw keeps it from painting
        // on screen.
        Launcher.getInstance().getWorkspaceContainer().addView(container);

        // Invalidating the actor on the GL thread makes scene2d call layout, which sizes the view.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, final float x, final float y, final int pointer, final int button) {
                // Returning false after clear lets the touch pass to other actors.
                if (container == null) return false;

                hostView.post(new Runnable() {
                    @Override
                    public void run() {
                        final MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN, x, getHeight() - y, 0);
                        if (container != null)
                            container.dispatchTouchEvent(ev);
                    }
                });

                // Claiming the touch down is what delivers the matching touchUp to this listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, final float x, final float y, final int pointer, final int button) {
                super.touchUp(event, x, y, pointer, button);

                if (container == null) return;
                hostView.post(new Runnable() {
                    @Override
                    public void run() {
                        final MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP, x, getHeight() - y, 0);
                        if (container != null)
                            container.dispatchTouchEvent(ev);
                    }
                });

            }

        });
    }

    /**
     * Turns the hosted view's invalidations into the wrapper's dirty flag instead of drawing. Its
     * measure and layout hooks are empty, because GLWidgetWrapper.layout measures hostView
     * directly.
     */
    public class WidgetViewGroup extends ViewGroup {
        public WidgetViewGroup(Context context) {
            super(context);
        }

        @Override
        public void draw(Canvas canvas) {

        }

        @Override
        public void invalidate() {
            // Inside the inner class, plain dirty is the outer field. In invalidate(Rect) the
            // parameter shadows it, so the field is qualified there.
            dirty = true;
        }

        @Override
        public void invalidate(Rect dirty) {
            GLWidgetWrapper.this.dirty = true;
        }

        @Override
        public void invalidate(int l, int t, int r, int b) {
            dirty = true;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
        }


        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }

        @Override
        public void postInvalidate() {
            dirty = true;
        }

        @Override
        public void requestLayout() {
            // A layout request from the view re-invalidates the actor on the GL thread, so layout
            // re-measures it on a later frame.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GLWidgetWrapper.this.invalidate();
                }
            });
        }

        @Override
        public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
            // Returning null stops the invalidation from climbing further up the Android view
            // tree.
            GLWidgetWrapper.this.dirty = true;
            return null;
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            return super.drawChild(canvas, child, drawingTime);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }
    }
}
