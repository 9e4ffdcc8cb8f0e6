/*
 * Same model rendering as BaseModel3d, but tilting at most 4 degrees instead of 8.
 */
package com.free.launcher3d.workspace.a;

import com.free.launcher3d.bean.CommonConfigBean;

public class SlowTiltModel extends BaseModel3d {
	public SlowTiltModel(CommonConfigBean config, String path, String fileName) {
		super(config, path, fileName);
		this.tiltRange = 4;
	}
}
