/*
 * Hosts the animated wallpaper scene inside an Android fragment. newInstance stores its string
 * under the "param1" argument key, and onCreate copies it into paramValue when arguments exist.
 * onCreateView builds a LiveWallpaperApp from that value and wraps it in a libGDX view with a
 * default configuration.
 */
package com.free.launcher3d.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.free.launcher3d.live.wallpaper.LiveWallpaperApp;

public class FreeWallpaperFragment extends AndroidFragmentApplication {
    private String paramValue;
    private LiveWallpaperApp scene;

    private View createView(ApplicationListener listener){
        AndroidApplicationConfiguration androidConfig  = new AndroidApplicationConfiguration();
        View gameView = initializeForView(listener, androidConfig);
        return gameView;
    }


    public static FreeWallpaperFragment newInstance(String param) {
        FreeWallpaperFragment fragment = new FreeWallpaperFragment();
        Bundle args = new Bundle();
        args.putString("param1", param);
        fragment.setArguments(args);
        return fragment;
    }

  @Override
  public void onCreate(android.os.Bundle bundle){
      super.onCreate(bundle);
      if(getArguments()!=null) {
          this.paramValue = getArguments().getString("param1");
      }
  }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This runs after onCreate, so paramValue has already been read; it stays null when the
        // fragment was made without arguments.
        scene = new LiveWallpaperApp(paramValue);
        View view = createView(scene);
        // The view starts fully transparent and reaches full opacity over 300 ms, so the scene
        // fades in.
        view.setAlpha(0);
        view.animate().alpha(1).setDuration(300).start();
        return view;
    }
}
