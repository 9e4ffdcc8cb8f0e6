/*
 * Builds a textured box as one static mesh and draws it in 3D between sprite-batch draws, sampling
 * the current wallpaper texture. The constructor sizes the box to the screen at that moment, with
 * the front face at z = 0 and the back face at z = -thickness, and uploads all 24 vertices once.
 * render suspends the caller's batch and turns on depth testing. It builds a matrix from the batch
 * projection that pushes the box back and spins it about a vertical axis, draws, then restores GL
 * state and restarts the batch, so it must be called between batch.begin and batch.end.
 */
package com.free.launcher3d.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.free.launcher3d.utils.IconRenderer;
import com.free.launcher3d.workspace.WallpaperBackground;

public class CubeEffect {

	private ShaderProgram shader;

	public final int positionSize = 3;
	public final int texCoordSize = 2;
	public final int colorSize = 4;
	private VertexAttribute positionAttribute;
	private VertexAttribute texCoordAttribute;
	private VertexAttribute colorAttribute;
	private Mesh mesh;
	private float[] vertices;
	/**
	 * Depth of the box, set to one eighth of the screen width in the constructor; a
	 * 1080-pixel-wide screen gives 135.
	 */
	float thickness = 0.0f;

	/**
	 * Reused across frames; render rebuilds it from the batch projection on every call, so nothing
	 * carries over between frames.
	 */
	Matrix4 transform = new Matrix4();

	public CubeEffect() {
		shader = createShader();
		positionAttribute = new VertexAttribute(VertexAttributes.Usage.Position,
				3, "a_position");
		texCoordAttribute = new VertexAttribute(
				VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0");
		colorAttribute = new VertexAttribute(
				VertexAttributes.Usage.ColorPacked, 4, "a_color");
		// Static mesh sized for 24 vertices, filled once at the end of the constructor.
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, true, 24, 24,
				positionAttribute, texCoordAttribute, colorAttribute);
		// 24 vertices of 6 floats: position (3), tex coord (2), packed color (1)
		vertices = new float[144];
		Color color = new Color(1, 1, 1, 1);
		// All 24 vertices share this one packed white value, stored in the sixth float of each
		// vertex.
		float colorBits = color.toFloatBits();
		float width = Gdx.graphics.getWidth();
		float height = Gdx.graphics.getHeight();

		thickness = width / 8;

		// front
		vertices[0] = 0;
		vertices[1] = height;
		vertices[2] = 0;
		vertices[3] = 0;
		vertices[4] = 0;
		vertices[5] = colorBits;

		vertices[6] = 0;
		vertices[7] = 0;
		vertices[8] = 0;
		vertices[9] = 0;
		vertices[10] = 1;
		vertices[11] = colorBits;

		vertices[12] = width;
		vertices[13] = height;
		vertices[14] = 0;
		vertices[15] = 1;
		vertices[16] = 0;
		vertices[17] = colorBits;

		vertices[18] = width;
		vertices[19] = 0;
		vertices[20] = 0;
		vertices[21] = 1;
		vertices[22] = 1;
		vertices[23] = colorBits;

		// right
		vertices[24] = width;
		vertices[25] = height;
		vertices[26] = 0;
		vertices[27] = 0;
		// Side, top and bottom faces sample only u and v in 0..0.25, a corner of the wallpaper,
		// while the front and back faces span the full 0..1 range.
		vertices[28] = 0.25f;
		vertices[29] = colorBits;

		vertices[30] = width;
		vertices[31] = 0;
		vertices[32] = 0;
		vertices[33] = 0;
		vertices[34] = 0;
		vertices[35] = colorBits;

		vertices[36] = width;
		vertices[37] = height;
		// -thickness puts this edge on the back plane; vertices with z = 0 lie on the front plane.
		vertices[38] = -thickness;
		vertices[39] = 0.25f;
		vertices[40] = 0.25f;
		vertices[41] = colorBits;

		vertices[42] = width;
		vertices[43] = 0;
		vertices[44] = -thickness;
		vertices[45] = 0.25f;
		vertices[46] = 0;
		vertices[47] = colorBits;

		// back
		vertices[48] = width;
		vertices[49] = height;
		vertices[50] = -thickness;
		vertices[51] = 0;
		vertices[52] = 0;
		vertices[53] = colorBits;

		vertices[54] = width;
		vertices[55] = 0;
		vertices[56] = -thickness;
		vertices[57] = 0;
		vertices[58] = 1;
		vertices[59] = colorBits;

		vertices[60] = 0;
		vertices[61] = height;
		vertices[62] = -thickness;
		vertices[63] = 1;
		vertices[64] = 0;
		vertices[65] = colorBits;

		vertices[66] = 0;
		vertices[67] = 0;
		vertices[68] = -thickness;
		vertices[69] = 1;
		vertices[70] = 1;
		vertices[71] = colorBits;

		// left
		vertices[72] = 0;
		vertices[73] = height;
		vertices[74] = -thickness;
		vertices[75] = 0;
		vertices[76] = 0.25f;
		vertices[77] = colorBits;

		vertices[78] = 0;
		vertices[79] = 0;
		vertices[80] = -thickness;
		vertices[81] = 0;
		vertices[82] = 0;
		vertices[83] = colorBits;

		vertices[84] = 0;
		vertices[85] = height;
		vertices[86] = 0;
		vertices[87] = 0.25f;
		vertices[88] = 0.25f;
		vertices[89] = colorBits;

		vertices[90] = 0;
		vertices[91] = 0;
		vertices[92] = 0;
		vertices[93] = 0.25f;
		vertices[94] = 0;
		vertices[95] = colorBits;

		// top
		vertices[96] = 0;
		vertices[97] = height;
		vertices[98] = -thickness;
		vertices[99] = 0;
		vertices[100] = 0.25f;
		vertices[101] = colorBits;

		vertices[102] = 0;
		vertices[103] = height;
		vertices[104] = 0;
		vertices[105] = 0;
		vertices[106] = 0;
		vertices[107] = colorBits;

		vertices[108] = width;
		vertices[109] = height;
		vertices[110] = -thickness;
		vertices[111] = 0.25f;
		vertices[112] = 0.25f;
		vertices[113] = colorBits;

		vertices[114] = width;
		vertices[115] = height;
		vertices[116] = 0;
		vertices[117] = 0.25f;
		vertices[118] = 0;
		vertices[119] = colorBits;

		// bottom
		vertices[120] = 0;
		vertices[121] = 0;
		vertices[122] = 0;
		vertices[123] = 0;
		vertices[124] = 0.25f;
		vertices[125] = colorBits;

		vertices[126] = 0;
		vertices[127] = 0;
		vertices[128] = -thickness;
		vertices[129] = 0;
		vertices[130] = 0;
		vertices[131] = colorBits;

		vertices[132] = width;
		vertices[133] = 0;
		vertices[134] = 0;
		vertices[135] = 0.25f;
		vertices[136] = 0.25f;
		vertices[137] = colorBits;

		vertices[138] = width;
		vertices[139] = 0;
		vertices[140] = -thickness;
		vertices[141] = 0.25f;
		vertices[142] = 0;
		vertices[143] = colorBits;

		

		// Uploads all 144 floats; later edits to the Java array reach the mesh only through
		// another upload.
		mesh.setVertices(vertices, 0, vertices.length);
	}

