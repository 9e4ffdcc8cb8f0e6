/*
 * Renders a scene2d root through a perspective camera placed so that a screen-sized rectangle at z
 * = 0 exactly fills the view; actors at other depths appear nearer or farther. Input is mapped
 * back by casting a pick ray from the camera into that plane.
 */
package com.free.launcher3d.glview;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

/**
 * Stage drawn through a perspective camera; touches are projected onto the z = 0 plane.
 */
public class PerspectiveStage extends Stage {

    private PerspectiveCamera camera;
    static Vector3 planeNormal = new Vector3(0, 0, 1);

    public PerspectiveStage(Group group, Batch batch) {
        // The viewport is built with an orthographic camera, which is then replaced by the
        // perspective camera so getPickRay casts perspective rays.
        super(new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), new OrthographicCamera()), batch);
        setRoot(group);
        final float width = Gdx.graphics.getWidth();
        final float height = Gdx.graphics.getHeight();
        final float h = height * 0.5f;
        float viewingAngle = 35;
        // Distance at which half the screen height fills half the 35° field: for height 1920, 960
        // / tan(17.5°) ≈ 3045.
        float distance = (float) (h / Math.tan(viewingAngle * 0.5f * MathUtils.degreesToRadians));        

        camera = new PerspectiveCamera(viewingAngle, width, height);
        camera.near = 100;
        // Extends one screen height beyond the z = 0 plane, so actors pushed back by up to that
        // much stay visible.
        camera.far = distance + height;

        camera.position.set(width / 2f, h, distance);
        camera.direction.set(0, 0, -1);
        getViewport().setCamera(camera);

        camera.update();
    }

    @Override
    public void draw() {
        // Draws the root directly with the perspective projection, updating the camera every frame
        // so changes to its position take effect.
        camera.update();
        this.getBatch().setProjectionMatrix(camera.combined);
        getBatch().begin();
        getRoot().draw(getBatch(), 1);
        getBatch().end();
    }

    @Override
    public Vector2 screenToStageCoordinates(Vector2 screenCoords) {
        Ray ray = getViewport().getPickRay(screenCoords.x, screenCoords.y);
        // get intersection with plane.
        Plane plane = new Plane(new Vector3(0, 0, 1), Vector3.Zero);
        
        // The static planeNormal receives the intersection point here and is shared by all
        // instances.
        boolean rslt = Intersector.intersectRayPlane(ray, plane, planeNormal);
        if (rslt) {
            screenCoords.x = planeNormal.x;
            screenCoords.y = planeNormal.y;
        } else {
            // With no intersection, the coordinates are pushed to Float.MAX_VALUE, far outside any
            // actor, so the touch hits nothing.
            screenCoords.x = Float.MAX_VALUE;
            screenCoords.y = Float.MAX_VALUE;
        }
        return screenCoords;
    }
}
