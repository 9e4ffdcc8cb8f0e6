/*
 * Draws a page texture onto a strip mesh whose bottom edge curves back and whose top edge narrows
 * as curveFactor grows. It pauses the caller's Batch for raw GL draws and restarts it afterward.
 * The constructor loads the optional background, compiles the shader and fills the mesh flat.
 * render rebuilds vertices only when curveFactor changes. With animation enabled it draws front
 * and back faces in separate culled passes. Otherwise it draws a depth-writing pass and then a
 * blended pass.
 */
package com.free.launcher3d.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Mesh.VertexDataType;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.utils.IconCache;

public class CurvedPageRendererAlt {

	private ShaderProgram shader;
	/**
	 * Six floats per vertex, refilled by buildVertices and uploaded to the mesh.
	 */
	private float[] vertices;
	private Mesh mesh;

	public final int positionSize = 3;
	public final int texCoordSize = 2;
	public final int colorSize = 4;

	private VertexAttribute positionAttribute;
	private VertexAttribute texCoordAttribute;
	private VertexAttribute colorAttribute;

	Color color = new Color(1, 1, 1, 1);
	float offsetX = 0;
	/**
	 * Slice count that fixes the array and mesh size at construction; it must not change
	 * afterward.
	 */
	int segments = 120;
	TextureRegionDrawable background = null;
	/**
	 * Holds the curveFactor of the last build. The -1 start forces a rebuild on the first render.
	 */
	float alpha = -1;

	public CurvedPageRendererAlt() {
		// May be null, in which case only the page texture is bound.
		background = (TextureRegionDrawable) IconCache.getInstance().loadPathDrawable("inner_theme_classic_screen_scroll_bg.png");
		shader = createShader();
		positionAttribute = new VertexAttribute(Usage.Position, 3, "a_position");
		texCoordAttribute = new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0");
		colorAttribute = new VertexAttribute(Usage.ColorPacked, 4, "a_color");
		offsetX = -(Gdx.graphics.getWidth() / 2);
		// 2*(121) + 2*(119) = 480 = 4 * segments, one group of four vertices per slice, so 2880
		// floats.
		int vertexCount = 2 * (segments + 1) + (2 * (segments - 1));
		vertices = new float[vertexCount * 6];
		mesh = new Mesh(VertexDataType.VertexArray, false, vertexCount, vertexCount, positionAttribute, texCoordAttribute, colorAttribute);

		// The initial flat fill uses curveFactor 0 and setVertices.
		buildVertices(false, 0f);
	}

	/**
	 * Throws IllegalArgumentException carrying the compile log when the shader fails to compile.
	 */
	public static ShaderProgram createShader() {
		String vert = Gdx.files.internal("shaders/vertex_alpha_test.glsl").readString();
		String frag = Gdx.files.internal("shaders/fragment_alpha_test.glsl").readString();
		ShaderProgram s = new ShaderProgram(vert, frag);
		if (!s.isCompiled()) {
			throw new IllegalArgumentException("Error compiling shader: " + s.getLog());
		}
		return s;

	}

	public void render(Matrix4 proj, Batch batch, float aplpa, TextureRegion texReg, float curveFactor, boolean adjustAngle) {
		if (texReg == null)
			return;
		// Ending the batch lets this class bind its own shader and GL state.
		batch.flush();
		batch.end();

		// Exact float comparison; an unchanged curveFactor reuses the uploaded mesh.
		if (alpha != curveFactor) {
			buildVertices(true, curveFactor);
			alpha = curveFactor;
		}

		if (LayoutMetrics.enableAnimation) {
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			shader.begin();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			// Uses premultiplied-alpha blending with depth writes off, while the depth test still
			// checks against existing depth.
			Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			Gdx.gl.glDepthMask(false);
			Gdx.gl.glEnable(GL20.GL_CULL_FACE);

			// Draws faces pointing away first, then the second pass culls back faces and draws the
			// facing side over them.
			Gdx.gl.glCullFace(GL20.GL_FRONT);
			shader.setUniformMatrix("u_projTrans", proj);
			shader.setUniformi("alphatest", 0);
			shader.setUniformf("t_colorAlpha", aplpa);
			shader.setUniformi("preAlpha", -1);

			if (background == null) {
				shader.setUniformi("hasbg", -1);
				texReg.getTexture().bind();
			} else {
				shader.setUniformi("hasbg", 1);
				shader.setUniformf("bgAlpha", curveFactor);

				Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
				// bind(unit) activates that unit itself. The page goes to unit 1 (u_texture) and
				// the background to unit 0 (u_texture2).
				texReg.getTexture().bind(1);
				shader.setUniformi("u_texture", 1);
				Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0 + 1);
				background.getRegion().getTexture().bind(0);
				shader.setUniformi("u_texture2", 0);
			}

			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, vertices.length / 6);

