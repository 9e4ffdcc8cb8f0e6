package com.free.launcher3d;

/**
 * Lifecycle contract for a renderer: start, stop, release, and react to size changes.
 */
public interface Renderer {

	public void onStart();

	public void onStop();

	public void dispose();
	
	public void onSizeChanged(int width, int height);
}
