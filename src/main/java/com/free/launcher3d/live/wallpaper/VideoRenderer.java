/*
 * Decodes a video file with Android's MediaPlayer into an external OES texture through a
 * SurfaceTexture and draws it as a screen-covering quad with a small shader. The constructor
 * creates the texture, the shader and a placeholder quad; loadVideo creates the player on the main
 * looper, then configures and prepares it on the GL thread. When the player is prepared, the quad
 * is rebuilt to fill the screen, with texture coordinates cropped so the video covers it without
 * distortion, and playback starts muted and looping. Frame callbacks only set a flag under the
 * object's lock; render consumes it by latching the newest frame on the GL thread. The failed and
 * videoReady flags decide whether render draws anything, and errors, completion, load failures and
 * stop all set failed.
 */
package com.free.launcher3d.live.wallpaper;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.free.launcher3d.LauncherApplication;
import com.free.launcher3d.live.callbacks.ResourceCallbacks;

import java.io.IOException;

public class VideoRenderer implements SurfaceTexture.OnFrameAvailableListener, ResourceCallbacks {
    /**
     * Notified with the video file when the video has finished playing.
     **/
    ResourceCallbacks.FileCallback                completionListener;
    /**
     * Notified of the world size once the video has been prepared.
     **/
    ResourceCallbacks.PointCallback         sizeListener;
    /**
     * Multiplies each position by camTransform and passes the texture coordinate on unchanged.
     */
    String                          vertexShaderSource   =
    "attribute highp vec4 a_position; \n"
    + "attribute highp vec2 a_texCoord0;"
    + "uniform highp mat4 camTransform;"
    + "varying highp vec2 varTexCoordinate;"
    + "void main() \n"
    + "{ \n"
    + " gl_Position = camTransform * a_position; \n"
    + " varTexCoordinate = a_texCoord0;\n"
    + "} \n";
    /**
     * SurfaceTexture output can only be sampled as samplerExternalOES, which needs the
     * GL_OES_EGL_image_external extension.
     */
    String                          fragmentShaderSource = "#extension GL_OES_EGL_image_external : require\n"
                                                         + "uniform samplerExternalOES texture;"
                                                         + "varying highp vec2 varTexCoordinate;" + "void main()         "
                                                         + "        \n" + "{                           \n"
                                                         + "  gl_FragColor = texture2D(texture, varTexCoordinate);    \n"
                                                         + "}";
    private MediaPlayer             mediaPlayer;
    private ShaderProgram           shader;
    private SurfaceTexture          surfaceTexture;
    /**
     * Holds the single texture name filled by glGenTextures and shared by SurfaceTexture, render
     * and dispose.
     */
    private int[]                   textureIds           = new int[1];
    private Mesh                    quad;
    private Camera                  camera;
    /**
     * Set in onPrepared and cleared by stop; render, pause and play do nothing until it is true.
     */
    private boolean                 videoReady           = false;
    /**
     * Written from the frame callback and read in render, always under this object's lock.
     */
    private boolean                 frameAvailable       = false;
    /**
     * Set by errors, completion, an IOException during setup and stop; once set, render draws
     * nothing and returns false.
     */
    private boolean                 failed               = false;
    /**
     * When true, resize leaves the viewport alone and dispose leaves the quad undisposed.
     */
    private boolean                 fixedView            = false;
    private int                     primitiveType        = GL20.GL_TRIANGLES;
    private Viewport                viewport;
    /**
     * Blocks a second loadVideo while player creation is still posted to the main looper.
     */
    boolean preparing=false;

