/*
 * Draws the launcher wallpaper behind the workspace. It either shows a static image loaded through
 * the shared asset manager, or renders a model or live wallpaper into an offscreen framebuffer and
 * draws that. loadWallpaper picks the mode from the wallpaper loader's config. Each render call
 * updates the crop rectangle, then either draws through the framebuffer, draws through a ripple
 * effect, or draws the texture directly. The framebuffer, path, draw size, uvRect and tint are
 * static, so drawTexture and getTexture work without an instance. setSize must run first, because
 * the draw size defaults to zero.
 */
package com.free.launcher3d.workspace;

import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.l.RippleEffect;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.services.WallpaperLoader;
import com.free.launcher3d.utils.IconRenderer;

import java.io.File;

import static com.free.launcher3d.workspace.a.BaseModel3d.assets;

public class WallpaperBackground implements Disposable {

    /**
     * Shared by all instances; created once in loadWallpaper for non-static wallpaper types, and
     * disposed and set to null in dispose.
     */
    public static FrameBuffer frameBuffer;
    public static boolean enabled = true;
    /**
     * Requested horizontal pan of the crop, clamped to 0..1 in updateUvRect.
     */
    float scrollOffset = 0;
    /**
     * Eased toward targetOffset each frame; only its x component positions the crop.
     */
    Vector2 currentOffset = new Vector2();
    Vector2 targetOffset = new Vector2();
    /**
     * Set only for config type 0; while false, updateUvRect leaves uvRect at its last value.
     */
    boolean staticWallpaper = false;
    static float drawWidth;
    static float drawHeight;
    static String wallpaperPath;
    RippleEffect renderer;
    /**
     * Static running total of frame deltas in seconds, passed to the model wallpaper as its
     * animation time.
     */
    static float elapsedTime;

    static Color tintColor = new Color(1, 1, 1, 1);

    public WallpaperBackground() {
        loadWallpaper();
    }

    /**
     * The tint alpha is multiplied by opacity, so alpha 1 at opacity 0.5 draws at half alpha. The
     * caller must have begun the batch. Returns true whether or not a texture was drawn.
     */
    public static boolean drawTexture(Batch batch, float opacity) {
        batch.setColor(getTintColor().r, getTintColor().g, getTintColor().b, getTintColor().a * opacity);
        Texture texture = getTexture();
        if (texture != null) {
            if (IconRenderer.useShadow || IconRenderer.useTintFilter) {
                // The framebuffer path passes uvRect's V range unswapped.
                batch.draw(texture, 0, 0, drawWidth, drawHeight, uvRect.x, uvRect.y, uvRect.width, uvRect.height);
            } else {
                // V coordinates swapped to flip the image vertically
                batch.draw(texture, 0, 0, drawWidth, drawHeight, uvRect.x, uvRect.height, uvRect.width, uvRect.y);
            }
        }
        return true;
    }

    /**
     * Returns the framebuffer's colour texture when shadow or tint is on and the framebuffer
     * exists. Otherwise it returns the image asset, but only once the asset manager reports it
     * loaded, and null before that.
     */
    public static Texture getTexture() {
        Texture texture = null;
        if ((IconRenderer.useShadow || IconRenderer.useTintFilter) && frameBuffer != null) {
            texture = frameBuffer.getColorBufferTexture();
        } else {
            if (!TextUtils.isEmpty(wallpaperPath) && assets.isLoaded(wallpaperPath)) {
                texture = assets.get(wallpaperPath, Texture.class);
            }
        }
        return texture;
    }

    private static Color getTintColor() {
        return tintColor;
    }

