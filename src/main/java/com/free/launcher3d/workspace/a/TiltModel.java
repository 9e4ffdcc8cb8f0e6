/*
 * A BaseModel3d variant whose renderTilt draws the model with a fixed 8-degree tilt, leaving out
 * the config offsets, scale modes and clock-face textures.
 */
package com.free.launcher3d.workspace.a;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.free.launcher3d.bean.CommonConfigBean;

public class TiltModel extends BaseModel3d {


	public TiltModel(CommonConfigBean config, String path, String fileName) {
		super(config, path, fileName);
	}

	/**
	 * Same loading gate and one-time setup as BaseModel3d.render, then one uniform scale.
	 */
	public void renderTilt(float rotateAngle,Batch batch,Camera cam,float deltaX,float deltaY,
			float w,float h,float boxW,float boxH,float opacity){
		if (! assets.isLoaded(modelPath))
			return;
		if(needsSetup){
			needsSetup = false;
			setupModel();
		}
		if(blending !=null)
			blending.opacity = opacity;

		rotationX = MathUtils.sin(rotateAngle) * 8;
		rotationY = MathUtils.cos(rotateAngle) * 8;
		float minVal = Math.min(boxW, boxH);
		// Scales by the smaller of w and h over the model's smaller side, times the smaller box
		// side: w 100, h 200, a 50 by 20 model and a 1 by 2 box give 100 / 20 * 1 = 5.
		final float ratio = Math.min(w, h)/Math.min(dimensions.x,dimensions.y) * minVal;
		transform.idt(); // Identity
		transform.mul(batch.getTransformMatrix());
		transform.translate(deltaX,deltaY,0.0f);
		if(rotationEnabled){
			transform.rotate(Vector3.X,rotationX);
			transform.rotate(Vector3.Y,rotationY);
		}
		transform.scale(ratio, ratio, ratio);
		this.batch.begin(cam);
		this.batch.render(instances, environment);
		this.batch.end();
	}
}
