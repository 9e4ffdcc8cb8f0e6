/*
 * Draws a page snapshot on a grid mesh that can curl around the vertical axis, with its own shader
 * rather than the sprite batch. layout() keeps the flat vertex positions in savedVertices, and
 * setCurvature() rebuilds every bent position from that copy, so bends never pile up;
 * renderWithShader() re-bends only when the angle changes. Rendering ends the caller's batch,
 * issues raw GL draws and begins it again, so it must be called while the batch is running. A
 * panel-frame texture is loaded once, asynchronously, and shared through IconCache; until it
 * arrives the snapshot is drawn alone.
 */
package com.free.launcher3d.effect;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;
import com.free.launcher3d.utils.IconCache;

public class ClothMesh extends GridMesh {
    private ShaderProgram shader;
    /**
     * Static, so one pending load stops every instance from starting another; set before posting
     * to the UI thread and cleared once the texture is stored or the bitmap comes back null.
     */
    public static boolean loadingBackground;
    /**
     * Field initialisers run after the GridMesh constructor, so this takes the length of the
     * vertex array built there; it holds the unbent positions copied in layout().
     */
    float savedVertices[] = new float[vertices.length];

    /**
     * Null until the panel texture is ready; renderWithShader takes its two-texture path once it
     * is set.
     */
    TextureRegionDrawable background = null;

    public ClothMesh(int width, int height, boolean flip) {
        super(width, height, flip);
        shader = createShader();
        loadBackground();
    }

    /**
     * Rotates the getXDiv()+1 vertices starting at ix * getRowStride() about a vertical axis
     * through the horizontal centre of the bounds, reading from savedVertices and writing into
     * vertices; only x and the third component, held in the local named y, change. Example: radius
     * 1.5708 turns a vertex 100 right of centre with third component 0 into x = centre, third
     * component -100.
     */
    private void bendVertices(int ix, float radius) {

        RectF mBounds = getBounds();
        float mCenterX = (mBounds.left + mBounds.right) * 0.5f;

        int dx = getXDiv();
        float[] curVertices = vertices;
        float[] srcVertices = savedVertices;
        float sin = (float) Math.sin(radius);
        float cos = (float) Math.cos(radius);

        int offset, w;

        offset = ix * getRowStride();
        float x, y;
        for (int iy = 0, end = dx; iy <= end; ++iy, offset += 3) {
            w = positionIndex(offset);
            x = srcVertices[w] - mCenterX;

            w = positionIndex(offset + 2);
            y = srcVertices[w];
            curVertices[positionIndex(offset)] = x * cos + y * sin + mCenterX;
            curVertices[positionIndex(offset + 2)] = -x * sin + y * cos;
        }
    }


