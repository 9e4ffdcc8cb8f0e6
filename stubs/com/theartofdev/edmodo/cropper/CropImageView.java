/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper 2.x, not on
 * the class path): a view that shows a bitmap fitted inside itself with a crop window of the
 * aspect ratio set, as large as the bitmap allows and centred; dragging moves the window.
 * getCroppedImageAsync cuts that window out of the bitmap on a worker thread and hands the result
 * to the OnCropImageCompleteListener on the main thread. Only what the launcher calls is here;
 * the cropped bitmap is CropResult.getBitmap().
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private Bitmap bitmap;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private OnCropImageCompleteListener listener;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastTouchX, lastTouchY;

    public CropImageView(Context context) {
        super(context);
        initPaints();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropRect();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Crops on a worker thread; the listener hears of it on the main thread. The result holds a
     * new bitmap, or null when no image is set.
     */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final Rect rect = new Rect();
        cropRect.round(rect);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                if (source != null && !source.isRecycled() && rect.width() > 0 && rect.height() > 0) {
                    cropped = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                    new Canvas(cropped).drawBitmap(source, rect, new Rect(0, 0, rect.width(), rect.height()), null);
                }
                final CropResult result = new CropResult(cropped);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    /** The largest window of the set aspect ratio inside the bitmap, centred. */
    private void resetCropRect() {
        if (bitmap != null && aspectRatioX > 0 && aspectRatioY > 0) {
            float bw = bitmap.getWidth();
            float bh = bitmap.getHeight();
            float w = bw;
            float h = w * aspectRatioY / aspectRatioX;
            if (h > bh) {
                h = bh;
                w = h * aspectRatioX / aspectRatioY;
            }
            cropRect.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        } else {
            cropRect.setEmpty();
        }
        invalidate();
    }

    /** Scale and offset that fit the bitmap inside the view, centred. */
    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float scale = scale();
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        RectF image = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);
        RectF window = new RectF(left + cropRect.left * scale, top + cropRect.top * scale,
                left + cropRect.right * scale, top + cropRect.bottom * scale);
        canvas.drawRect(image.left, image.top, image.right, window.top, shadePaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, shadePaint);
        canvas.drawRect(window, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || bitmap.isRecycled() || cropRect.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = scale();
                float dx = (event.getX() - lastTouchX) / scale;
                float dy = (event.getY() - lastTouchY) / scale;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Kept inside the bitmap.
                dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
                dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
                cropRect.offset(dx, dy);
                invalidate();
                return true;
        }
        return true;
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** The cropped image. */
        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
