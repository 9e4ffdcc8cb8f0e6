/*
 * Draws a page indicator as one filled rectangle marking the highlighted segment out of
 * segmentCount equal segments spread across the bar's width. It uses its own ShapeRenderer with
 * the batch's projection and transform. Nothing is drawn until setVisible(true), and draw also
 * skips when there is at most one segment, when the transition debug flag is set, or while the
 * workspace is in edit mode.
 */
package com.free.launcher3d.workspace;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class SegmentBar {

    int segmentCount= 0;
    int segmentIndex = 0;

    Color fillColor = Color.WHITE;
    Color trackColor = Color.LIGHT_GRAY;

    public boolean highlighted = false;

    float width = 0;
    float height = 0;
    float x = 0;
    float y = 0;

    boolean visible = false;

    public ShapeRenderer shapeRenderer;


    public SegmentBar(){
        shapeRenderer = new ShapeRenderer();
    }




    public float getWidth() {
        return width;
    }

    public void setBounds(float x, float y,float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }


    /**
     * highlightIndex is expected within 0 to count - 1; any other value places the mark outside
     * the bar.
     */
    public void setSegments(int count, int highlightIndex) {
        this.segmentCount = count;
        this.segmentIndex = highlightIndex;
    }

    public void draw(Batch batch, Camera camera, float parentAlpha) {
        if(!visible) {
            return;
        }

        if(segmentCount <= 1 || TransitionGroup.debugMode || DragWorkspace.sEditMode)
            return;


        // Start shape rendering
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // Height is 0.3% of the bar width: width 1000 gives a 3-unit bar, split into four 250-wide
        // segments when count is 4, with index 2 starting at x + 500.
        float segmentHeight = getWidth() * 0.03f *0.1f;
        float segmentWidth = getWidth() / (float) segmentCount;

        shapeRenderer.setColor(fillColor);
        float barY = (getHeight() - segmentHeight)/2+getY();
        // x starts at the bar's x. The bar is centred vertically inside its bounds.
        shapeRenderer.rect(x + segmentIndex * segmentWidth, barY, segmentWidth, segmentHeight);




        // End rendering
        shapeRenderer.end();

    }

    public void setVisible(boolean show) {
        visible = show;
    }


    public float getHeight() {
        return height;
    }

    public float getY() {
        return y;
    }


}