    /**
     * Must run on the Android UI thread: builds a throwaway View with the panel_frame background,
     * lays it out at the full GL surface size and returns its drawing cache, which can be null;
     * the caller checks.
     */
    private Bitmap renderPanelBitmap() {
        View view = new View(Launcher.getInstance());
        view.setBackgroundResource(R.drawable.panel_frame);
        view.layout(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    public ShaderProgram createShader() {
        String vertexShader = Gdx.files.internal("shaders/vertex_alpha_test.glsl")
                .readString();
        String fragmentShader = Gdx.files.internal("shaders/fragment_alpha_test2.glsl")
                .readString();

        ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
        // A failed compile throws, so constructing a ClothMesh fails instead of rendering with a
        // broken program.
        if (!shader.isCompiled()) {
            throw new IllegalArgumentException("Error compiling shader: " + shader.getLog());
        }
        return shader;
    }

    /**
     * Starts at -1 so the first render applies its angle; layout() sets it to 0 after flattening,
     * so an angle of 0 then needs no re-bend.
     */
    float lastAngle = -1;

    public void setCurvature(float curvature) {
        int dx = getYDiv();
        // each column bends a little less than the previous one, capped at a half turn
        float radius = curvature * 5.235988f;
        float delta = 2.094395f / dx;
        // Example with 10 divisions: curvature 0.5 starts at 2.618 with step 0.2094, so the
        // columns bend by 2.618, 2.409 and so on down to 0.524; curvature 1 starts at 5.236, so
        // every column is held near the 3.141593 clamp; curvature 0 writes the flat copy back.
        for (int ix = 0, end = dx; ix <= end; ++ix) {
            bendVertices(ix, -Math.min(radius, 3.141593f));
            radius = Math.max(0, radius - delta);
        }
        refreshVertices();
    }

    @Override
    protected void layout(float l, float t, float width, float height) {
        super.layout(l, t, width, height);
        // The base layout rebuilds flat positions; copying them here makes them the reference
        // every later bend starts from, and setCurvature(0) then writes that flat state into
        // vertices.
        System.arraycopy(vertices, 0, savedVertices, 0, vertices.length);
        setCurvature(0);
        lastAngle = 0;
    }

    public void renderWithShader(Matrix4 matrix, Batch batch, float alpha, TextureRegion snapshot,
                                 float angle, float animProgress) {
        // Returns before touching the batch, so a missing snapshot leaves the caller's batch
        // running.
        if (snapshot == null)
            return;
        // Pending sprites are flushed and the batch ended so the raw GL draws are not mixed with
        // batched state; batch.begin() at the end restores it.
        batch.flush();
        batch.end();
        loadBackground();
        if (lastAngle != angle) {
            setCurvature(angle);
            lastAngle = angle;
        }

        {
            //enableAnimation
            if (LayoutMetrics.enableAnimation) {
                // Animated path: depth test on with depth writes off, back faces culled, and
                // colour blended as premultiplied alpha.
                Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
                shader.begin();
                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl20.glBlendFuncSeparate(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_DST_ALPHA);
                Gdx.gl.glDepthMask(false);
                Gdx.gl.glEnable(GL20.GL_CULL_FACE);
                Gdx.gl.glCullFace(GL20.GL_BACK);

                shader.setUniformMatrix("u_projTrans", matrix);
                shader.setUniformi("alphatest", 0);
                shader.setUniformf("t_colorAlpha", alpha);
                shader.setUniformi("preAlpha", -1);

                if (background == null) {
                    shader.setUniformi("hasbg", -1);
                    snapshot.getTexture().bind();
                } else {
                    shader.setUniformi("hasbg", 1);
                    shader.setUniformf("bgAlpha", animProgress);

                    Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
                    TextureRegion bg = background.getRegion();
                    // Texture.bind(unit) activates that unit itself, so the background ends on
                    // unit 1 as u_texture and the snapshot on unit 0 as u_texture2, whatever
                    // glActiveTexture selected just before.
                    bg.getTexture().bind(1);
                    shader.setUniformi("u_texture", 1);
                    Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE1);
                    snapshot.getTexture().bind(0);
                    shader.setUniformi("u_texture2", 0);
                }
                mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, getIndexCount());
                shader.end();

                Gdx.gl.glDisable(GL20.GL_CULL_FACE);
                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA,
                        GL20.GL_ONE_MINUS_SRC_ALPHA);
                Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
                Gdx.gl.glDepthMask(false);
            } else {
                // Static path draws the mesh twice over one depth buffer: first with depth writes
                // on, blending off and alphatest 1, then with premultiplied blending, depth writes
                // off and alphatest -1.
                Gdx.gl.glDepthMask(true);
                Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
                Gdx.gl.glDisable(GL20.GL_BLEND);
                shader.begin();
                shader.setUniformMatrix("u_projTrans", matrix);
                shader.setUniformi("alphatest", 1);
                shader.setUniformf("t_colorAlpha", alpha);
                shader.setUniformi("preAlpha", -1);
                snapshot.getTexture().bind();
                mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, getIndexCount());

                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
                Gdx.gl.glDepthMask(false);
                shader.setUniformMatrix("u_projTrans", matrix);
                shader.setUniformi("alphatest", -1);
                shader.setUniformi("preAlpha", -1);
                shader.setUniformf("t_colorAlpha", alpha);
                snapshot.getTexture().bind();
                mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, getIndexCount());
                shader.end();
                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
                Gdx.gl.glDepthMask(false);
            }
        }
        batch.begin();
    }


    public void loadBackground() {
        if (background != null)
            return;

        // The cache key is the class name, so all ClothMesh instances share one panel texture; an
        // instance that did not start the load picks it up here on a later call.
        Drawable cachedDrawable = IconCache.getInstance()
                .getCachedDrawable(ClothMesh.class.getName());

        if (cachedDrawable != null) {
            background = (TextureRegionDrawable) cachedDrawable;
        } else {

            if (loadingBackground)
                return;

            loadingBackground = true;
            Launcher activity = Launcher.getInstance();
            // The View is drawn on the UI thread, then the texture is created on the GL thread
            // through Gdx.app.postRunnable, since GL objects need the GL context.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = renderPanelBitmap();
                    if (null != bitmap) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (null != bitmap) {
                                    Texture texture = IconCache
                                            .bitmapToTexture(bitmap);
                                    background = new TextureRegionDrawable(new TextureRegion(texture));
                                    IconCache.getInstance().putRegionDrawable(
                                            ClothMesh.class.getName(),
                                            background);
                                    loadingBackground = false;
                                }

                            }
                        });
                    } else {
                        // Clearing the flag on a null bitmap lets the next loadBackground call try
                        // again.
                        loadingBackground = false;
                    }
                }
            });
        }
    }

    @Override
    public void dispose() {
        // Only the mesh and shader are released; the background texture stays in IconCache.
        super.dispose();
        shader.dispose();
    }
}
