package com.free.launcher3d;

import android.content.Intent;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AndroidApplication that queues a delayed main-thread notification on every lifecycle callback.
 */
public class PatchedAndroidApplication extends AndroidApplication {

    /**
     * One thread runs the queued notifiers one after another, so each waits behind any earlier
     * sleeps.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Wakes the main thread through the graphics backend after a short delay: the requested frame
    // lets the render thread finish a pending pause or destroy handshake, which the main thread
    // waits for
    private final Runnable graphicsNotifier = new Runnable() {
        @Override
        public void run() {
            try {
                // An interrupted sleep is ignored and the notification still goes out.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (graphics != null) {
                graphics.requestRendering();
            }
        }
    };


    @Override
    public void onDestroy() {
        // Queued before super, so a wake-up follows about a second later even if the superclass
        // call waits.
        executor.submit(graphicsNotifier);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        executor.submit(graphicsNotifier);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        executor.submit(graphicsNotifier);
        super.onPause();
    }

    @Override
    public void onResume() {
        executor.submit(graphicsNotifier);
        super.onResume();
    }

    @Override
    protected void onStart() {
        executor.submit(graphicsNotifier);
        super.onStart();
    }

    @Override
    protected void onStop() {
        executor.submit(graphicsNotifier);
        super.onStop();
    }
}
