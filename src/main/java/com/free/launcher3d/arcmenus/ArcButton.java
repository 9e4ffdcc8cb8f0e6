/*
 * Turns a menu entry, made of an int tag and either a custom view or a drawable resource, into the
 * View the arc menu shows. ArcButton itself is a plain View with the standard constructor chain.
 */
package com.free.launcher3d.arcmenus;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ArcButton extends View {
  public ArcButton(Context context) {
    this(context, null);
  }

  public ArcButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ArcButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public static class MenuItem2 {
    private int tag;
    @DrawableRes
    private int iconRes;
    private View customView;

    /**
     * A custom view wins over the icon, and an icon of -1 counts as unset; with neither, the call
     * throws. The tag is boxed onto the view so a release can report it back as an Integer.
     */
    View createView(Context context) {
      View view = null;
      if (customView != null) {
        view = customView;
      } else if (iconRes != -1) {
        ImageView img = new ImageView(context);
        img.setImageResource(iconRes);
        view = img;
      }

      if (view == null) {
        throw new RuntimeException("ArcButton does not init correctly");
      }
      view.setTag(tag);
      return view;
    }
  }
}