			Gdx.gl.glCullFace(GL20.GL_BACK);
			shader.setUniformMatrix("u_projTrans", proj);
			shader.setUniformi("alphatest", 0);
			shader.setUniformf("t_colorAlpha", aplpa);
			shader.setUniformi("preAlpha", -1);

			if (background == null) {
				shader.setUniformi("hasbg", -1);
				texReg.getTexture().bind();
			} else {
				shader.setUniformi("hasbg", 1);
				shader.setUniformf("bgAlpha", curveFactor);

				Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
				texReg.getTexture().bind(1);
				shader.setUniformi("u_texture", 1);

				Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0 + 1);
				background.getRegion().getTexture().bind(0);
				shader.setUniformi("u_texture2", 0);
			}

			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, vertices.length / 6);

			shader.end();

			// Resets blending to straight-alpha factors and turns depth test and depth writes off
			// for the batch.
			Gdx.gl.glDisable(GL20.GL_CULL_FACE);

			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(false);
		} else {

			// Depth-writing opaque pass with alphatest 1, then a blended pass with depth writes
			// off and alphatest -1, tested against the first pass's depth.
			Gdx.gl.glDepthMask(true);
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDisable(GL20.GL_BLEND);

			shader.begin();
			shader.setUniformMatrix("u_projTrans", proj);
			shader.setUniformi("alphatest", 1);
			shader.setUniformf("t_colorAlpha", aplpa);
			shader.setUniformi("preAlpha", -1);

			texReg.getTexture().bind();
			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, vertices.length / 6);

			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			Gdx.gl.glDepthMask(false);

			shader.setUniformMatrix("u_projTrans", proj);
			shader.setUniformi("alphatest", -1);
			shader.setUniformi("preAlpha", -1);
			shader.setUniformf("t_colorAlpha", aplpa);

			texReg.getTexture().bind();
			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, vertices.length / 6);

			shader.end();

			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(false);
		}

		// Restarts the batch ended above so the caller can keep drawing.
		batch.begin();

	}

	// Each vertex is x, y, z, u, v, packed color; the bottom edge follows a circular arc scaled by curveFactor.
	void buildVertices(boolean flag, float curveFactor) {
		// Screen size is read at each rebuild.
		float width = Gdx.graphics.getWidth();
		float height = Gdx.graphics.getHeight();
		float t = 0;
		float u = 0;
		float colorBits = color.toFloatBits();

		float hw = width / 2;
		int idx = 0;
		float z = 0, y = 0;
		// Slices emit top-left, bottom-left, top-right, bottom-right. Repeating the shared pair
		// makes degenerate triangles that join slices into one strip, with winding kept by the
		// even count.
		for (int i = 0; i < segments; i++) {
			t = width / segments * i;
			u = 1.0f / segments * i;
			// The value in y is used as depth: the whole top edge sits flat at -hw*c, for example
			// -270 with width 1080 and c 0.5.
			y = -hw * curveFactor;
			
			// Top x is pulled toward the centre: with hw 540 and c 0.5, t=0 gives 270, and at c=1
			// the top edge collapses to x=540.
			vertices[idx++] = t + (hw - t) * curveFactor;
			vertices[idx++] = height;
			vertices[idx++] = y;
			vertices[idx++] = u;
			vertices[idx++] = 1;
			vertices[idx++] = colorBits;

			// This is a circle of radius hw centred at hw, giving depth -hw*c at the sides and 0
			// in the middle. With hw 540 and c 0.5, t=0 gives -270 and t=540 gives 0.
			z = -(float) ((hw - Math.sqrt(2 * hw * t - t * t)) * curveFactor);

			vertices[idx++] = t;
			vertices[idx++] = 0;
			vertices[idx++] = z;
			vertices[idx++] = u;
			// v is 0 along the bottom (y=0) and 1 along the top.
			vertices[idx++] = 0;
			vertices[idx++] = colorBits;

			t = width / segments * (i + 1);
			u = 1.0f / segments * (i + 1);
			vertices[idx++] = t + (hw - t) * curveFactor;
			vertices[idx++] = height;
			vertices[idx++] = y;
			vertices[idx++] = u;
			vertices[idx++] = 1;
			vertices[idx++] = colorBits;

			z = -(float) ((hw - Math.sqrt(2 * hw * t - t * t)) * curveFactor);

			vertices[idx++] = t;
			vertices[idx++] = 0;
			vertices[idx++] = z;
			vertices[idx++] = u;
			vertices[idx++] = 0;
			vertices[idx++] = colorBits;
		}
		// After construction the buffer is rewritten with updateVertices instead of being
		// replaced.
		if (flag) {
			mesh.updateVertices(0, vertices);
		} else {
			mesh.setVertices(vertices, 0, vertices.length);
		}
	}

	/**
	 * Nulls the vertex array, so render must not run after dispose.
	 */
	public void dispose() {
		shader.dispose();
		mesh.dispose();
		vertices = null;
	}
}
