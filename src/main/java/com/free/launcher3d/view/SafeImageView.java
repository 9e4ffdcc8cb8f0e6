/*
 * ImageView that releases its bitmap when detached from the window, and clears a BitmapDrawable
 * whose bitmap has already been recycled instead of drawing it.
 */
package com.free.launcher3d.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SafeImageView extends ImageView {
    public SafeImageView(Context context) {
        super(context);
    }

    public SafeImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public SafeImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the view's reference to the bitmap once it is off screen.
        setImageBitmap(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skip drawing a recycled bitmap, which would otherwise throw.
        if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)getDrawable();
            if (bitmapDrawable.getBitmap() != null && bitmapDrawable.getBitmap().isRecycled()) {
                // Clearing the image means later draws find no recycled bitmap and reach the
                // normal drawing path.
                setImageBitmap(null);
                return;
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Only delegates, so behaviour matches ImageView.
        super.setImageBitmap(bitmap);
    }
}
