/*
 * Bends a full-screen textured strip into a vertical circular arc whose depth grows with alpha,
 * and draws it in 3D between sprite-batch draws. The constructor builds the strip flat. render
 * rebuilds vertex data only when alpha differs from the last value drawn. When
 * LayoutMetrics.enableAnimation is set it draws both sides with blending, far side first, and may
 * mix in a fixed background texture; otherwise it uses an alpha-test pass followed by a blended
 * pass. Each render suspends the caller's batch and restarts it after resetting depth and blend
 * state, so it must be called between batch.begin and batch.end.
 */
package com.free.launcher3d.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.utils.IconCache;

public class CurveEffect {

	private ShaderProgram shader;

	public final int positionSize = 3;
	public final int texCoordSize = 2;
	public final int colorSize = 4;
	private VertexAttribute positionAttribute;
	private VertexAttribute texCoordAttribute;
	private VertexAttribute colorAttribute;
	private Mesh mesh;
	private float[] vertices;

	Color tintColor = new Color(1, 1, 1, 1);
	float offsetX = 0f;
	/**
	 * Slices across the screen width; the vertex count is derived from it, so changing it resizes
	 * the mesh.
	 */
	int segments = 72;

	TextureRegionDrawable background = null;

	/**
	 * Alpha of the curve currently in the mesh; starting at -1 makes a first render with any other
	 * alpha rebuild it.
	 */
	float lastAlpha = -1;

	public CurveEffect() {
		// The cast expects the cache to return a TextureRegionDrawable; if background is null,
		// render takes the branch without a background texture.
		background = (TextureRegionDrawable) IconCache.getInstance().loadPathDrawable("inner_theme_classic_screen_scroll_bg.png");
		shader = createShader();
		positionAttribute = new VertexAttribute(VertexAttributes.Usage.Position,
				3, "a_position");
		texCoordAttribute = new VertexAttribute(
				VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0");
		colorAttribute = new VertexAttribute(
				VertexAttributes.Usage.ColorPacked, 4, "a_color");
		offsetX = -Gdx.graphics.getWidth() / 2;

		// For 72 segments: 73 × 2 + 71 × 2 = 288 vertices, exactly the 4 per segment that
		// updateCurve writes.
		int numVertices = (segments + 1) * 2 + (segments - 1) * 2;

		// 6 floats per vertex: position (3), tex coord (2), packed color (1)
		vertices = new float[numVertices * 6];

		// Not static, because updateCurve rewrites the vertices whenever alpha changes.
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, numVertices,
				numVertices, positionAttribute, texCoordAttribute,
				colorAttribute);

		// Alpha 0 makes every z equal 0, so the strip starts flat.
		updateCurve(false, 0);
	}

	public static ShaderProgram createShader() {
		String vertexShader = Gdx.files.internal("shaders/vertex_alpha_test.glsl")
				.readString();
		String fragmentShader = Gdx.files
				.internal("shaders/fragment_alpha_test.glsl").readString();
		ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
		if (shader.isCompiled() == false)
			throw new IllegalArgumentException("Error compiling shader: "
					+ shader.getLog());
		return shader;
	}

	public void render(Matrix4 transform, Batch batch, float colorAlpha,
			TextureRegion texture, float alpha, boolean inGesture) {

		if (texture == null) {
			return;
		}

		batch.flush();
		batch.end();
		// Rebuilding only on change leaves a single comparison per frame while alpha stays the
		// same.
		if (lastAlpha != alpha) {
			updateCurve(true, alpha);
			lastAlpha = alpha;
		}
		if (LayoutMetrics.enableAnimation) {
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			shader.begin();

			Gdx.gl.glEnable(GL20.GL_BLEND);
			// Factors ONE and ONE_MINUS_SRC_ALPHA treat colors as premultiplied by alpha. Depth
			// writes stay off so the second draw is not hidden by the first.
			Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			Gdx.gl.glDepthMask(false);

			Gdx.gl.glEnable(GL20.GL_CULL_FACE);
			// Culling front faces draws only the far side of the curve; the next draw culls back
			// faces and lays the near side over it.
			Gdx.gl.glCullFace(GL20.GL_FRONT);

			shader.setUniformMatrix("u_projTrans", transform);
			shader.setUniformi("alphatest", 0);
			shader.setUniformf("t_colorAlpha", colorAlpha);
			shader.setUniformi("preAlpha", -1);

			if (background != null) {
				shader.setUniformi("hasbg", 1);
				// The background's blend weight follows the curve alpha.
				shader.setUniformf("bgAlpha", alpha);
				// Texture.bind(unit) activates that unit itself, so the content texture ends up on
				// unit 1 and the background on unit 0, matching the sampler values set after each
				// bind.
				Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
				texture.getTexture().bind(1);
				shader.setUniformi("u_texture", 1);

				Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE1);
				background.getRegion().getTexture().bind(0);
				shader.setUniformi("u_texture2", 0);
			} else {
				shader.setUniformi("hasbg", -1);
				texture.getTexture().bind();
			}

			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, vertices.length / 6);