    /**
     * Does nothing if the loader or its config is missing.
     */
    public void loadWallpaper() {
        WallpaperLoader loader = ThemeManager.getInstance(WallpaperLoader.class);
        if (loader != null && loader.getConfig() != null) {
            // type 0 is a static image wallpaper
            if (loader.getConfig().getType() == 0) {
                staticWallpaper = true;
                File file = WallpaperLoader.getWallpaperFile("default_wallpaper.jpg");

                // The path is recorded even when the file is absent; the image is then never
                // queued, so getTexture keeps returning null for it.
                wallpaperPath = file.getAbsolutePath();
                boolean exists = file.exists();
                if (exists) {
                    assets.load(wallpaperPath, Texture.class);
                }
            } else {
                // An existing framebuffer is kept; a new one matches the current screen size and
                // has a depth buffer.
                if (frameBuffer == null) {
                    frameBuffer = new FrameBuffer(Pixmap.Format.RGB565, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
                }
            }
        }
    }

    public void touchDown(float stageX, float stageY) {
        if (renderer != null) {
            renderer.touchDown(stageX, stageY);
        }
    }

    public void onTouchUp(float stageX, float stageY, float dropX, float dropY) {
        if (renderer != null) {
            renderer.touchDragged(stageX, stageY);
        }
    }

    public void setSize(int width, int height) {
        drawWidth = width;
        drawHeight = height;
    }

    public void render(Batch batch, Camera camera, float opacity) {
        if (!enabled) {
            return;
        }

        // Drops the ripple when glow is off, so it is rebuilt from the current texture if glow is
        // turned on again.
        enabled = true;

        if (!IconRenderer.drawGlow && renderer != null) {
            renderer.dispose();
            renderer = null;
        }
        // Updated before drawing, so the crop reflects this frame's drag.
        updateUvRect();

        batch.setColor(getTintColor().r, getTintColor().g, getTintColor().b, getTintColor().a * opacity);
        batch.setProjectionMatrix(camera.combined);

        if (IconRenderer.useShadow || IconRenderer.useTintFilter) {
            WallpaperLoader loader = ThemeManager.getInstance(WallpaperLoader.class);
            if (loader != null) {

                //support model background

                if (loader.getModelWallpaper() != null) {
                    if (frameBuffer != null) {
                        // Clears to opaque black and renders the model into the framebuffer. end()
                        // must come before batch.begin() so the final draw goes to the screen.
                        frameBuffer.begin();
                        Gdx.gl.glClearColor(0, 0, 0, 1);
                        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

                        elapsedTime = (elapsedTime + Gdx.graphics.getDeltaTime());

                        loader.getModelWallpaper().render(
                                null,
                                elapsedTime,
                                batch,
                                Launcher.getInstance().getWorkspace().getStage2().getCamera(),
                                Gdx.graphics.getWidth() / 2,
                                Gdx.graphics.getHeight() / 2,
                                Gdx.graphics.getWidth(),
                                Gdx.graphics.getHeight(),
                                1, 1,
                                getTintColor().a * opacity);

                        frameBuffer.end();


                        batch.begin();

                        Texture texture = getTexture();
                        if (texture != null) {
                            // Copies the whole framebuffer in pixel coordinates with flipY set,
                            // ignoring uvRect. A framebuffer texture is stored upside down
                            // relative to screen order.
                            batch.draw(texture, 0, 0, drawWidth, drawHeight, 0, 0, Gdx.graphics.getWidth(),
                                    Gdx.graphics.getHeight(), false, true);
                        }
                        batch.end();

                        // Returning skips the glow and plain paths. If the framebuffer is null,
                        // control falls through to them instead.
                        return;
                    }
                } else if (loader.getLiveWallpaper() != null && loader.getLiveWallpaper().isReady()) {
                    if (frameBuffer != null) {
                        frameBuffer.begin();
                        Gdx.gl.glClearColor(0, 0, 0, 1);
                        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

                        elapsedTime = (elapsedTime + Gdx.graphics.getDeltaTime());
                        loader.getLiveWallpaper().render();

                        frameBuffer.end();

                        batch.begin();

                        Texture texture = getTexture();
                        if (texture != null) {
                            batch.draw(texture, 0, 0, drawWidth, drawHeight, 0, 0, Gdx.graphics.getWidth(),
                                    Gdx.graphics.getHeight(), false, true);
                        }
                        batch.end();

                        return;
                    }

                }
            }
        }
        // The ripple effect is created lazily, once a texture exists, and draws with the camera
        // alone rather than the batch.
        if (IconRenderer.drawGlow) {
            Texture texture = getTexture();
            if (renderer == null && texture != null) {
                renderer = new RippleEffect(texture);
            }
            if (renderer != null) {
                renderer.render(camera);
            }
        } else {

            batch.begin();
            Texture texture = getTexture();
            if (texture != null) {
                batch.draw(texture, 0, 0, drawWidth, drawHeight, uvRect.x, uvRect.height, uvRect.width, uvRect.y);
            }
            batch.end();
        }
    }

    /**
     * The width and height fields hold the right and bottom texture coordinates (u2, v2), not a
     * size.
     */
    public static final Rectangle uvRect = new Rectangle(0, 0, 1, 1);

    /**
     * Crops the texture to the screen's aspect ratio. With a 1080x1920 screen the ratio is 1.778;
     * a 2160x1920 texture gives a width of 1920/1.778/2160 = 0.5, and centring gives uvRect (0.25,
     * 0, 0.75, 1).
     */
    public void updateUvRect() {
        if (!staticWallpaper) {
            return;
        }
        if (IconRenderer.drawOutline) {
            if (Gdx.input.isTouched() && Gdx.input.getDeltaX() != 0) {
                // Moves 0.3 per dragged frame against the drag direction; a still finger moves
                // nothing. Clamping keeps the offset in 0..1, so startX stays inside the croppable
                // range.
                scrollOffset += (Gdx.input.getDeltaX() > 0f) ? -0.3f : 0.3f;
                scrollOffset = MathUtils.clamp(scrollOffset, 0, 1);
            }

            targetOffset.x = scrollOffset;
            // Closes 2% of the gap each frame, so the pan eases toward the drag target.
            currentOffset.lerp(targetOffset, 0.02f);
        }

        float screenW = Gdx.graphics.getWidth();
        float screenH = Gdx.graphics.getHeight();
        Texture texture = getTexture();
        if (texture != null) {
            int textureWidth = texture.getWidth();
            int textureHeight = texture.getHeight();
            float widthHeightRatio = screenH / screenW;

            // Panning applies only when the texture is at least three quarters as wide as it is
            // tall. For a 1440x1920 texture on that screen, width is 0.75 and startX moves over
            // 0..0.25 as the offset goes from 0 to 1.
            if (IconRenderer.drawOutline && textureWidth >= textureHeight * 0.75f) {
                float width = textureHeight / widthHeightRatio / textureWidth;
                float startX = (1 - width) * currentOffset.x;
                uvRect.set(startX, 0, startX + width, 1f);
            } else if (textureWidth >= textureHeight) {
                float width = textureHeight / widthHeightRatio / textureWidth;
                float startX = (1 - width) / 2;

                uvRect.set(startX, 0, startX + width, 1f);
            } else {
                float width = textureHeight / widthHeightRatio / textureWidth;
                float startX = (1 - width) / 2;

                uvRect.set(startX, 0, startX + width, 1f);
            }
        }
    }

    public void onPause() {

    }

    public void touchDragged(float stageX, float stageY) {
        if (renderer != null) {
            renderer.touchUp(stageX, stageY);
        }
    }

    @Override
    public void dispose() {
        if (frameBuffer != null) {
            frameBuffer.dispose();
        }
        // Nulling the static field lets a later loadWallpaper create a fresh framebuffer.
        frameBuffer = null;
        if (renderer != null) {
            renderer.dispose();
        }
        renderer = null;
    }
}
