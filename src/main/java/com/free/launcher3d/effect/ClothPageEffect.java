/*
 * Page-turn effect that curls both the settled page and the page being scrolled to on one shared
 * ClothMesh, the second drawn mirrored by a half turn about the vertical centre line. Both pages
 * are drawn from the call with right set. A 0-to-1 progress value eases in on start() and back out
 * on stop() over 0.2 seconds and is passed to the mesh as bgAlpha.
 */
package com.free.launcher3d.effect;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.paging.PagedScroller;
import com.free.launcher3d.workspace.CellLayout;

public class ClothPageEffect extends PageEffect {
    public float scale = 1.0f;

    boolean animating = false;
    float animProgress = 0;
    float animDuration = 0.2f;
    float animElapsed = 0;
    float animTarget = 1;

    boolean started;
    float offset;
    ClothMesh clothMesh;
    float halfSpan;
    float angleStep;
    float invCount;
    float degreeStep;

    public ClothPageEffect() {
        super();
        // One grid division per 60 pixels: a 1080 by 1920 surface gives an 18 by 32 grid.
        int dx = Gdx.graphics.getWidth() / 60;
        int dy = Gdx.graphics.getHeight() / 60;
        clothMesh = new ClothMesh(dx, dy, true);

    }

    private void drawActor(Batch batch, Actor actor, int slot) {

        CellLayout item = (CellLayout) actor;
        if (item == null)
            return;
        // Since degreeStep is 180 / sliceCount, this equals slot / sliceCount and is used as the
        // mesh curvature; both pages get the same value.
        float angle = slot * degreeStep / 180.0f;
        clothMesh.fillColors(0, 1, 1, 0);
        TextureRegion bitmap = item.getSnapshot(false, batch, 1);
        clothMesh.renderWithShader(transform, batch, 1, bitmap, angle, animProgress);
    }


    @Override
    public void start() {
        super.start();
        started = true;
        animTarget = 1;
        animElapsed = 0;
        animating = true;
    }

    @Override
    public void drawItem(final Batch batch, float scroll, int page, int preLeft, int curr, int nextRight,
                           boolean right) {

        if (page == -1) {
            return;
        }
        // Calls with right false do nothing, because the right-hand call draws both pages.
        if (!right) {
            return;
        }

        if (animating) {
            float delta = Gdx.graphics.getDeltaTime();
            animElapsed += delta;
            // Each step covers the fraction i of the remaining distance, and i reaches 1 at
            // animDuration, so progress lands exactly on the target; with 0.05-second frames from
            // 0 toward 1 it reads 0.25, 0.625, 0.906, then 1.
            float i = Math.min(animElapsed / animDuration, 1f);
            i = Interpolation.linear.apply(i);
            float v = (animTarget - animProgress) * i + animProgress;
            animProgress = v;
            if (animElapsed >= animDuration) {
                animating = false;
                animElapsed = 0;
            }
        }
        PagedScroller pag = workspace.getScroller();
        int pageDelta = pag.getPageDelta();
        // With pageWidth 1080, a delta of 300 gives |300 - 1080| = 780, and a delta of -300 gives
        // 300.
        int slot = pageDelta > 0 ? pageDelta - pageWidth : pageDelta;
        slot = Math.abs(slot);
        int settledPage = pag.getSettledPage();
        int nextPage = pag.getNextPage();


        transform.idt().set(batch.getProjectionMatrix());
        // Both branches draw the settled page with the plain projection and the next page
        // mirrored; only the drawing order differs.
        if (pag.getCurrentPage() == nextPage) {
            drawActor(batch, workspace.getChild(settledPage), slot);
            transform.translate(halfWidth, 0, 0);
            transform.rotate(0, 1, 0, 180);
            transform.translate(-halfWidth, 0, 0);
            drawActor(batch, workspace.getChild(nextPage), slot);
            Log.d("Cloth3D", "b");


        } else {
            Log.d("Cloth3D", "a");
            transform.translate(halfWidth, 0, 0);
            transform.rotate(0, 1, 0, 180);
            transform.translate(-halfWidth, 0, 0);
            drawActor(batch, workspace.getChild(nextPage), slot);

            transform.idt().set(batch.getProjectionMatrix());
            drawActor(batch, workspace.getChild(settledPage), slot);
        }

    }

    @Override
    public void stop() {
        super.stop();

        // Eases progress back to 0 instead of cutting it off; isAnimating stays true until that
        // finishes.
        animTarget = 0;
        started = false;
        animElapsed = 0;
        animating = true;
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }


    @Override
    public void release() {
        clothMesh.dispose();
    }


    @Override
    public void onSizeChanged() {
        super.onSizeChanged();

        // Without a page size, the slice values and mesh bounds keep their previous state.
        if (pageWidth <= 0 || pageHeight <= 0)
            return;
        angleStep = (float) Math.PI / sliceCount;
        degreeStep = 180.0f / sliceCount;
        halfSpan = sliceCount * 0.5f;
        invCount = 1.0f / sliceCount;

        offset = 0;
        clothMesh.setBounds(0, 0, pageWidth, pageHeight);
        clothMesh.fillColors(0, 1, 1, 0);
        clothMesh.uploadVertices();
    }

    @Override
    public boolean isFinished() {
        PagedScroller pag = workspace.getScroller();
        boolean b = pag.getCurrentPage() == pag.getSettledPage();
        return b;
    }

}
