/*
 * Builds a regular grid of (xDiv + 1) × (yDiv + 1) vertices, drawn as one indexed triangle strip
 * in a libGDX Mesh. Every vertex is stored in a single interleaved float array holding its
 * position, texture coordinate and packed color. The constructor fixes the index list and uploads
 * the array once. setBounds lays out positions again only when the rectangle changes, and
 * subclasses override layout to move vertices after the flat grid is written. fillColors writes
 * texture coordinates and color into the same array, and these reach the GPU only through
 * refreshVertices or uploadVertices.
 */
package com.free.launcher3d.effect;

import android.graphics.RectF;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Mesh.VertexDataType;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;

public class GridMesh extends MeshBase {

	int xDiv, yDiv;
	boolean wrapAround;
	int rowStride;
	final RectF bounds = new RectF();
	public Mesh mesh;
	protected float[] vertices;
	private VertexAttribute texCoordAttr, colorAttr, positionAttr;
	Color color = new Color(1f, 1f, 1f, 1f);

	public GridMesh(int divisionsX, int divisionsY, final boolean vertical) {

		// Indices are stored as short, so every vertex index must fit in 32767. The third check
		// enforces this on the vertex count: 30 × 20 divisions give 31 × 21 = 651 vertices.
		if (divisionsX < 1 || divisionsX > 32767) {
			throw new IllegalArgumentException("xDiv");
		}

		if (divisionsY < 1 || divisionsY > 32767) {
			throw new IllegalArgumentException("yDiv");
		}

		if ((divisionsX + 1) * (divisionsY + 1) > 32767) {
			throw new IllegalArgumentException(
					"(xDiv + 1) * (yDiv + 1) > 32767");
		}

		xDiv = divisionsX;
		yDiv = divisionsY;
		wrapAround = vertical;

		vertexCount = (xDiv + 1) * (yDiv + 1);
		positionFloatCount = vertexCount * positionComponents;
		texCoordFloatCount = vertexCount * texCoordComponents;
		rowStride = (xDiv + 1) * positionComponents;

		vertexSize = 4;
		// Each of the yDiv rows emits 2(xDiv + 1) indices, and each join between rows adds two
		// more. For xDiv = yDiv = 2 that is 6 + 6 + 2 = 14, giving 0,3,1,4,2,5, 5,3, 3,6,4,7,5,8.
		int indicesCount = (xDiv + 1) * 2 * yDiv + (yDiv - 1) * 2;
		this.indexCount = indicesCount;
		indices = new short[indicesCount];

		// one triangle strip per row, rows joined by degenerate indices
		int a = 0, b = xDiv + 1, p = 0;
		for (int y = 0; y < yDiv; y++) {
			for (int x = 0; x <= xDiv; x++, a++, b++, p += 2) {
				indices[p + 0] = (short) a;
				indices[p + 1] = (short) b;
			}
			// The last row needs no join. Repeating this row's end (b - 1) and the next row's
			// start (a) makes zero-area triangles that move the strip without drawing.
			if (y < yDiv - 1) {
				indices[p++] = (short) (b - 1);
				indices[p++] = (short) a;
			}
		}

		positionAttr = new VertexAttribute(Usage.Position,
				positionComponents, "a_position");
		texCoordAttr = new VertexAttribute(Usage.TextureCoordinates,
				texCoordComponents, "a_texCoord0");
		colorAttr = new VertexAttribute(Usage.ColorPacked, 4, "a_color");

		mesh = new Mesh(VertexDataType.VertexArray, true, vertexCount, indicesCount, positionAttr, texCoordAttr, colorAttr);
		// Each vertex takes six floats: 3 for position, 2 for texture coordinates and 1 holding
		// the four packed color bytes, in the attribute order given to the Mesh.
		vertices = new float[positionFloatCount + texCoordFloatCount
				+ vertexCount];
		mesh.setIndices(indices);
		uploadVertices();
	}
	 
