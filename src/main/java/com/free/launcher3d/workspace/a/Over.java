package com.free.launcher3d.workspace.a;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/**
 * The overlay texture of a 3D theme model, a texture attribute type that stock libGDX does not
 * define. BaseModel3d shifts its UV window with the device tilt when a material carries one.
 */
public class Over extends TextureAttribute {

	public final static String OverAlias = "overTexture";
	public final static long Over = register(OverAlias);

	static {
		// TextureAttribute accepts only the types in Mask.
		Mask |= Over;
	}

	private Over() {
		super(Over);
	}
}
