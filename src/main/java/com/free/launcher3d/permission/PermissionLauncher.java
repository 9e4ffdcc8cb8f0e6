/*
 * Requests storage permission on the launcher's UI thread, then opens the wallpaper screen when it
 * is granted or shows a short toast when it is not.
 */
package com.free.launcher3d.permission;

import android.content.Intent;
import android.widget.Toast;

import com.free.launcher3d.Launcher;
import com.free.launcher3d.WallpaperActivity;

import io.reactivex.functions.Consumer;

public class PermissionLauncher {

    public static void launchWallpaperAfterPermission() {
        Launcher.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call is made on the instance getInstance() returns at that moment, both
                // here and inside the callback.
                Launcher.getInstance().requestStoragePermission(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        // granted is unboxed here, so the callback needs a non-null Boolean.
                        if (granted) {
                            Intent intent = new Intent(Launcher.getInstance(), WallpaperActivity.class);
                            Launcher.getInstance().startIntentSafely(intent);
                        } else {
                            Toast.makeText(Launcher.getInstance(), "Request SD card permission failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
