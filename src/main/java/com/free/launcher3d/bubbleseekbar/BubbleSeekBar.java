package com.free.launcher3d.bubbleseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.free.launcher3d.R;

/**
 * Seek bar over the range bsb_min..bsb_max set in the layout, starting at bsb_progress. The plain
 * SeekBar counts from 0, so its progress is the value minus bsb_min. Every change, including one
 * made by setProgress, goes to the OnProgressChangedListener as an int and as a float.
 */
public class BubbleSeekBar extends SeekBar {
    private float min;
    private float max;
    private OnProgressChangedListener progressListener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar, defStyleAttr, 0);
        min = a.getFloat(R.styleable.BubbleSeekBar_bsb_min, 0f);
        max = a.getFloat(R.styleable.BubbleSeekBar_bsb_max, 100f);
        float progress = a.getFloat(R.styleable.BubbleSeekBar_bsb_progress, min);
        a.recycle();
        setMax(Math.round(max - min));
        setProgress(progress);

        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressListener != null) {
                    progressListener.onProgressChanged(BubbleSeekBar.this, getProgressInt(), getProgressFloat());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (progressListener != null) {
                    progressListener.onStartTrackingTouch(BubbleSeekBar.this, getProgressInt(), getProgressFloat());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progressListener != null) {
                    progressListener.onStopTrackingTouch(BubbleSeekBar.this, getProgressInt(), getProgressFloat());
                    progressListener.getProgressOnActionUp(BubbleSeekBar.this, getProgressInt(), getProgressFloat());
                    progressListener.getProgressOnFinally(BubbleSeekBar.this, getProgressInt(), getProgressFloat());
                }
            }
        });
    }

    /**
     * Values outside bsb_min..bsb_max end at the nearer bound; the bar holds whole steps, so 87.6
     * becomes 88.
     */
    public void setProgress(float progress) {
        setProgress(Math.round(progress - min));
    }

    private float getProgressFloat() {
        return min + getProgress();
    }

    private int getProgressInt() {
        return Math.round(getProgressFloat());
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.progressListener = listener;
    }

    /**
     * Only onProgressChanged must be implemented; the touch callbacks default to doing nothing.
     * getProgressOnActionUp and getProgressOnFinally both run when the finger lifts.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        default void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        default void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        default void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        default void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }
    }
}