	// each vertex holds 3 position floats, 2 texture coordinates and 1 packed color
	protected int positionIndex(final int vertexIndex) {
		// The argument is a flat position-component index 3v + c. Adding (i / 3) * 3 skips the
		// three non-position floats of every earlier vertex, giving 6v + c; for example, i = 7
		// (vertex 2, y) maps to 13.
		return vertexIndex / 3 * 3 + vertexIndex;
	}

	protected void layout(float x, float y, float width, float height) {
		// width and height act as the right and bottom edges, so the size is their difference. The
		// grid always starts at 0,0, with row 0 at the top (y = h) and the last row at y = 0.
		float w = width - x;
		float h = height - y;
		float[] verts = getVertices();

		int rows = getYDiv();
		int cols = getXDiv();

		float colWidth = w / cols;
		float rowHeight = h / rows;
		float py = 0.0f;

		int index = 0;
		for (int y2 = 0; y2 <= rows; y2++) {
			float px = 0.0f;
			for (int x2 = 0; x2 <= cols; x2++) {
				verts[positionIndex(index + 0)] = px;
				verts[positionIndex(index + 1)] = h - py;
				verts[positionIndex(index + 2)] = 0.0f;
				px += colWidth;
				index += 3;
			}

			py += rowHeight;
		} 
		// Only positions change here; the texture coordinates and colors already in the array are
		// sent again unchanged.
		refreshVertices();
	}

	protected int texCoordIndex(final int vertexIndex) {
		// Maps a flat texture-component index 2v + c to 6v + 3 + c, just past the vertex's three
		// position floats; for example, i = 3 (vertex 1, v) gives 10.
		return vertexIndex / 2 * 6 + 3 + vertexIndex % 2;
	}

	@Override
	public final void setBounds(float x, float y, float width, float height) {
		// RectF.set takes left, top, right, bottom, so width and height are kept as right and
		// bottom. Layout runs only when one of the four values differs from the stored ones.
		if (bounds.left != x || bounds.top != y || bounds.right != width
				|| bounds.bottom != height) {
			bounds.set(x, y, width, height);
			layout(x, y, width, height);
		}
	}

	public void dispose() {
		// The vertex array is dropped along with the Mesh, so no layout, fill or upload may follow
		// this call.
		mesh.dispose();
		vertices = null;
	} 

	@Override
	public void fillColors(float originX, float originY, float sizeX,
			float sizeY) {
		final float packedColor = color.toFloatBits();
		// Texture coordinates step linearly from origin to size. With fillColors(0, 1, 1, 0) and
		// yDiv = 20, u runs from 0 to 1 across the columns, and v runs from 1 at the top row down
		// to 0 in steps of -0.05.
		final float colScale = (sizeX - originX) / xDiv;
		final float rowScale = (sizeY - originY) / yDiv;
		final float[] verts = vertices;

		int index = 0;
		float rowY = originY;
		for (int y = 0; y <= yDiv; y++) {
			float colX = originX;
			for (int x = 0; x <= xDiv; x++) {
				verts[texCoordIndex(index++)] = colX;
				// the packed color follows the second texture coordinate
				int texIndex = texCoordIndex(index++);
				verts[texIndex] = rowY;
				verts[texIndex + 1] = packedColor;
				colX += colScale;
			}
			rowY += rowScale;
		}
	}

	public void uploadVertices() {
		// Replaces the whole vertex buffer. This is needed after fillColors, which only writes the
		// array.
		mesh.setVertices(vertices, 0, vertices.length);
	}
	
	public void refreshVertices() {
		mesh.updateVertices(0, vertices);
	}
	
	public final float[] getVertices() {
		return vertices;
	}

	public final int getXDiv() {
		return xDiv;
	}

	public final int getYDiv() {
		return yDiv;
	}

	protected final int getRowStride() {
		return rowStride;
	}

	public final RectF getBounds() {
		return bounds;
	}
}
