/*
 * A Label that draws a straight line across its full width at its bottom edge before drawing its
 * text, using the workspace overlay's ShapeRenderer. An empty text skips the line.
 */
package com.free.launcher3d.workspace;

import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LayoutMetrics;

public class UnderlinedLabel extends Label {

	public UnderlinedLabel(CharSequence text, Skin skin) {
		super(text, skin);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!TextUtils.isEmpty(getText())) {
			// The batch is ended before the ShapeRenderer begins and restarted after, so their
			// drawing does not mix; super.draw needs the batch running again.
			batch.flush();
			batch.end();
			ShapeRenderer r = Launcher.getInstance().getWorkspace().getOverlay().shapeRenderer;
			// Copies the batch's matrices so the line lands in the same space as the text.
			r.setProjectionMatrix(batch.getProjectionMatrix());
			r.setTransformMatrix(batch.getTransformMatrix());
			r.begin(ShapeRenderer.ShapeType.Line);
			// The line's y comes from the label's position, so it sits beneath the text.
			float off = getY();
			r.line(getX(), off, getX() + getWidth(), off);
			r.end();

			batch.begin();
		}
		super.draw(batch, parentAlpha);
	}
}
