/*
 * Plain holder for one popup entry: an icon resource id, a label and a position that defaults to
 * 0, each stored and returned as given with no checks.
 */
package com.free.launcher3d.popwindows;

public class PopItem
{
	private int			iconResId;
	private String		label;
	private int			position	= 0;

	/**
	 * @return the position
	 */
	public int getPosition()
	{
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position)
	{
		this.position = position;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return this.label;
	}

	public void setIconResId(int iconResId)
	{
		this.iconResId = iconResId;
	}

	public int getIconResId()
	{
		return this.iconResId;
	}
}
