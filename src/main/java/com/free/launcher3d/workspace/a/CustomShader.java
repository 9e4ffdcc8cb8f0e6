package com.free.launcher3d.workspace.a;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;

/**
 * The shader the 3D theme models are drawn with: libGDX's default shader built from the sources
 * set on the provider's config (see BaseModel3d.setShader), or from the default sources when
 * those are null.
 */
public class CustomShader extends DefaultShader {

	public CustomShader(Renderable renderable, Config config) {
		super(renderable, config);
	}
}
