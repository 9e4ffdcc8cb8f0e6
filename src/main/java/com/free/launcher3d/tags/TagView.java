/*
 * Shows one text chip and turns its clicks and long clicks into OnTagClickListener calls. These
 * calls carry the position given at construction and the chip's text. The listener can be swapped
 * at any time, and with none set, clicks do nothing.
 */
package com.free.launcher3d.tags;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One tag chip: its text on a rounded, translucent white background. A click or long click is
 * reported to the OnTagClickListener with the chip's position in its TagContainerLayout.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /**
         * Sent on every click just before onTagClick, for listeners that only need the position.
         */
        void onTagPositionClick(int position);
    }

    /**
     * This is the array index assigned by TagContainerLayout.setTags. It never changes afterwards.
     */
    private final int position;
    private OnTagClickListener listener;

    public TagView(Context context, int position, final String text) {
        super(context);
        this.position = position;
        float density = getResources().getDisplayMetrics().density;
        setText(text);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));

        GradientDrawable background = new GradientDrawable();
        background.setColor(0x33FFFFFF);
        // The stroke width is the density truncated to an int, so the border is 1px at density
        // 1.0.
        background.setStroke((int) density, 0x99FFFFFF);
        background.setCornerRadius(16 * density);
        setBackground(background);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagPositionClick(TagView.this.position);
                    listener.onTagClick(TagView.this.position, text);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTagLongClick(TagView.this.position, text);
                    // The long click is consumed only when a listener has handled it; without a
                    // listener it returns false, leaving the press unconsumed.
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }
}
