/*
 * Morphs a grid mesh inherited from GridMesh between a flat screen-sized rectangle and a
 * hemisphere bulging toward the viewer, and draws it in 3D between sprite-batch draws. layout
 * derives the radius and centre from the given span and builds the flat surface. render rebuilds
 * positions only when alpha changes. It then draws both sides with blending when
 * LayoutMetrics.enableAnimation is set, or an alpha-test pass plus a blended pass otherwise. It
 * suspends the caller's batch and restarts it, so it must be called between batch.begin and
 * batch.end.
 */
package com.free.launcher3d.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.free.launcher3d.LayoutMetrics;

public class SphereEffect extends GridMesh {

	/**
	 * Alpha of the surface currently in the mesh; layout sets it to 0 after building the flat
	 * surface.
	 */
	float lastAlpha = -1;
	/**
	 * Sphere geometry and flat span, all assigned in layout.
	 */
	float radius, centerX, centerY, negRadius, width, height;
	private ShaderProgram shader;

	public SphereEffect(int xDiv, int yDiv, boolean flatNormals) {
		super(xDiv, yDiv, flatNormals);
		shader = createShader();
	}

	/**
	 * Rows step a polar angle i from 0 to π; columns step an azimuth j from -π/2 to π/2. Each
	 * vertex is blended by alpha from its flat spot (x in steps of width/xDiv, y from height down
	 * to 0, z 0) to (centerX + r·sin i·sin j, centerY + r·cos i, r·sin i·cos j - r). With r = 540
	 * the grid centre lands at z = 0 and the rim and poles at z = -540.
	 */
	private void buildSurface(float alpha) {

		float[] vertices = getVertices();

		float segsY = getYDiv();
		float segsX = getXDiv();

		float incrementY = (float) Math.PI / segsY;
		float incrementX = (float) Math.PI / segsX;

		float incrementXtxCoord = width / segsX;
		float incrementYtxCoord = height / segsY;

		float i = 0;
		float j = 0;
		float j90 = (float) (Math.PI / 2);
		float yCoordTmp = 0f;

		int vidx = 0;

		for (int y = 0; y < segsY + 1; y++) {

			float sini = (float) Math.sin(i);
			float cosi = (float) Math.cos(i);

			float curVal = (height - yCoordTmp);

			// Linear blend from the flat row height to the sphere's latitude height.
			float yVal = (curVal) + (this.centerY + radius * cosi - curVal)
					* alpha;
			float radiusSiniTmp = radius * sini;
			j = -j90;
			float xCoordTmp = 0f;

			for (int x = 0; x < segsX + 1; x++) {
				float sinj = (float) Math.sin(j);
				float cosj = (float) Math.cos(j);

				float srcX = sinj * radiusSiniTmp + centerX;
				float destXVal = (xCoordTmp);

				float srcY = cosj * radiusSiniTmp + negRadius;
				float destYVal = 0;

				float bzero = 0;

				vertices[positionIndex(vidx)] = destXVal + (srcX - destXVal)
						* alpha;
				vertices[positionIndex(vidx + 1)] = yVal;
				// destYVal and bzero are both 0, so this reduces to srcY·alpha, which is 0 at
				// alpha 0.
				vertices[positionIndex(vidx + 2)] = bzero + (srcY - destYVal)
						* alpha;

				vidx += 3;

				j += incrementX;
				xCoordTmp += incrementXtxCoord;

			}
			i += incrementY;
			yCoordTmp += incrementYtxCoord;

		}

		// Pushes the rewritten positions into the inherited mesh.
		refreshVertices();

	}

	public ShaderProgram createShader() {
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

	@Override
	protected void layout(float x, float y, float width, float height) {
		super.layout(x, y, width, height);

		// The sphere fits the shorter span: layout(0, 0, 1080, 1920) gives radius 540 and centre
		// (540, 960).
		float diffx = width - x;
		float diffy = height - y;
		float minDiff = Math.min(diffx, diffy);

		radius = minDiff * 0.5f;
		centerX = (this.width = diffx) / 2;
		centerY = (this.height = diffy) / 2;
		negRadius = -radius;
		// Resets to the flat surface and records alpha 0, so a render at alpha 0 skips the
		// rebuild.
		buildSurface(0f);
		lastAlpha = 0f;
	}

	public void render(Matrix4 transform, Batch batch, float colorAlpha,
			TextureRegion texture, float alpha, boolean inGesture) {

		if (texture == null) {
			return;
		}

		batch.flush();
		batch.end();

		// Rebuilding only on change avoids recomputing every vertex each frame.
		if (lastAlpha != alpha) {
			buildSurface(alpha);
			lastAlpha = alpha;
		}

		if (LayoutMetrics.enableAnimation) {

			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			shader.begin();

			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			Gdx.gl.glDepthMask(false);

			Gdx.gl.glEnable(GL20.GL_CULL_FACE);
			// Front faces are culled first so the far side draws before the near side, which the
			// second draw lays on top.
			Gdx.gl.glCullFace(GL20.GL_FRONT);

			shader.setUniformMatrix("u_projTrans", transform);
			shader.setUniformi("alphatest", 0);
			shader.setUniformf("t_colorAlpha", colorAlpha);
			shader.setUniformi("preAlpha", -1);

			{
				shader.setUniformi("hasbg", -1);
				texture.getTexture().bind();
			}

			// Draws getIndexCount() elements of the inherited mesh as one triangle strip.
			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, getIndexCount());

			Gdx.gl.glCullFace(GL20.GL_BACK);
			shader.setUniformMatrix("u_projTrans", transform);
			shader.setUniformi("alphatest", 0);
			shader.setUniformf("t_colorAlpha", colorAlpha);
			shader.setUniformi("preAlpha", -1);

			{
				shader.setUniformi("hasbg", -1);
				texture.getTexture().bind();
			}

			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, getIndexCount());

			shader.end();
			Gdx.gl.glDisable(GL20.GL_CULL_FACE);

			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA,
					GL20.GL_ONE_MINUS_SRC_ALPHA);

			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(false);
		} else {
			// The first pass writes depth with blending off; the second blends with depth writes
			// off and is depth-tested against the first.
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
			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, getIndexCount());

			// transparent
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			Gdx.gl.glDepthMask(false);
			shader.setUniformMatrix("u_projTrans", transform);
			shader.setUniformi("alphatest", -1);
			shader.setUniformi("preAlpha", -1);
			shader.setUniformf("t_colorAlpha", colorAlpha);
			texture.getTexture().bind();
			mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, getIndexCount());
			shader.end();

			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA,
					GL20.GL_ONE_MINUS_SRC_ALPHA);

			Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(false);
		}
		batch.begin();
	}

	@Override
	public void dispose() {
		super.dispose();
		shader.dispose();
	}

}
