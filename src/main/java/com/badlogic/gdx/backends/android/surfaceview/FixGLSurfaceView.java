/*
 * Makes onPause block until the GL thread has run a runnable queued behind any earlier events, and
 * only then pauses the surface. A one-element boolean array is shared with that runnable and
 * serves as both the pending flag and the monitor between the calling thread and the GL thread.
 */
package com.badlogic.gdx.backends.android.surfaceview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class FixGLSurfaceView extends GLSurfaceView {
    public FixGLSurfaceView(Context context) {
        super(context);
        init();
    }

    public FixGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * An array rather than a plain field, so the static NotifyPause can lock and clear the same
     * flag.
     */
    boolean[] pausing = new boolean [1];

    void init() {
        notifyPause.setNotifyPause(pausing);
    }


    @Override
    public void onPause() {
        synchronized (pausing) {
            pausing[0] = true;
            queueEvent(notifyPause);
            try {
                // Looping guards against spurious wakeups; an interrupt ends the wait early and
                // the pause still goes ahead.
                while (pausing[0]){
                    pausing.wait();
                }
            } catch (InterruptedException e) {
            }
            // Runs only after the flag is cleared, still inside the monitor.
            super.onPause();
        }
    }

    /**
     * One per view; init points it at this view's flag array.
     */
    private final NotifyPause notifyPause = new NotifyPause ();

    private static class NotifyPause implements Runnable {

        @Override
        public void run() {

            // Clearing the flag under the same lock and notifying releases the thread waiting in
            // onPause.
            synchronized (pausing) {
                pausing[0] = false;
                pausing.notifyAll();
            }
        }

        boolean[] pausing;

        public void setNotifyPause(boolean[] pausing) {
            this.pausing = pausing;
        }

    }
}