    public VideoRenderer() {
        // Defaults to a viewport the size of the current screen.
        this(new FitViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
    }

    public VideoRenderer(Viewport viewport) {
        shader = new ShaderProgram(vertexShaderSource, fragmentShaderSource);
        initTexture();
        this.viewport = viewport;
        camera = viewport.getCamera();
        // Each vertex has five floats: x, y, z from Position and u, v from TexCoords.
        quad = new Mesh(true, 4, 6, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        // All four positions start at the origin, so the quad covers no area until onPrepared
        // gives it screen-sized corners; only the uv pairs name the texture corners.
        quad.setVertices(new float[] { 0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
        // Two triangles, 0-1-2 and 2-3-0, make up the quad.
        quad.setIndices(new short[] { 0, 1, 2, 2, 3, 0 });
    }

    /**
     * Initializes a new texture for the video.
     **/
    private void initTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        surfaceTexture = new SurfaceTexture(textureIds[0]);
        // The listener can be called on a thread other than the GL thread, which is why the flag
        // it sets is guarded.
        surfaceTexture.setOnFrameAvailableListener(this);
    }


    public void resize(int width, int height) {
        if (!fixedView)
            viewport.update(width, height);
    }

    /**
     * render
     * Call this method to render the video.
     * 
     * @returns boolean true unless the video has stopped (failed or completed)
     */
    public boolean render() {
        // Failure returns false, while a video still loading returns true with nothing drawn, so
        // callers can tell stopped from not yet ready.
        if (failed)
            return false;
        if (!videoReady)
            return true;
        // updateTexImage must run on the thread that owns the GL context; it latches the newest
        // decoded frame, and the flag is reset inside the same lock so a callback arriving
        // meanwhile is not lost.
        synchronized (this) {
            if (frameAvailable) {
                surfaceTexture.updateTexImage();
                frameAvailable = false;
            }
        }
        // Rebinds the external texture because other drawing may have changed the binding since
        // the last frame.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        shader.begin();
        shader.setUniformMatrix("camTransform", camera.combined);
        quad.render(shader, primitiveType);
        shader.end();
        return !failed;
    }

    /**
     * loadVideo
     * Call this method to load a video. The player is created on the UI thread
     * and then prepared asynchronously; playback starts, looping and muted, once
     * it is prepared.
     * 
     * Synchronized to avoid returning true without actually having initiated
     * preparation
     * 
     * @param file the video file to load
     * @return false if the file does not exist, otherwise true
     */
    public synchronized boolean loadVideo(final FileHandle file) {
        // A missing file returns false and leaves all state unchanged.
        if (!file.exists())
            return false;
        // Only the first call starts loading; later calls, while preparing or once a player
        // exists, just return true.
        if (mediaPlayer == null && !preparing) {
            preparing = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() { // The MediaPlayer is created on the UI thread.

                        @Override
                        public void run() {
                            mediaPlayer = new MediaPlayer();
                            // From here mediaPlayer is non-null, which keeps further loadVideo
                            // calls from creating another player.
                            preparing=false;
                            Gdx.app.postRunnable(new Runnable() { // OpenGL commands can only be run on the
                                        // OpenGL thread.

                                        @Override
                                        public void run() {
                                            if (mediaPlayer != null) {
                                                // Clears any failure left from earlier so render can
                                                // draw once the new player is prepared.
                                                failed = false;
                                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                    @Override
                                                    public void onPrepared(MediaPlayer player) {

                                                        // Cover scaling example: on a 1080x1920 screen a
                                                        // 1920x1080 video gets scale max(0.5625, 1.778) =
                                                        // 1.778, so it becomes about 3413x1920; dx = (1080 -
                                                        // 3413) / 2 ≈ -1166 and dy = 0, giving u from about
                                                        // 0.342 to 0.658 and v from 0 to 1, so the middle of
                                                        // the video is shown.
                                                        float videoSizeX = player.getVideoWidth();
                                                        float videoSizeY = player.getVideoHeight();

                                                        float viewx = Gdx.graphics.getWidth();
                                                        float viewy = Gdx.graphics.getHeight();

                                                        // The quad's corners are centered on the origin,
                                                        // spanning half the screen each way.
                                                        float sx1 = -viewx / 2;
                                                        float sy1 = -viewy / 2;

                                                        // Taking the larger ratio makes the scaled video at
                                                        // least as large as the screen on both axes, so it
                                                        // fills the screen and the excess is cropped.
                                                        float scale = Math.max(viewx / videoSizeX, viewy / videoSizeY);
                                                        videoSizeX *= scale;
                                                        videoSizeY *= scale;

                                                        // Align the matrix to center the video
                                                        float dx = (viewx - videoSizeX) / 2;
                                                        float dy = (viewy - videoSizeY) / 2;

                                                        float sx2 = sx1 + viewx;
                                                        float sy2 = sy1 + viewy;

                                                        // The cast drops fractions of a pixel, and abs turns
                                                        // the non-positive offset into the positive crop
                                                        // used for the start texture coordinate.
                                                        dx = Math.abs(Math.abs((int) dx));
                                                        dy = Math.abs(Math.abs((int) dy));

                                                        float u1 = (dx / videoSizeX);
                                                        float v1 = (dy / videoSizeY);
                                                        float u2 = u1 + (viewx / videoSizeX);
                                                        float v2 = v1 + (viewy / videoSizeY);

                                                        // Corners run bottom-left, bottom-right, top-right,
                                                        // top-left, with v2 on the bottom edge and v1 on the
                                                        // top edge.
                                                        quad.setVertices(new float[] { sx1, sy1, 0, u1, v2, sx2, sy1, 0, u2, v2,
                                                                sx2, sy2, 0, u2, v1, sx1, sy2, 0, u1, v1 });

                                                        // Match the viewport to the screen size.
                                                        {
                                                            // The viewport update is posted to the render thread
                                                            // rather than done in this callback.
                                                            viewport.setWorldSize(viewx, viewy);
                                                            Gdx.app.postRunnable(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    viewport.update(Gdx.graphics.getWidth(),
                                                                            Gdx.graphics.getHeight());
                                                                }
                                                            });
                                                        }
                                                        // Set before start, so render begins drawing the
                                                        // quad from its next call.
                                                        videoReady = true;

                                                        // The listener receives the screen size used as
                                                        // world size, not the video's own size.
                                                        if (sizeListener != null)
                                                            sizeListener.onPoint(viewx, viewy);

                                                        player.start();
                                                    }
                                                });

                                                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                                    @Override
                                                    public boolean onError(MediaPlayer player, int what, int extra) {
                                                        // Returning false lets MediaPlayer go on to call the
                                                        // completion listener, which also sets failed.
                                                        failed = true;
                                                        Log.e("VideoPlayer", String.format("Error occured: %d, %d\n", what, extra));
                                                        return false;
                                                    }
                                                });

                                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                                    @Override
                                                    public void onCompletion(MediaPlayer player) {
                                                        failed = true;
                                                        if (completionListener != null)
                                                            completionListener.onFile(file);
                                                    }
                                                });

                                                try {
                                                    // Classpath files, and Internal files not on disk,
                                                    // are opened from the app assets by path(). The
                                                    // descriptor's offset and length select the entry
                                                    // within the package.
                                                    if (file.type() == Files.FileType.Classpath
                                                            || (file.type() == Files.FileType.Internal && !file.file().exists())) {
                                                        // Asset entries inside the package have no path of
                                                        // their own, so the player reads them through a
                                                        // descriptor with offset and length.
                                                        AssetFileDescriptor descriptor = LauncherApplication
                                                                .getInstance()
                                                                .getApplicationContext().getAssets()
                                                                        .openFd(file.path());
                                                        try {
                                                            mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                                                                    descriptor.getStartOffset(),
                                                                    descriptor.getLength());
                                                        } finally {
                                                            // Closed once setDataSource returns, which
                                                            // MediaPlayer allows because it keeps its own
                                                            // reference.
                                                            descriptor.close();
                                                        }
                                                    } else
                                                        mediaPlayer.setDataSource(file.file().getAbsolutePath());
                                                    // The Surface routes decoded frames into
                                                    // surfaceTexture and so into the OES texture; the
                                                    // local wrapper is released once handed to the
                                                    // player.
                                                    Surface surface = new Surface(surfaceTexture);
                                                    mediaPlayer.setSurface(surface);
                                                    surface.release();
                                                    // Returns at once; playback only starts from
                                                    // onPrepared.
                                                    mediaPlayer.prepareAsync();
                                                    mediaPlayer.setLooping(true);
                                                    // Zero on both channels mutes the video.
                                                    mediaPlayer.setVolume(0, 0);
                                                } catch (IOException e) {
                                                    // After an IOException, failed is set, so render
                                                    // returns false.
                                                    failed = true;
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    });
                        }
                    });
        }
        return true;
    }

    /**
     * @return true once the video has been prepared and until it is stopped
     */
    public boolean isReady() {
        return videoReady;
    }

    public void stop() {
        // Only calls stop on a playing player; setting failed afterwards stops render from
        // drawing.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        videoReady = false;
        failed = true;
    }

    public void pause() {
        // The videoReady check also guarantees mediaPlayer is non-null here.
        if (videoReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public synchronized void dispose() {
        // stop runs first so the player is halted and render sees failed before the player is
        // released.
        stop();
        if (mediaPlayer != null)
            mediaPlayer.release();
        // detachFromGLContext exists only from API 16, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            surfaceTexture.detachFromGLContext();
        surfaceTexture.release();
        // Deletes the GL texture that backed the SurfaceTexture.
        GLES20.glDeleteTextures(1, textureIds, 0);
        if (shader != null)
            shader.dispose();

        if (!fixedView && quad != null)
            quad.dispose();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            frameAvailable = true;
        }
    }

    public void play() {
        // Called each frame while untouched, so it restarts the player only when it is ready and
        // not already playing.
        if (videoReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }
}
