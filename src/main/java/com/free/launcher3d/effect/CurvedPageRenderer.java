/*
 * Draws a page texture onto a strip mesh that bends back as curveFactor grows. It pauses the
 * caller's Batch to issue raw GL draws and restarts it afterward. The constructor loads the
 * optional background, compiles the shader and fills the mesh with a flat page. render rebuilds
 * the vertices only when curveFactor differs from the last value built. With animation enabled it
 * draws the strip twice, culling one face per pass. Otherwise it draws a depth-writing pass
 * followed by a blended pass.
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

public class CurvedPageRenderer {

	private ShaderProgram shader;
	/**
	 * Interleaved vertex data, six floats per vertex, rewritten in place by buildVertices and then
	 * uploaded to the mesh.
	 */
	private float[] vertices;
	private Mesh mesh;

	public final int positionSize = 3;
	public final int texCoordSize = 2;
	public final int colorSize = 4;

	private VertexAttribute positionAttribute;
	private VertexAttribute texCoordAttribute;
	private VertexAttribute colorAttribute;

	/**
	 * Packed once per rebuild into the color slot of every vertex.
	 */
	Color color = new Color(1, 1, 1, 1);
	float offsetX = 0;
	/**
	 * Number of horizontal slices. The vertex array and mesh are sized from it in the constructor,
	 * so it must not change afterward.
	 */
	int segments = 120;
	TextureRegionDrawable background = null;
	/**
	 * Holds the curveFactor the mesh was last built for. Starting at -1 makes the first render
	 * rebuild even for 0.
	 */
	float alpha = -1;

	public CurvedPageRenderer() {
		// May be null; render then binds only the page texture and sets hasbg to -1.
		background = (TextureRegionDrawable) IconCache.getInstance().loadPathDrawable("inner_theme_classic_screen_scroll_bg.png");
		shader = createShader();
		positionAttribute = new VertexAttribute(Usage.Position, 3, "a_position");
		texCoordAttribute = new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0");
		colorAttribute = new VertexAttribute(Usage.ColorPacked, 4, "a_color");
		offsetX = -(Gdx.graphics.getWidth() / 2);
		// This equals 4 * segments, matching the four vertices buildVertices emits per slice: with
		// 120 segments, 242 + 238 = 480 vertices and 2880 floats.
		int vertexCount = 2 * (segments + 1) + (2 * (segments - 1));
		vertices = new float[vertexCount * 6];
		// Position uses three floats, texture coordinates two and the packed color one, giving the
		// six-float stride used for the draw counts.
		mesh = new Mesh(VertexDataType.VertexArray, false, vertexCount, vertexCount, positionAttribute, texCoordAttribute, colorAttribute);

		// The initial fill uses setVertices with a flat page (curveFactor 0).
		buildVertices(false, 0f);
	}

	/**
	 * Throws IllegalArgumentException with the compile log, so a broken program fails construction
	 * instead of rendering.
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
		// The batch must be flushed and ended before raw GL state and another shader are used; it
		// is restarted at the end.
		batch.flush();
		batch.end();

		// The comparison is exact, so any change in curveFactor rebuilds all 480 vertices.
		if (alpha != curveFactor) {
			buildVertices(true, curveFactor);
			alpha = curveFactor;
		}

		if (LayoutMetrics.enableAnimation) {
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			shader.begin();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			// Blending uses premultiplied-alpha factors. Depth writes are off, so neither pass
			// hides the other through the depth buffer.
			Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			Gdx.gl.glDepthMask(false);
			Gdx.gl.glEnable(GL20.GL_CULL_FACE);

			// Culling front faces first draws the side facing away. The second pass culls back
			// faces, so the facing side is drawn over it.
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
				// Texture.bind(unit) selects its own unit. The page lands on unit 1 as u_texture
				// and the background on unit 0 as u_texture2, and curveFactor is passed as
				// bgAlpha.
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

			// Leaves blending on with straight-alpha factors and depth test and depth writes off
			// before the batch resumes.
			Gdx.gl.glDisable(GL20.GL_CULL_FACE);

			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(false);
		} else {

			// First pass: blending is off, depth writes are on and alphatest is 1, which lays down
			// depth. The second pass blends with depth writes off and alphatest -1, testing
			// against that depth.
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

		batch.begin();

	}

	// Each vertex is x, y, z, u, v, packed color; the top edge follows a circular arc scaled by curveFactor.
	void buildVertices(boolean flag, float curveFactor) {
		// Screen size is reread on each build, but a build only happens when curveFactor changes.
		float width = Gdx.graphics.getWidth();
		float height = Gdx.graphics.getHeight();
		float t = 0;
		float u = 0;
		float colorBits = color.toFloatBits();

		float hw = width / 2;
		int idx = 0;
		float z = 0, y = 0;
		// Each slice emits top-left, bottom-left, top-right, bottom-right, and the next slice
		// repeats that left pair. The degenerate triangles stitch slices into one strip, and the
		// even count per slice keeps the winding.
		for (int i = 0; i < segments; i++) {
			t = width / segments * i;
			u = 1.0f / segments * i;

			vertices[idx++] = t;
			vertices[idx++] = height;
			// sqrt(2*hw*t - t*t) traces a circle of radius hw centred at hw, so depth is -hw*c at
			// the edges and 0 at the centre. With width 1080 and curveFactor 0.5, t=0 gives -270
			// and t=540 gives 0.
			vertices[idx++] = -(float) ((hw - Math.sqrt(2 * hw * t - t * t)) * curveFactor);
			vertices[idx++] = u;
			// v is 1 along the top (y = height) and 0 along the bottom, while u runs 0 to 1
			// across.
			vertices[idx++] = 1;
			vertices[idx++] = colorBits;

			// The bottom edge sits flat at depth -hw*c with x pulled toward the centre. With hw
			// 540 and c 0.5, t=0 maps to x=270, and at c=1 every bottom vertex meets at x=540.
			y = -hw * curveFactor;
			vertices[idx++] = t + (hw - t) * curveFactor;
			vertices[idx++] = 0;
			vertices[idx++] = y;
			vertices[idx++] = u;
			vertices[idx++] = 0;
			vertices[idx++] = colorBits;

			t = width / segments * (i + 1);
			z = -(float) ((hw - Math.sqrt(2 * hw * t - t * t)) * curveFactor);
			u = 1.0f / segments * (i + 1);

			vertices[idx++] = t;
			vertices[idx++] = height;
			vertices[idx++] = z;
			vertices[idx++] = u;
			vertices[idx++] = 1;
			vertices[idx++] = colorBits;

			vertices[idx++] = t + (hw - t) * curveFactor;
			vertices[idx++] = 0;
			vertices[idx++] = y;
			vertices[idx++] = u;
			vertices[idx++] = 0;
			vertices[idx++] = colorBits;

		}
		// updateVertices rewrites the existing buffer on later rebuilds.
		if (flag) {
			mesh.updateVertices(0, vertices);
		} else {
			mesh.setVertices(vertices, 0, vertices.length);
		}
	}

	/**
	 * The vertex array becomes null here, so render must not be called afterward.
	 */
	public void dispose() {
		shader.dispose();
		mesh.dispose();
		vertices = null;
	}
}
