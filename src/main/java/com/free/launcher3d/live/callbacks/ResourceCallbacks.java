/*
 * Declares a disposable callback type whose nested listeners receive either a point's coordinates
 * or a file handle.
 */
package com.free.launcher3d.live.callbacks;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

public interface ResourceCallbacks extends Disposable {

    interface PointCallback{

        void onPoint(float x, float y);
    }

    interface FileCallback{
        void onFile(FileHandle fh);
    }
}
