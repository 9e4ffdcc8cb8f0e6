/*
 * Curls a page grid into a bowed shape that narrows toward the middle rows, and draws it with its
 * own shader, which can blend in a background texture. layout writes the flat grid and records the
 * page size and curl radius. render recomputes vertices through updateCurl only when the progress
 * value changes. It then suspends the Batch, draws the strip twice (front faces culled, then back
 * faces), restores blend, depth and cull state, and resumes the Batch. Progress 0 gives the flat
 * page, 1 the full curl, and values between blend linearly.
 */
package com.free.launcher3d.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.utils.IconCache;

public class ShaderCurlMesh extends GridMesh {

	TextureRegionDrawable background = null;
	float width = 0, height = 0;
	float radius, halfWidth, halfHeight;
	/**
	 * Caches the progress that updateCurl last applied; -1 means none has been applied yet.
	 */
	float progress = -1;
	private ShaderProgram shader;

	public ShaderCurlMesh(int divisionsX, int divisionsY,
			final boolean vertical) {
		super(divisionsX, divisionsY, vertical);
		shader = createShader();
		background = (TextureRegionDrawable) IconCache.getInstance()
				.loadPathDrawable(
						"inner_theme_classic_screen_scroll_bg.png");
	}

	private void updateCurl(final float progress) {
		final float ap = 2;

		float[] verts = getVertices();

		int rows = getYDiv();
		int cols = getXDiv();

		float colWidth = width / cols;
		float rowHeight = height / rows;
		float py = 0;

		int index = 0;
		for (int y = 0; y <= rows; y++) {

			// curl radius varies per row along a cubic profile
			float varL = y / (float) rows;
			float varX = 0 - 3.22f;
			float varY = -1.2f;
			// The cubic is 0 at the first and last rows and about 0.955 at the middle row (L =
			// 0.5: -0.5 · 0.5 · -3.82). So curl stays at radius on the edge rows and shrinks to
			// about 0.38 radius mid-page.
			float curl = (varL - 1) * varL * (varL * varY + varX);
			
			curl = radius - (radius - radius * 0.35f) * curl;
			float px = 0;
			
			for (int x = 0; x <= cols; x++) {
				// Each row maps its columns onto an arc of radius curl centred at x = radius. rx =
				// px · curl / radius runs from 0 to 2curl, so x spans radius - curl to radius +
				// curl. z is -radius at both ends and curl - radius at the centre; an edge row
				// forms a half circle from -radius up to 0.
				float cx = radius - curl;
				float rx = ((px / (radius*ap)) * (ap * curl));
				float py2 = height - py;
				float py3 = height - py;
				float cy2 = curl - rx;
				float cy3 = (float) Math.sqrt(curl * curl - cy2 * cy2) - radius; 
						

				// Each coordinate blends from its flat value (px, height - py, 0) at progress 0 to
				// its curled value at progress 1. y is the same in both, so every row keeps its
				// height.
				verts[positionIndex(index + 0)] = (cx + rx - px) * progress + px;
				verts[positionIndex(index + 1)] = py2 + (py3 - py2) * progress;
				verts[positionIndex(index + 2)] = (cy3 - 0) * progress + 0;
				px += colWidth;
				index += 3;
			}

			py += rowHeight;
			 
		}

		refreshVertices();
	}

	
	public ShaderProgram createShader() {
		String shaderPrefix = Gdx.files.internal("shaders/vertex_alpha_test.glsl").readString();
		String fragPrefix = Gdx.files.internal("shaders/fragment_alpha_test.glsl").readString();
		ShaderProgram shader = new ShaderProgram(shaderPrefix, fragPrefix);
		// A shader that fails to compile is reported with its log instead of being returned.
		if (!shader.isCompiled())
			throw new IllegalArgumentException("Error compiling shader: "
					+ shader.getLog());
		return shader;
	}
	
	@Override
	protected void layout(float x, float y, float width, float height) {
		super.layout(x, y, width, height);

		float w = width - x;
		float h = height - y;
		// The curl radius is half the page width, so a full-radius row spans exactly the page
		// width.
		radius = w * 0.5f;
		this.width = w;
		this.height = h;
		halfWidth = this.width / 2;
		halfHeight = this.height / 2;
		// Rewrites the flat grid just written by super.layout and records progress 0, so a render
		// at position 0 does not recompute the vertices.
		updateCurl(0);
		progress = 0;
	}

	public void render(Matrix4 matrix, Batch renderer, float alpha,
			TextureRegion texture, float position, boolean fromMenu) {
		if (texture == null) {
			return;
		}

		// The Batch is flushed and ended so its queued sprites are drawn before this mesh draws
		// with its own shader. The Batch is begun again at the end, even when nothing is drawn.
		renderer.flush();
		renderer.end();
		
		if (progress != position) {
			updateCurl(position);
			progress = position;
		}
		
		if(LayoutMetrics.enableAnimation){
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			shader.begin();
			
			Gdx.gl.glEnable(GL20.GL_BLEND);
			// Colors blend as premultiplied alpha and depth writes are off, so only draw order
			// decides which of the two passes lands on top.
			Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

			Gdx.gl.glDepthMask(false);
			Gdx.gl.glEnable(GL20.GL_CULL_FACE);
			// Culling front faces first draws the back side of the curl. The second pass culls
			// back faces and draws the front side over it.
			Gdx.gl.glCullFace(GL20.GL_FRONT);
			shader.setUniformMatrix("u_projTrans", matrix);
			shader.setUniformi("alphatest", 0);
			shader.setUniformf("t_colorAlpha", alpha);

			shader.setUniformi("preAlpha", -1);
			boolean hasBg = !(background == null);
			if (!hasBg) {
				shader.setUniformi("hasbg", -1);
				texture.getTexture().bind();
			} else {
				shader.setUniformi("hasbg", 1);
				shader.setUniformf("bgAlpha", position);

				Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0 + 0);
				// The page texture is bound to unit 1 as u_texture and the background to unit 0 as
				// u_texture2; bgAlpha receives the curl progress.
				texture.getTexture().bind(1);
				shader.setUniformi("u_texture", 1);

				Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0 + 1);
				background.getRegion().getTexture().bind(0);
				shader.setUniformi("u_texture2", 0);
			}
			
			// The index count includes the degenerate joins, so the whole grid is drawn in one
			// call.
			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, getIndexCount());

			Gdx.gl.glCullFace(GL20.GL_BACK);
			shader.setUniformMatrix("u_projTrans", matrix);
			shader.setUniformi("alphatest", 0);
			shader.setUniformf("t_colorAlpha", alpha);

			shader.setUniformi("preAlpha", -1);
			hasBg = !(background == null);
			if (!hasBg) {
				shader.setUniformi("hasbg", -1);
				texture.getTexture().bind();
			} else {
				shader.setUniformi("hasbg", 1);
				shader.setUniformf("bgAlpha", position);

				Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0 + 0);
				texture.getTexture().bind(1);
				shader.setUniformi("u_texture", 1);

				Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0 + 1);
				background.getRegion().getTexture().bind(0);
				shader.setUniformi("u_texture2", 0);
			}
			
			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, getIndexCount());
			
			shader.end();
			Gdx.gl.glDisable(GL20.GL_CULL_FACE);
			Gdx.gl.glEnable(GL20.GL_BLEND);
			// Restores straight-alpha blending and turns off culling and depth testing before the
			// Batch resumes.
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(false);	
		}
		renderer.begin();
	}

	@Override
	public void dispose() {
		super.dispose();
		// The mesh is released by super.dispose; the shader created in the constructor is released
		// here.
		shader.dispose();
	}
}
