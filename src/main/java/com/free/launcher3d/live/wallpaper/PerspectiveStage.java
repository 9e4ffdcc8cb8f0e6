/*
 * Runs a scene2d stage through a perspective camera instead of a flat one. The constructor places
 * the camera so the z = 0 plane exactly fills the screen. draw renders the actor tree with that
 * camera, and screenToStageCoordinates maps touches by casting a ray onto the same plane.
 */
package com.free.launcher3d.live.wallpaper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

public class PerspectiveStage extends Stage {
    protected PerspectiveCamera camera;

    Vector3 hitPoint = new Vector3(0, 0, 1f);

    public PerspectiveStage(Batch batch) {
        super(new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(),Gdx.graphics.getHeight(),new OrthographicCamera()),batch);

        float w = Gdx.graphics.getWidth() , h = Gdx.graphics.getHeight();
        float halfH = h / 2f;
        float fovDeg = 35.0f;
        // half of the field of view, in radians
        float fovRad = 0.30543262f;
        // This is the distance at which half the screen height spans half the field of view; for a
        // 1920-px-tall screen it is 960 / tan(17.5°) ≈ 3045.
        float perspDist = (float) (halfH / Math.tan(fovRad));
        camera = new PerspectiveCamera(fovDeg, w, h);
        camera.near = 100;
        // The far plane lies two screen heights beyond the z = 0 plane.
        camera.far = (h * 2) + perspDist;
        camera.position.set(w / 2, halfH, perspDist);
        camera.direction.set(0, 0, -1);
        camera.update();
        getViewport().setCamera(camera);
    }

    @Override
    public void draw() {
        Group root = getRoot();
        // When the root is hidden, the whole frame is skipped, including batch begin and end.
        if (!root.isVisible()) return;
        camera.update();
        getBatch().setProjectionMatrix(camera.combined);
        getBatch().begin();
        root.draw(getBatch(), 1.0f);
        getBatch().end();
    }

    @Override
    public Vector2 screenToStageCoordinates(Vector2 screenCoords) {
        Ray ray = getViewport().getPickRay(screenCoords.x, screenCoords.y);
        // A ray that misses the z = 0 plane yields Float.MAX_VALUE for both coordinates; the
        // passed vector is overwritten in place and returned.
        if (Intersector.intersectRayPlane(ray, new Plane(new Vector3(0, 0, 1f), Vector3.Zero), hitPoint)) {
            screenCoords.x = hitPoint.x;
            screenCoords.y = hitPoint.y;
        } else {
            screenCoords.x = Float.MAX_VALUE;
            screenCoords.y = Float.MAX_VALUE;
        }
        return screenCoords;
    }

}