			// Same uniforms and textures as the first draw; only the culled side changes.
			Gdx.gl.glCullFace(GL20.GL_BACK);
			shader.setUniformMatrix("u_projTrans", transform);
			shader.setUniformi("alphatest", 0);
			shader.setUniformf("t_colorAlpha", colorAlpha);
			shader.setUniformi("preAlpha", -1);

			if (background != null) {
				shader.setUniformi("hasbg", 1);
				shader.setUniformf("bgAlpha", alpha);
				Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
				texture.getTexture().bind(1);
				shader.setUniformi("u_texture", 1);

				Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE1);
				background.getRegion().getTexture().bind(0);
				shader.setUniformi("u_texture2", 0);
			} else {
				shader.setUniformi("hasbg", -1);
				texture.getTexture().bind();
			}

			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, vertices.length / 6);

			shader.end();
			Gdx.gl.glDisable(GL20.GL_CULL_FACE);

			Gdx.gl.glEnable(GL20.GL_BLEND);
			// Blending is reset to SRC_ALPHA, ONE_MINUS_SRC_ALPHA and depth is turned off before
			// the batch restarts.
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA,
					GL20.GL_ONE_MINUS_SRC_ALPHA);

			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(false);
		} else {
			// The first pass writes depth with blending off and alphatest 1. The second blends
			// with alphatest -1 and depth writes off, so it is depth-tested against what the first
			// pass wrote.
			Gdx.gl.glDepthMask(true);
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDisable(GL20.GL_BLEND);

			shader.begin();
			// alpha-tested pass
			shader.setUniformMatrix("u_projTrans", transform);
			shader.setUniformi("alphatest", 1);
			shader.setUniformf("t_colorAlpha", colorAlpha);
			shader.setUniformi("preAlpha", -1);
			texture.getTexture().bind();
			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, vertices.length / 6);

			// transparent
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			Gdx.gl.glDepthMask(false);
			shader.setUniformMatrix("u_projTrans", transform);
			shader.setUniformi("alphatest", -1);
			shader.setUniformi("preAlpha", -1);
			shader.setUniformf("t_colorAlpha", colorAlpha);
			texture.getTexture().bind();
			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, vertices.length / 6);
			shader.end();

			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA,
					GL20.GL_ONE_MINUS_SRC_ALPHA);

			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(false);
		}
		batch.begin();
	}

	/**
	 * Writes one quad per segment: top and bottom vertices at the segment's left edge, then at its
	 * right edge, each at depth -(w/2 - sqrt(w·x - x²))·alpha. That is a circle of radius w/2
	 * centred mid-screen: for w = 1080, x = 0 gives -540·alpha and x = 540 gives 0, so the edges
	 * recede while the centre stays put. u runs 0..1 across the width; v is 1 at the top and 0 at
	 * the bottom.
	 */
	void updateCurve(boolean onlyUpdateVertices, float alpha) {
		float width = Gdx.graphics.getWidth();
		float height = Gdx.graphics.getHeight();
		float colorBits = tintColor.toFloatBits();

		int idx = 0;
		for (int i = 0; i < segments; i++) {
			float x = (width / (float) segments) * i;
			// Despite its name this value goes in the z slot; the screen y is height or 0.
			float y = (float) (-(width / 2 - Math.sqrt(2 * width / 2 * x - x
					* x)) * alpha);
			float u = (1.0f / segments) * i;
			vertices[idx++] = x;
			vertices[idx++] = height;
			vertices[idx++] = y;
			vertices[idx++] = u;
			vertices[idx++] = 1;
			vertices[idx++] = colorBits;

			vertices[idx++] = x;
			vertices[idx++] = 0;
			vertices[idx++] = y;
			vertices[idx++] = u;
			vertices[idx++] = 0;
			vertices[idx++] = colorBits;
			// The right edge equals the next segment's left edge, so neighbouring quads share
			// positions in the strip.
			x = (width / (float) segments) * (i + 1);
			y = (float) (-(width / 2.0f - Math.sqrt(2 * width / 2 * x - x * x)) * alpha);
			u = (1.0f / segments) * (i + 1);
			vertices[idx++] = x;
			vertices[idx++] = height;
			vertices[idx++] = y;
			vertices[idx++] = u;
			vertices[idx++] = 1;
			vertices[idx++] = colorBits;

			vertices[idx++] = x;
			vertices[idx++] = 0;
			vertices[idx++] = y;
			vertices[idx++] = u;
			vertices[idx++] = 0;
			vertices[idx++] = colorBits;
		}

		// updateVertices rewrites data in an already-filled mesh; setVertices is the first upload
		// from the constructor.
		if (onlyUpdateVertices)
			mesh.updateVertices(0, vertices);
		else
			mesh.setVertices(vertices, 0, vertices.length);
	}

	/**
	 * Frees the GPU shader and mesh; render must not run afterwards.
	 */
	public void dispose() {
		shader.dispose();
		mesh.dispose();
		vertices = null;

	}

}
