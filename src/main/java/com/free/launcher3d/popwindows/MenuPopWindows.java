package com.free.launcher3d.popwindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.free.launcher3d.R;
import com.free.launcher3d.workspace.AppGridWidget;
import com.free.launcher3d.workspace.AppIconWidget;
import com.free.launcher3d.workspace.FolderIcon;
import com.free.launcher3d.workspace.GLWidgetSystemIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu, an Android PopupWindow over the GL view. The mode picks the items: 1 an
 * icon on the workspace, 2 an icon in the drawer, 3 the drawer itself (background long-press or
 * its more button), 5 an icon in an overlay (T9 results, app selection, recent apps). Each item's
 * position is the LauncherGlScreen.handleItemAction code it runs. x and y are GL stage
 * coordinates, origin at the bottom left, which map one to one onto the parent's pixels.
 */
public class MenuPopWindows extends PopupWindow
{
	/**
	 * The actor the menu was opened for; null for the drawer menu. It is kept after hide(), so the
	 * click listener can still hand it on.
	 */
	public Actor anchor;

	private Context context;
	private PopWindowLayout layout;

	public MenuPopWindows(Context context)
	{
		super(context);
		this.context = context;
		layout = new PopWindowLayout(context);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Not focusable, so Back still reaches Launcher.onKeyDown, which hides the menu. A touch
		// outside closes it.
		setFocusable(false);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setItemClickListener(PopWindowLayout.OnItemClickListener listener)
	{
		layout.setOnItemClickListener(listener);
	}

	/**
	 * Menu without an anchor actor, at the point (x, y).
	 */
	public void show(int mode, View parent, int x, int y)
	{
		anchor = null;
		layout.setItems(createItems(mode, null));
		showMenu(parent, x, y, 0, 0);
	}

	/**
	 * Menu for anchorActor, whose bottom-left corner is at (x, y).
	 */
	public void showAt(int mode, Actor anchorActor, View parent, int x, int y)
	{
		anchor = anchorActor;
		layout.setItems(createItems(mode, anchorActor));
		showMenu(parent, x, y, anchorActor.getWidth() * anchorActor.getScaleX(),
				anchorActor.getHeight() * anchorActor.getScaleY());
	}

	public void hide()
	{
		dismiss();
	}

	/**
	 * Centres the menu over the area (x, y, width, height) and puts it above the area, or below
	 * when there is no room above, kept inside the parent.
	 */
	private void showMenu(View parent, int x, int y, float width, float height)
	{
		if (isShowing())
		{
			dismiss();
		}
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int menuWidth = layout.getMeasuredWidth();
		int menuHeight = layout.getMeasuredHeight();
		int parentWidth = parent.getWidth();
		int parentHeight = parent.getHeight();

		// GL y grows upwards, view y downwards
		int left = (int) (x + width / 2 - menuWidth / 2);
		int top = (int) (parentHeight - (y + height)) - menuHeight;
		if (top < 0)
		{
			top = parentHeight - y;
		}
		left = Math.max(0, Math.min(left, parentWidth - menuWidth));
		top = Math.max(0, Math.min(top, parentHeight - menuHeight));

		int[] location = new int[2];
		parent.getLocationInWindow(location);
		showAtLocation(parent, Gravity.LEFT | Gravity.TOP, location[0] + left, location[1] + top);
	}

	private List<PopItem> createItems(int mode, Actor actor)
	{
		List<PopItem> items = new ArrayList<PopItem>();
		switch (mode)
		{
			case 1:
				if (actor instanceof FolderIcon)
				{
					addItem(items, 20, R.string.menu_rename, android.R.drawable.ic_menu_edit);
				}
				else if (actor instanceof GLWidgetSystemIcon)
				{
					addItem(items, 25, R.string.menu_resize, android.R.drawable.ic_menu_crop);
				}
				else if (actor instanceof AppIconWidget && ((AppIconWidget) actor).getAppInfo().type == -200)
				{
					addItem(items, 4, R.string.menu_edit_icon, android.R.drawable.ic_menu_gallery);
					addItem(items, 28, R.string.menu_rename, android.R.drawable.ic_menu_edit);
					addItem(items, 5, R.string.menu_app_info, android.R.drawable.ic_menu_info_details);
					addItem(items, 6, R.string.menu_uninstall, android.R.drawable.ic_menu_delete);
				}
				addItem(items, 3, R.string.menu_remove, android.R.drawable.ic_menu_close_clear_cancel);
				break;
			case 2:
				addItem(items, 15, R.string.menu_add_to_desktop, android.R.drawable.ic_menu_add);
				addItem(items, 7, R.string.menu_edit_icon, android.R.drawable.ic_menu_gallery);
				addItem(items, 8, R.string.menu_app_info, android.R.drawable.ic_menu_info_details);
				addItem(items, 6, R.string.menu_uninstall, android.R.drawable.ic_menu_delete);
				break;
			case 3:
				addItem(items, 13, R.string.menu_sort_by_usage, android.R.drawable.ic_menu_recent_history);
				addItem(items, 12, R.string.menu_sort_by_install_time, android.R.drawable.ic_menu_today);
				addItem(items, 14, R.string.menu_sort_by_name, android.R.drawable.ic_menu_sort_by_size);
				addItem(items, 24, R.string.menu_sort_by_letter, android.R.drawable.ic_menu_sort_alphabetically);
				addItem(items, 11, R.string.menu_hide_apps, android.R.drawable.ic_menu_view);
				addItem(items, 22, R.string.launcher_setting_drawer_grid, android.R.drawable.ic_menu_agenda);
				addItem(items, 23, R.string.menu_icon_size, android.R.drawable.ic_menu_zoom);
				addItem(items, 16, R.string.launcher_widget_desk_setting, android.R.drawable.ic_menu_preferences);
				addItem(items, 17, R.string.menu_system_settings, android.R.drawable.ic_menu_manage);
				break;
			case 5:
				// Only a T9 result can be looked up in the drawer.
				if (isInside(actor, AppGridWidget.class))
				{
					addItem(items, 27, R.string.menu_show_in_drawer, android.R.drawable.ic_menu_search);
				}
				addItem(items, 15, R.string.menu_add_to_desktop, android.R.drawable.ic_menu_add);
				addItem(items, 8, R.string.menu_app_info, android.R.drawable.ic_menu_info_details);
				addItem(items, 6, R.string.menu_uninstall, android.R.drawable.ic_menu_delete);
				break;
		}
		return items;
	}

	private void addItem(List<PopItem> items, int position, int labelResId, int iconResId)
	{
		PopItem item = new PopItem();
		item.setPosition(position);
		item.setLabel(context.getString(labelResId));
		item.setIconResId(iconResId);
		items.add(item);
	}

	private static boolean isInside(Actor actor, Class<? extends Group> type)
	{
		for (Group g = actor.getParent(); g != null; g = g.getParent())
		{
			if (type.isInstance(g))
			{
				return true;
			}
		}
		return false;
	}
}
