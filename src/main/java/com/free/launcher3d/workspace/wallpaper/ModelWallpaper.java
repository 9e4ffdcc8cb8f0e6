package com.free.launcher3d.workspace.wallpaper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.free.launcher3d.bean.WallpaperConfigBean;
import com.free.launcher3d.workspace.AppIconWidget;
import com.free.launcher3d.workspace.a.BaseModel3d;

/**
 * The 3D model wallpaper (wallpaper config type 1): the theme's model drawn full screen behind the
 * pages. On top of the base model's slow sway it turns about the vertical axis with the finger
 * (enableTouchRotateY) and with the device tilt (enableAccelerometer). scaleEx enlarges the model
 * beyond the screen so the turned edges stay out of view.
 */
public class ModelWallpaper extends BaseModel3d {
    public float scaleEx = 1.0f;
    public boolean enableTouchRotateY = false;
    public boolean enableAccelerometer = false;

    /**
     * Largest turn, in degrees, from touch and from tilt each.
     */
    static final float MAX_ROTATE_Y = 15f;

    float touchRotateY = 0;
    float tiltRotateY = 0;
    final Vector3 accelerometer = new Vector3();
    final Vector3 tiltSmoothed = new Vector3();
    final Matrix4 savedTransform = new Matrix4();
    final Matrix4 wallpaperTransform = new Matrix4();

    public ModelWallpaper(WallpaperConfigBean config, String path, String fileName) {
        super(config, path, fileName);
    }

    /**
     * Same arguments as the base render; deltaX, deltaY is the screen centre and w, h the screen
     * size. The extra turn is applied through the batch transform about the screen centre, and
     * the batch transform is restored afterwards, so the batch must not be drawing.
     */
    @Override
    public void render(AppIconWidget widget, float rotateAngle, Batch batch, Camera cam,
                       float deltaX, float deltaY, float w, float h, float boxW, float boxH, float opacity) {
        if (enableTouchRotateY && Gdx.input.isTouched()) {
            // A drag to the right turns the model right; 0.1 degree per pixel.
            touchRotateY = MathUtils.clamp(touchRotateY + Gdx.input.getDeltaX() * 0.1f,
                    -MAX_ROTATE_Y, MAX_ROTATE_Y);
        }
        if (enableAccelerometer) {
            accelerometer.set(Gdx.input.getAccelerometerX(), Gdx.input.getAccelerometerY(),
                    Gdx.input.getAccelerometerZ());
            // Moves 10% of the way toward the raw reading each frame, as the base model does.
            tiltSmoothed.lerp(accelerometer, 0.1f);
            // Tilting the device left (positive x) turns the model to the left.
            tiltRotateY = -MathUtils.clamp(tiltSmoothed.x * 1.5f, -MAX_ROTATE_Y, MAX_ROTATE_Y);
        }

        savedTransform.set(batch.getTransformMatrix());
        wallpaperTransform.set(savedTransform)
                .translate(deltaX, deltaY, 0)
                .rotate(Vector3.Y, touchRotateY + tiltRotateY)
                .translate(-deltaX, -deltaY, 0);
        batch.setTransformMatrix(wallpaperTransform);
        super.render(widget, rotateAngle, batch, cam, deltaX, deltaY, w * scaleEx, h * scaleEx,
                boxW, boxH, opacity);
        batch.setTransformMatrix(savedTransform);
    }
}
