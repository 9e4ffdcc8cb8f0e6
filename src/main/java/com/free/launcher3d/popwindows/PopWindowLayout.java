package com.free.launcher3d.popwindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Content of the long-press menu: one row per PopItem, top to bottom in list order. Each row is a
 * RippleLayout holding the item's icon and label; a tap on a row hands its PopItem to the
 * OnItemClickListener.
 */
public class PopWindowLayout extends LinearLayout
{
	public interface OnItemClickListener
	{
		void onItemClick(PopItem item);
	}

	private OnItemClickListener itemClickListener;

	public PopWindowLayout(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#EE2B2B2B"));
		background.setCornerRadius(dp(4));
		setBackground(background);
		setPadding(0, dp(4), 0, dp(4));
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		this.itemClickListener = listener;
	}

	/**
	 * Replaces the rows. An item whose iconResId is 0 gets no icon.
	 */
	public void setItems(List<PopItem> items)
	{
		removeAllViews();
		for (final PopItem item : items)
		{
			// The row has no clickable child, so RippleLayout ripples over the whole row and
			// clicks the row itself on ACTION_UP.
			RippleLayout row = new RippleLayout(getContext());
			row.setOrientation(HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setMinimumWidth(dp(160));
			row.setPadding(dp(16), dp(10), dp(24), dp(10));
			if (item.getIconResId() != 0)
			{
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(item.getIconResId());
				row.addView(icon, new LayoutParams(dp(24), dp(24)));
			}
			TextView label = new TextView(getContext());
			label.setText(item.getLabel());
			label.setTextColor(Color.WHITE);
			label.setTextSize(15);
			label.setPadding(dp(12), 0, 0, 0);
			row.addView(label);
			row.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (itemClickListener != null)
					{
						itemClickListener.onItemClick(item);
					}
				}
			});
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private int dp(float value)
	{
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