	public void render(Batch batch, float alpha, float x, float y, float z,
			float angle, float offset) {
		// With no wallpaper texture there is nothing to sample, so the batch is left running and
		// nothing is drawn.
		if (WallpaperBackground.getTexture() == null) {
			return;
		}
		// Flushing and ending makes sprites queued earlier draw before the box and frees GL state
		// for the mesh; batch.begin at the end restarts it.
		batch.flush();
		batch.end();
		// Depth writes and testing let the near faces of the box hide its far faces; both are
		// switched off again after the draw.
		Gdx.gl.glDepthMask(true);

		Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);

		// Starting from the batch projection keeps box coordinates in the same screen units the
		// batch draws in.
		transform.idt().set(batch.getProjectionMatrix());

		// Pushes the whole box z units away from the viewer.
		transform.translate(0, 0, -z);

		// Translate, rotate, translate back: the box turns angle degrees about the vertical line
		// through (x + offset, y) rather than about the origin.
		transform.translate(x + offset, y, 0);
		transform.rotate(0, 1, 0, angle);
		transform.translate(-x - offset, -y, 0);

		shader.begin();
		
		// uvRect becomes an origin plus span; x 0.2 with width 0.8 gives offset 0.2 and span 0.6.
		float u2 = WallpaperBackground.uvRect.x;
		float v2 = WallpaperBackground.uvRect.y;
		float u3 = WallpaperBackground.uvRect.width - u2;
		float v3 = WallpaperBackground.uvRect.height - v2;
		shader.setUniformf("u_overUVTransform", u2, v2, u3, v3);

		// flip is 1 when either icon shadows or the tint filter are on, otherwise 0.
		shader.setUniformi("flip",
				((IconRenderer.useShadow || IconRenderer.useTintFilter) ? 1 : 0));

		shader.setUniformMatrix("u_projTrans", transform);

		if(WallpaperBackground.getTexture() != null)
			WallpaperBackground.getTexture().bind();

		// All 24 vertices form one triangle strip, so which triangles appear depends on the vertex
		// order in the array; reordering faces changes the shape.
		mesh.render(shader, GL20.GL_TRIANGLE_STRIP, 0, 24);

		shader.end();
		// Depth test and depth writes go off before the batch restarts.
		Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
		Gdx.gl.glDepthMask(false);
		batch.begin();
	}

	public float getHalfThickness() {
		// Half the box depth, e.g. 67.5 on a 1080-pixel-wide screen.
		return thickness / 2;
	}

	/**
	 * Reads both shader sources from internal assets and throws with the GL compile log if
	 * compilation fails, so a broken program is never returned.
	 */
	public static ShaderProgram createShader() {
		String vertexShader = Gdx.files.internal("shaders/vertex.glsl")
				.readString();
		String fragmentShader = Gdx.files
				.internal("shaders/fragment.glsl").readString();
		ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
		if (shader.isCompiled() == false)
			throw new IllegalArgumentException("Error compiling shader: "
					+ shader.getLog());
		return shader;
	}

	/**
	 * Frees the GPU shader and mesh; render must not be called afterwards.
	 */
	public void dispose() {
		shader.dispose();
		mesh.dispose();
		vertices = null;

	}

}
