/*
 * Empty scene2d group used as a distinct type of workspace container.
 */
package com.free.launcher3d.workspace;

import com.badlogic.gdx.scenes.scene2d.Group;

public class WorkspaceGroup extends Group {
}
