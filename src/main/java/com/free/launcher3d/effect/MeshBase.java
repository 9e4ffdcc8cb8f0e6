/*
 * Holds the vertex and index counts and the index array that grid meshes share, plus setBounds and
 * fillColors hooks that do nothing until a subclass overrides them.
 */
package com.free.launcher3d.effect;

public abstract class MeshBase {

	public static final int[] FACE_ORDER = { 0, 3, 2, 1, 5, 6, 4, }; 
	
	protected short[] indices;
	protected int vertexSize;
	protected int indexCount;
	protected int positionFloatCount, texCoordFloatCount, vertexCount;
	/**
	 * These initializers run before a subclass constructor body, so GridMesh can size its arrays
	 * from them.
	 */
	protected int positionComponents = 3;
	protected int texCoordComponents = 2;
	
	public void setBounds(float x, float y, float width, float height) {

	}

	public void fillColors(float originX, float originY, float sizeX, float sizeY) {

	}

	
	public final int getIndexCount() {
		return indexCount;
	}
}
