/*
 * Runs the edit-mode panel of the 3D launcher's workspace as a scene2d WidgetGroup whose children
 * are rebuilt for each menu. The integer mode selects the arrange menu, widget menu, effect menu,
 * alphabetical app pages or a queue of pending icons, and layoutGrid lays each menu's AppInfo
 * tiles out in rows and columns. Tile taps go through handleItemTap, which switches menus, stores
 * a scroll effect, opens the system widget picker or drops a copy of the tile onto the current
 * workspace page. The drop paths check focusExistingIcon, find a free CellLayout cell, write cell,
 * span and screen into an AppInfo, save it with LauncherModel.saveOrUpdateApp, and add the view
 * and mark its cells occupied. Animated drops hide the new view, fly a ScaledIcon to it through
 * the root group and reveal it on onEnd, with the root group's running flag refusing a second drop
 * meanwhile; queued items in pendingApps, with templates in pendingWidgets, are placed on tap or
 * by flushPendingIcons.
 */
package com.free.launcher3d.workspace;

import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherModel;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.R;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.glview.PagedWidgetGroup;
import com.free.launcher3d.utils.IconCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkspaceEditPanel extends WidgetGroup
{
	/**
	 * Scrollable page set built only by showAppPages. setMode(101) detaches, clears and nulls it,
	 * while the other menus only drop it from the children through clearChildren.
	 */
	PagedWidgetGroup	pageContainer;
    /**
     * Current menu: 101 arrange, 106 widgets, 107 effects, 108 pending icon queue, 109 app pages.
     * Each show method writes it, and tryExitMode, commitPending, isArranging and layoutGrid read
     * it.
     */
    int					mode	= 101;
    /**
     * Set when tile 10013 launches the system widget picker; while true, tryExitMode returns true
     * without switching menus.
     */
    public boolean		busy	= false;
    /**
     * Gates tile 103: when false, the tap is ignored and the app pages are not opened.
     */
    boolean				allowAdd		= true;
    /**
     * Items waiting to be placed in mode 108, kept in insertion order with duplicates allowed and
     * shown by layoutGrid in a grid of two rows by five columns.
     */
    List<AppInfo>		pendingApps		= new ArrayList<AppInfo>();
    /**
     * Template view per queued item of type -201. layoutGrid uses it for the tile image and the
     * placement methods add it to the page as the placed view. Keys follow AppInfo's equals and
     * hashCode.
     */
    Map<AppInfo, FolderIcon>	pendingWidgets	= new HashMap<AppInfo, FolderIcon>();
    /**
     * Tries each workspace page in index order until placeIconOnScreen accepts the item, then
     * reports the result with a toast posted to Android's UI thread. Because placeIconOnScreen
     * returns false for an item already on the workspace, such an item runs the loop through every
     * page, scrolling to and pulsing the existing icon each time, and ends with the failure
     * message.
     */
    public static void showIconAddToast(AppInfo info)
    {
        DragWorkspace workspace = Launcher.getInstance().getWorkspace().getWorkspace();
        boolean found = false;
        for (int screen = 0; screen < workspace.getChildCount(); screen++)
        {
            CellLayout group = (CellLayout)workspace.getChild(screen);
            boolean r = placeIconOnScreen(group, info);
            if (r)
            {
                found = true;
                break;
            }
        }
        if (found)
        {
            Launcher.getInstance().runOnUiThread(
                    new Runnable()
                    {
                        public void run()
                        {
                            Toast.makeText(Launcher.getInstance(), Launcher
                                    .getInstance().getResources().getString(
                                            R.string.launcher_pannel_msg_has_icon), Toast.LENGTH_SHORT).show();
                        }
                    });
            return;
        }
        Launcher.getInstance().runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        Toast.makeText(Launcher.getInstance(), Launcher
                                .getInstance().getResources().getString(
                                        R.string.launcher_pannel_msg_icon_sead_failed), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Dispatches on the tile's widgetId. 102 to 105 are the arrange menu tiles and switch menus,
     * and the listed widget ids are handed to dropIconToScreen. 10013 launches the system widget
     * picker, and -1 plus the effect ids apply a scroll effect. Any other id does nothing.
     */
    private void handleItemTap(AppIconActor2 item)
    {
        final AppInfo i = item.getAppInfo();
        switch (i.widgetId)
        {
            case 102:
                this.setMode(108);
                return;
            // With allowAdd false the panel stays in its current menu and no toast is shown.
            case 103:
                if (this.allowAdd)
                {
                    this.setMode(109);
                }
                return;
            case 104:
                this.setMode(106);
                return;
            case 105:
                this.setMode(107);
                return;
            case 10001:
            case 10003:
            case 10004:
            case 10005:
            case 10012:
            case 10014:
            case 10015:
            case 10017:
            case 10018:
            case 10019:
            case 10020:
                this.dropIconToScreen(item);
                return;
            case 10013:
            {
                // busy is raised before the picker is posted, so from here on tryExitMode returns
                // without leaving this menu.
                this.busy = true;
                Launcher.getInstance().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Launcher.getInstance().pickAppWidget();
                    }
                });
                return;
            }
            case -1:
            case 10006:
            case 10007:
            case 10008:
            case 10009:
            case 10010:
            case 10011:
            case 10016:
            {
                // apply the chosen scroll effect to both paged views and remember it
                Launcher.getInstance().getWorkspace().postTask(true, new Runnable()
                {
                    public void run()
                    {
                        // Workspace and app drawer receive the same id, so both paged views switch
                        // to the same effect.
                        Launcher.getInstance().getWorkspace().getWorkspace().setIndicatorPage(i.widgetId);
                        Launcher.getInstance().getWorkspace().getDrawer().setIndicatorPage(i.widgetId);
                        // Stored as the decimal string of the id; for example -1 is saved as "-1"
                        // and 10006 as "10006".
                        LauncherPrefs.setStringPref(Launcher.getInstance(), "setting_desk_scroll_effect_key",
                                String.valueOf(i.widgetId));
                        Launcher.getInstance().runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources()
                                        .getString(R.string.launcher_pannel_msg_apply_effect_success),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                return;
            }
            default:
                return;
        }
    }
	
    /**
     * Searches pages in index order and stops at the first page whose CellLayout has a view for
     * info. That page is scrolled to when it is not current, and the view pulses to 1.35× and
     * back, 0.3 s each way and 0.6 s in all. Returns false with no side effect when no page holds
     * the item.
     */
    public static boolean focusExistingIcon(DragWorkspace workspace, AppInfo info)
    {
        for (int i = 0; i < workspace.getChildCount(); i++)
        {
            CellLayout group = (CellLayout)workspace.getChild(i);
            Actor iconView = group.findViewForItem(info);
            if (iconView == null)
                continue;
            if (i != workspace.getCurrentPage()) workspace.scrollToPage(i);

            iconView.addAction(Actions.sequence(
                    Actions.scaleTo(1.35f, 1.35f, 0.3f),
                    Actions.scaleTo(1, 1, 0.3f)));
            return true;
        }
        return false;
    }
    /**
     * Places info as a 1×1 icon in the first free cell of group without animation and returns
     * whether it did. A copy already anywhere on the workspace is highlighted and reported as
     * false, as is a null or full group or one with no free 1×1 cell.
     */
    static boolean placeIconOnScreen(CellLayout group, AppInfo info)
    {
        // an icon that is already on the workspace is only highlighted
        if (WorkspaceEditPanel.focusExistingIcon(Launcher.getInstance().getWorkspace().getWorkspace(), info)) {
            // Returning false here also makes showIconAddToast move on to the next page.
            return false;
        }

        if (group != null && !group.isFull()) {
            int[] p = new int[2];

            if (!group.findFreeCell(p, 1, 1)) {
                return false;
            }

            // createAppView builds the view from info, and the cell fields are then written
            // through the view's own AppInfo before saving.
            AppIconWidget v = group.createAppView(info);
            v.getAppInfo().cellX = p[0];
            v.getAppInfo().cellY = p[1];
            v.getAppInfo().spanX = 1;
            v.getAppInfo().spanY = 1;
            v.getAppInfo().minSpanX = 1;
            v.getAppInfo().minSpanY = 1;
            v.getAppInfo().screen = group.currentScreen;
            // Saved before the view is added. markChildOccupied after addActor reserves the cell,
            // so the next findFreeCell on this group skips it.
            LauncherModel.saveOrUpdateApp(v.getAppInfo());
            group.addActor(v);
            group.markChildOccupied(v);
            // getCellPosition turns cell and span into the group-local coordinates the view is
            // placed at.
            float[] pos = group.getCellPosition(v.getAppInfo().cellX,
                    v.getAppInfo().cellY, v.getAppInfo().spanX,
                    v.getAppInfo().spanY);

            v.setPosition(pos[0], pos[1]);
            return true;
        } else {
            return false;
        }
    }
/**
 * Places a copy of a widget-menu tile on the current page, animated from the tile's position.
 * The root group's running flag is the guard against overlapping flights: it is set before the cell
 * search and cleared on every early exit that follows it.
 */
private void dropIconToScreen(final AppIconWidget v) 
	{
		 	DragWorkspace dragWorkspace = Launcher.getInstance().getWorkspace().getWorkspace();
	       
			boolean focusExistingIcon = focusExistingIcon(dragWorkspace,
					v.getAppInfo());
			if (focusExistingIcon) 
				{
					// Nothing will fly, and the guard was not set here, so it is left as it is.
					return;
				}

			final CellLayout cellLayout = dragWorkspace.getCurrentScreen();
			// A flight already in progress rejects this tap silently.
			if (Launcher.getInstance().getWorkspace().getRootGroup().running) 
			{
				return;
			}
			// A page in edit mode takes no drops and shows the launcher_pannel_msg_no_local toast
			// instead.
			if (cellLayout.editMode)
		    {

			      Launcher.getInstance().runOnUiThread(new Runnable()
			      
			      {
			        public void run()
			        {
			          Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(
			        		  R.string.launcher_pannel_msg_no_local), Toast.LENGTH_SHORT).show();
			        }
			      
			      });
			      return;
		    }
			if (cellLayout != null && !cellLayout.isFull()) 
			{
				Launcher.getInstance().getWorkspace().getRootGroup().running = true;
				int[] p = new int[2];

				// The search uses the span on the tapped tile's info, so the clock tile built by
				// showWidgetMenu with a 4×2 span needs a free 4×2 area.
				if (!cellLayout.findFreeCell(p, v.getAppInfo().spanX, v.getAppInfo().spanY))
				{
					Launcher.getInstance().runOnUiThread(new Runnable()
							{
								@Override
								public void run() {
									// The flag is cleared inside the UI-thread runnable, so it
									// stays raised until that runnable runs.
									Launcher.getInstance().getWorkspace().getRootGroup().running = false;
									Toast.makeText(
											Launcher.getInstance(),
															Launcher.getInstance().getResources().getString(
																			R.string.launcher_pannel_msg_no_local),
															Toast.LENGTH_SHORT)
											.show();
								}
							});
					return;
				}

				AppInfo info = null;
				try {
					// Works on the clone, so the cell, span and screen written below go to the
					// placed item rather than to the menu tile's info.
					info = v.getAppInfo().clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				switch (info.widgetId) {
				case 10001: 
				{
					// Widget 10001 gets a resizable view fixed at 4×2, both as its span and as its
					// minimum span.
					ResizableWidgetActor iconView2 = new ResizableWidgetActor();
					iconView2.bind(info);
					info.cellX = p[0];
					info.cellY = p[1];
					info.spanX = 4;
					info.spanY = 2;
					info.minSpanX = 4;
					info.minSpanY = 2;
					info.screen = cellLayout.currentScreen;
					LauncherModel.saveOrUpdateApp(info);
					// Saved before animateIconInto, which reads the cell and span back through the
					// view's getAppInfo to position and reserve it.
					animateIconInto(iconView2, cellLayout, v);
				}
					break;
				case 10002:
				case 10003:
				case 10004:
				case 10005:
				case 10012:
				case 10013:
				case 10014:
				case 10015:
				case 10017:
				case 10018:
				case 10019:
				case 10020: {
					// The other listed ids get a plain 1×1 icon view; ids in neither list place
					// nothing.
					AppIconWidget iconView2 = new AppIconWidget();
					iconView2.bind(info);
					info.cellX = p[0];
					info.cellY = p[1];
					info.spanX = 1;
					info.spanY = 1;
					info.minSpanX = 1;
					info.minSpanY = 1;
					info.screen = cellLayout.currentScreen;
					LauncherModel.saveOrUpdateApp(info);
					animateIconInto(iconView2, cellLayout, v);
				}
					break;
				}
			} 
			else
			{
				// Reached for a null or full current page; only the toast is shown.
				Launcher.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								Launcher.getInstance(),
								Launcher.getInstance().getResources()
										.getString(
												R.string.launcher_pannel_msg_no_local),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
	}

    /**
     * Opens the app pages by copying the launcher's app list, sorting the copy with
     * sortLetterComparator and filling a PagedWidgetGroup with one AppGridGroup per ten apps. A
     * null app list leaves both the panel and mode unchanged.
     */
    private void showAppPages()
    {
        if (Launcher.getInstance().getAppList() == null)
            return;
        mode = 109;
        List<AppInfo> apps = new ArrayList<AppInfo>();
        apps.addAll(Launcher.getInstance().getAppList());
        // Sorting the new list leaves the launcher's own list in its existing order.
        Collections.sort(apps, LauncherModel.sortLetterComparator);
        this.clearChildren();

        this.pageContainer = new PagedWidgetGroup();
        this.pageContainer.setBounds(0, 0, getWidth(), getHeight());
        // ten apps per page
        int totalPage = Math.max((int) Math.ceil(apps.size() / 10.0F), 1);

        // totalPage is ceil(size / 10) with a floor of 1: 23 apps give 3 pages, and 0 apps give
        // one empty page.
        for (int i = 0; i < totalPage; i++) {
            AppGridGroup pageWg = new AppGridGroup();
            pageWg.setBounds(0, 0, getWidth(), getHeight());
            // Page i gets the index range from i*10 up to but not including (i+1)*10; the last
            // range can run past the list end, for example 20 to 30 for 23 apps.
            pageWg.populatePage(i * 10, (i + 1) * 10, apps);
            this.pageContainer.addPage(pageWg);
        }
        this.addActor(this.pageContainer);
    }
    /**
     * Places every queued item through placePendingIcon, then empties both the queue and the
     * template map. The clear must come after the loop because type -201 items read their view
     * from pendingWidgets while they are placed. Items that found no page are dropped from the
     * queue as well.
     */
    private void flushPendingIcons()
    {
        if (this.pendingApps.size() > 0) {
            for (AppInfo i : pendingApps) {
                placePendingIcon(i);
            }
        }
        pendingApps.clear();
        pendingWidgets.clear();
    }
    /**
     * Builds one horizontal strip with an icon for each app, ordered by getUsageComparator, where
     * tapping an icon flies it onto the workspace. The sort runs in place on the list returned by
     * getAppList, so other holders of that list see the new order. A null or empty list leaves the
     * existing children.
     */
    public void loadAppList()
    {
    	List<AppInfo> apps = Launcher.getInstance().getAppList();
        if (apps != null && apps.size() > 0) {
            Collections.sort(apps, LauncherModel
                    .getUsageComparator(Launcher.getInstance().getIntentHandler()));
            // Each icon is 18% of the screen width, and with paddingX 0 the strip is iconWidth ×
            // count wide; a 1080-pixel screen and 20 apps give 194.4 per icon and 3888 in all.
            float iconWidth = Gdx.graphics.getWidth() * 0.18f;
            // The height is 82% of the panel's height before this call, and setBounds below makes
            // that the panel's new height.
            float iconHeight = getHeight() * 0.82f;
            int paddingX = 0;
            float curX = 0;
            this.clearChildren();
            this.setBounds(0, 0, iconWidth * apps.size() + paddingX
                    * (apps.size() + 1), iconHeight);
            for (AppInfo ai : apps) {
                final AppIconActor2 icon = new AppIconActor2();
                icon.bindWithScale(ai);
                icon.setBounds(curX, 0, iconWidth, iconHeight);
                icon.addListener(new ClickListener()
                {
                    @Override
                    public void clicked(InputEvent event, float x, float y)
                    {
                        // Goes through animateIconMove, so an app already on the workspace is only
                        // highlighted.
                        animateIconMove(icon);
                    }

                });
                this.addActor(icon);
                curX += iconWidth + paddingX;
            }
        }
    }
    /**
     * Switches menus by calling the matching show method, each of which sets mode itself; an
     * unknown value changes nothing. Mode 108 goes through addPendingIcon with no item, which
     * shows the placeholder only when the queue is empty and otherwise leaves the current children
     * in place.
     */
    public void setMode(final int m)
    {
        switch (m) {

        case 101:
        	showArrangeMenu();
            // Returning to the arrange menu also tears down the app pages built by showAppPages.
            if (pageContainer != null)
            {
                pageContainer.remove();
                pageContainer.clear();
                pageContainer = null;
            }
            break;
        case 108:
            addPendingIcon(null, null);
            break;
        case 106: // widget mode
            showWidgetMenu();
            break;
        case 107: // effect mode
            showEffectMenu();
            break;
        case 109: // more app mode
            showAppPages();
            break;

       
        }
    }
    /**
	 * 
	 * @param rows
	 *            layout rows, if define rows <= 0, rows will caculate auto
	 * @param fullFiled
	 *            lay the rows out from the top when true, else from the bottom
	 */
	public void layoutGrid(int rows, final boolean addClickListener, boolean fullFiled,
			final List<AppInfo> items, int columns, float gw, float gh, float gpx, float gpy, float dx, float dy,
			float dx2, float dy2)
    {
        this.clearChildren();
        float paddingX = gpx;
        float paddingY = gpy;
        float hgap = dx;
        float vgap = dy;
        // rows ≤ 0 fits all items as ceil(count / columns) rows, at least 1; for example, 4 items
        // in 4 columns give one row. With a fixed row count, only rows × columns items are laid
        // out and later ones are skipped.
        int row_total = rows;
        if (row_total <= 0)
        	row_total = Math.max(
                    (int) Math.ceil((float) items.size() / (float) columns), 1);
        // Each cell gets the area minus two outer paddings and the gaps between cells. For the
        // effect menu, width is (W − 0.10W − 0.08W) / 5 = 0.164W, and height with 2 rows is (H −
        // 0.10H − 0.01H) / 2 = 0.445H.
        float iconWidth = (gw - paddingX * 2 - hgap
                * (columns - 1))
                / columns;
        float iconHeight = (gh - paddingY * 2 - vgap
                * (row_total - 1))
                / row_total;
        for (int j = 0; j < row_total; j++)
        {
            // Row j covers item indexes j*columns up to (j+1)*columns − 1, and x restarts at the
            // left padding for each row.
            int rowStart = j * columns;
            int rowEnd = (j + 1) * columns;
            float cx = paddingX;
            for (int i = rowStart; i < rowEnd; i++)
            {
                if (i < items.size())
                {
                    // paddingY grows by one row height plus gap per row. With fullFiled the first
                    // row sits at gh − gpy − iconHeight and each later row one step lower;
                    // otherwise the rows climb from gpy.
                    float cy = fullFiled ? gh - paddingY - iconHeight : paddingY;
                    final AppInfo appInfo = items.get(i);
                    final AppIconActor2 iconWidget = new AppIconActor2();
                    iconWidget.paddingTop2 = dx2;
                    iconWidget.paddingBottom2 = dy2;
                    // addClickListener only sets animateEnabled; a click listener is attached to
                    // every tile in both branches below.
                    iconWidget.animateEnabled = addClickListener;
                    iconWidget.labelHeightRatio = 0.28f;
                    // In mode 108 each tile is a queued item and tapping it places the item on the
                    // workspace; in other modes the tile is a menu entry routed to handleItemTap.
                    if (mode == 108)
                    {
                    	// 加图标
                        if(appInfo.type == -201)
                        	//加指定样式的widget  
                            iconWidget.bindWithTemplate(appInfo, pendingWidgets
                                    .get(appInfo));
                        else 
                        	//加用户的的用户安装应用的图标
                            iconWidget.bindIconOnly(appInfo);
                        iconWidget.addListener(new ClickListener() {

                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                if (Launcher.getInstance().getWorkspace().getWorkspace().getCurrentScreen().editMode) {
                                    Launcher.getInstance().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    Launcher.getInstance(),
                                                    Launcher.getInstance()
                                                            .getResources()
                                                            .getString(
                                                                    R.string.launcher_pannel_msg_no_local),
                                                    Toast.LENGTH_SHORT)
                                                    .show();

                                        }
                                    });
                                    return;
                                }
                            	//得到正在操作的图标的信息
                                AppInfo info = iconWidget.getAppInfo();
                                //把操作的图标加到桌面的正常位置上面
                                // An item that is not placed stays queued.
                                if (!placeIconAtFreeCell(info)) {
                                    return;
                                }
                                //把正在操作的appinfo从添加图标的对话框中移除
                                pendingApps.remove(info);
                                //移除掉刚刚操作的图标
                                iconWidget
                                        .remove();
                                // An emptied queue is replaced by the centered arrange-text image.
                                // Otherwise the remaining items are re-gridded with the same
                                // arguments addPendingIcon uses, which closes the gap left by the
                                // placed tile.
                                if (pendingApps.size() <= 0) {
                                	//清空自己里面全部的子组件
                                    clearChildren();
                                    Image image = new Image(
                                            IconCache.getInstance()
                                                    .getIconDrawable(
                                                            Launcher.getInstance()
                                                                    .getResources()
                                                                    .getString(
                                                                            R.string.launcher_widget_arrrange_text),
                                                            LayoutMetrics.workspaceIconSize * 1.5f,
                                                            LayoutMetrics.workspaceLabelSize));
                                    //设置居中显示
                                    image.setBounds(
                                            (getWidth() - image.getDrawable()
                                                    .getMinWidth()) / 2.0f,
                                            (getHeight() - image.getDrawable()
                                                    .getMinHeight()) / 2.0f,
                                            image.getDrawable().getMinWidth(),
                                            image.getDrawable()
                                                    .getMinHeight());
                                    addActor(image);
                                } else {
                                    // regrid
                                            layoutGrid(
                                                    2,
                                                    true,
                                        true,
                                        pendingApps,
                                        5,
                                        getWidth(),
                                        getHeight(),
                                        getWidth() * 0.05f, 
                                        getHeight() * 0.05f, 
                                        getWidth() * 0.02f, 
                                        getHeight() * 0.01f,
                                        getHeight() * 0.01f, 
                                        getHeight() * 0.01f);
                                }
                            }

                        });

                    } else {
                        // Menu tiles take the icon file named by customIconName plus a drawable
                        // that IconCache builds from appName at the workspace icon and label
                        // sizes.
                        iconWidget.bindIcons(
                                appInfo,
                                (TextureRegionDrawable) IconCache
                                        .getInstance().loadPathDrawable(
                                                appInfo.customIconName),
                                (TextureRegionDrawable) IconCache.getInstance()
                                        .getIconDrawable(appInfo.appName,
                                                LayoutMetrics.workspaceIconSize, LayoutMetrics.workspaceLabelSize));
                        iconWidget.addListener(new ClickListener()
                        {
                            @Override
                            public void clicked(InputEvent event, float x, float y)
                            {
                                handleItemTap(iconWidget);
                            }

                        });
                    }
                    
                    // cx advances by one cell plus hgap for each placed tile.
                    iconWidget.setBounds(cx, cy, iconWidth, iconHeight);
                    this.addActor(iconWidget);
                    cx += iconWidth + hgap;
                }
            }
            // Shares the padding variable with the cy calculation above, so the next row is offset
            // by one row height plus vgap.
            paddingY += iconHeight + vgap;
        }
    }
	
	/**
	 * Queues i for placement and switches to mode 108. A non-null folder is stored as i's template
	 * even when i is null. With no item and an empty queue, a centered placeholder image replaces
	 * the children, and with no item and a non-empty queue nothing is redrawn. Otherwise i is
	 * appended, duplicates included, and the queue is re-gridded.
	 */
	public void addPendingIcon(AppInfo i, FolderIcon folder) 
	{
		if (folder != null && folder instanceof FolderIcon)
		{
			pendingWidgets.put(i, folder);
		}
		mode = 108;
		if (pendingApps.size() <= 0 && i == null) 
		{
			this.clearChildren();
			Image image = new Image(IconCache.getInstance()
					.getIconDrawable(
							"点击图标整理",
							LayoutMetrics.workspaceIconSize * 1.5f,
							LayoutMetrics.workspaceLabelSize));
			image.setBounds(
					(this.getWidth() - image.getDrawable()
							.getMinWidth()) / 2.0f,
					(this.getHeight() - image.getDrawable()
							.getMinHeight()) / 2.0f, image
							.getDrawable().getMinWidth(), image
							.getDrawable().getMinHeight());
			this.addActor(image);
		}

		else if (i != null) 
		{
			pendingApps.add(i);
			// Uses the same arguments as the re-grid in layoutGrid's tap handler, so tiles keep
			// their size as the queue changes. At most ten show, the count isPageFull checks.
			this.layoutGrid(2, true, true, pendingApps, 5, this.getWidth(), this.getHeight(), this
					.getWidth() * 0.05f, this.getHeight() * 0.05f, this
					.getWidth() * 0.02f, this.getHeight() * 0.01f, this
					.getHeight() * 0.01f, this.getHeight() * 0.01f);
		}

	}

	/**
	 * Flies an app from the strip built by loadAppList onto the current page as a new 1×1 icon.
	 * The guards run in the same order as in dropIconToScreen. The running flag is raised before
	 * the cell search and lowered on the UI thread if no cell is free, and success builds the view
	 * with createAppView.
	 */
	public void animateIconMove(AppIconWidget v) 
	{
		DragWorkspace dragWorkspace = Launcher.getInstance().getWorkspace().getWorkspace();
		boolean f = focusExistingIcon(dragWorkspace, v.getAppInfo());
		if (f) 
		{
			return;
		}

		final CellLayout cellLayout = dragWorkspace.getCurrentScreen();
		if (Launcher.getInstance().getWorkspace().getRootGroup().running) 
		{
			return;
		}
		if (cellLayout == null)
    {
      return;
    }
		if (cellLayout.editMode)
	    {

		      Launcher.getInstance().runOnUiThread(new Runnable()
		      
		      {
		        public void run()
		        {
		          Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(
		        		  R.string.launcher_pannel_msg_no_local), Toast.LENGTH_SHORT).show();
		        }
		      
		      });
		      return;
	    }
		if (cellLayout != null && !cellLayout.isFull()) 
		{
			Launcher.getInstance().getWorkspace().getRootGroup().running = true;
			int[] p = new int[2];
			if (!cellLayout.findFreeCell(p, 1, 1))
			{
				Launcher.getInstance().runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						Launcher.getInstance().getWorkspace().getRootGroup().running = false;
						Toast.makeText(
								Launcher.getInstance(),
								Launcher.getInstance().getResources()
										.getString(
												R.string.launcher_pannel_msg_no_local),
								Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			AppInfo info = null;
			try {
				// Works on the clone, so the cell, span and screen written below do not go into
				// the strip icon's own info.
				info = v.getAppInfo().clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			final AppIconWidget iconWidget = cellLayout.createAppView(info);
			iconWidget.getAppInfo().cellX = p[0];
			iconWidget.getAppInfo().cellY = p[1];
			iconWidget.getAppInfo().spanX = 1;
			iconWidget.getAppInfo().spanY = 1;
			iconWidget.getAppInfo().minSpanX = 1;
			iconWidget.getAppInfo().minSpanY = 1;
			iconWidget.getAppInfo().screen = cellLayout.currentScreen;
			LauncherModel.saveOrUpdateApp(iconWidget.getAppInfo());
			// Hidden until the flight ends, but added and marked now, so the cell is already
			// reserved for any later search.
			iconWidget.setVisible(false);
			cellLayout.addActor(iconWidget);
			cellLayout.markChildOccupied(iconWidget);

			float[] pos = cellLayout.getCellPosition(
					iconWidget.getAppInfo().cellX,
					iconWidget.getAppInfo().cellY,
					iconWidget.getAppInfo().spanX,
					iconWidget.getAppInfo().spanY);
			// The view must be positioned and already added before localToStageCoordinates, so
			// dstVec is the cell's lower-left corner in stage space.
			iconWidget.setPosition(pos[0], pos[1]);
			 Vector2 dstVec = new Vector2();
			iconWidget.localToStageCoordinates(dstVec);
			 Vector2 srcVec = new Vector2();
			 // srcVec is the source icon's lower-left corner in stage space, where the flight
			 // starts.
			 v.localToStageCoordinates(srcVec);
			// the new icon stays hidden until the flying copy reaches its cell
			ScaledIcon dragIcon = new ScaledIcon(iconWidget.iconDrawable);
			// The flying icon takes the source icon's size, with x and y taken from the source's
			// position within its own parent.
			dragIcon.setBounds(v.getX(), v.getY(), v.getWidth(), v.getHeight());
			// The root group runs the flight and calls onEnd when it finishes, which reveals the
			// placed view.
			Launcher.getInstance().getWorkspace().getRootGroup()
					.start(dragIcon, srcVec,
							dstVec, new TransitionGroup.TransitionListener() {
								@Override
								public void onStart(ScaledIcon icon) {
								}

								@Override
								public void onEnd(ScaledIcon icon) {
									iconWidget.setVisible(true);
								}
							});
		} else {
			Launcher.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(
							Launcher.getInstance(),
							Launcher.getInstance().getResources()
									.getString(
											R.string.launcher_pannel_msg_no_local),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Adds a prepared view to cellLayout and flies its icon from src to it, as animateIconMove
	 * does inline. The caller must write cell, span and screen into the view's AppInfo first,
	 * since positioning and reservation read them here. The running flag is left to the caller.
	 */
	public void animateIconInto(AppIconWidget iconWidget, CellLayout cellLayout,
			AppIconWidget src) {
		iconWidget.setVisible(false);
		cellLayout.addActor(iconWidget);
		cellLayout.markChildOccupied(iconWidget);

		float[] pos = cellLayout.getCellPosition(
				iconWidget.getAppInfo().cellX, iconWidget.getAppInfo().cellY,
				iconWidget.getAppInfo().spanX, iconWidget.getAppInfo().spanY);
		iconWidget.setPosition(pos[0], pos[1]);
		Vector2 dstVec = new Vector2();
		iconWidget.localToStageCoordinates(dstVec);

		Vector2 srcVec = new Vector2();
		src.localToStageCoordinates(srcVec);
		ScaledIcon dragIcon = new ScaledIcon(iconWidget.iconDrawable);

		dragIcon.setBounds(src.getX(), src.getY(), src.getWidth(), src.getHeight());

		Launcher.getInstance().getWorkspace().getRootGroup()
				.start(dragIcon, srcVec, dstVec,
						new TransitionGroup.TransitionListener() {
							@Override
							public void onStart(ScaledIcon icon) {
							}

							@Override
							public void onEnd(ScaledIcon icon) {
								iconWidget.setVisible(true);
							}

						});
	}

	/**
	 * Adds a -100 shortcut named by string at the first free 1×1 cell of the current page, with no
	 * existing-copy check, no running flag and no animation. Edit mode, a null or full page, or no
	 * free cell each end with the toast instead.
	 */
	public void addTextWidget(final String string) 
	{
		final CellLayout cellLayout = Launcher.getInstance().getWorkspace().getWorkspace().getCurrentScreen();
		if (cellLayout.editMode)
	    {

		      Launcher.getInstance().runOnUiThread(new Runnable()
		      
		      {
		        public void run()
		        {
		          Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(
		        		  R.string.launcher_pannel_msg_no_local), Toast.LENGTH_SHORT).show();
		        }
		      
		      });
		      return;
	    }
		if (cellLayout != null && !cellLayout.isFull())
		{
			int[] p = new int[2];
			if (!cellLayout.findFreeCell(p, 1, 1)) {
				Launcher.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								Launcher.getInstance(),
								Launcher.getInstance().getResources()
										.getString(
												R.string.launcher_pannel_msg_no_local),
								Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			// addAppShortcut receives the found cell and screen. The position below is read back
			// from the returned view's info, including its span.
			FolderIcon v = cellLayout.addAppShortcut(string, -100, cellLayout.currentScreen, p[0], p[1]);
			
			LauncherModel.saveOrUpdateApp(v.getAppInfo());

			cellLayout.markChildOccupied(v);
			
			float[] pos = cellLayout.getCellPosition(
					v.getAppInfo().cellX,
					v.getAppInfo().cellY,
					v.getAppInfo().spanX,
					v.getAppInfo().spanY);
			v.setPosition(pos[0], pos[1]);
			v.setVisible(true);
		} 
		else
		{
			Launcher.getInstance().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(
							Launcher.getInstance(),
							Launcher.getInstance().getResources()
									.getString(
											R.string.launcher_pannel_msg_no_local),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

    @Override
    public void act(float delta)
    {
        super.act(delta);
    }
	/**
	 * Builds the effect tiles, -1 for none plus seven effect ids, all with the same icon file, in
	 * two rows of five. A tap goes through handleItemTap, which applies the id and saves it as the
	 * scroll effect preference.
	 */
	public void showEffectMenu()
	{
		mode = 107;

        List<AppInfo> items = new ArrayList<AppInfo>();

        AppInfo info = new AppInfo();
        info.widgetId = -1;
        info.appName = Launcher.getInstance().getResources().getString(R.string.launcher_effect_none);
        info.customIconName = "effet_type_common.png";
        info.formWhereLoadIcon = 0;
        items.add(info);
        
        AppInfo info00 = new AppInfo();
        info00.widgetId = 10006;
        info00.appName = Launcher.getInstance().getResources().getString(R.string.launcher_effect_cube);
        info00.customIconName = "effet_type_common.png";
        info00.formWhereLoadIcon = 0;
        items.add(info00);
        
        AppInfo info11 = new AppInfo();
        info11.widgetId = 10016;
        info11.appName = Launcher.getInstance().getResources().getString(R.string.launcher_effect_cloth);
        info11.formWhereLoadIcon = 0;
        info11.customIconName = "effet_type_common.png";
        items.add(info11);
        
        AppInfo info01 = new AppInfo();
        info01.widgetId = 10007;
        info01.appName = Launcher.getInstance().getResources().getString(R.string.launcher_effect_cylinder3d);
        info01.formWhereLoadIcon = 0;
        info01.customIconName = "effet_type_common.png";
        items.add(info01);
        
        AppInfo info02 = new AppInfo();
        info02.widgetId = 10008;
        info02.appName = Launcher.getInstance().getResources().getString(R.string.launcher_effect_cone3d);
        info02.formWhereLoadIcon = 0;
        info02.customIconName = "effet_type_common.png";
        items.add(info02);
        
        AppInfo info03 = new AppInfo();
        info03.widgetId = 10009;
        info03.appName = Launcher.getInstance().getResources().getString(R.string.launcher_effect_cone3d2);
        info03.formWhereLoadIcon = 0;
        info03.customIconName = "effet_type_common.png";
        items.add(info03);
        
        AppInfo info04 = new AppInfo();
        info04.widgetId = 10010;
        info04.appName = Launcher.getInstance().getResources().getString(R.string.launcher_effect_vase);
        info04.customIconName = "effet_type_common.png";
        info04.formWhereLoadIcon = 0;
        items.add(info04);
        
        AppInfo info05 = new AppInfo();
        info05.widgetId = 10011;
        info05.appName = Launcher.getInstance().getResources().getString(R.string.launcher_effect_sphere);
        info05.formWhereLoadIcon = 0;
        info05.customIconName = "effet_type_common.png";
        items.add(info05);

        // paddingTop2 is 6% of the height here, against 1% in the pending queue grid.
        layoutGrid(2, 
                true,
                true,
                items,
                5,
                this.getWidth(),
                this.getHeight(), 
                this.getWidth() * 0.05f, 
                this.getHeight() * 0.05f, 
                this.getWidth() * 0.02f, 
                this.getHeight() * 0.01f,
                this.getHeight() * 0.06f, 
                this.getHeight() * 0.01f);
	}

	/**
	 * Places one queued item on the current page only. No placement happens when that page is in
	 * edit mode or has no free 1×1 cell. Type -201 places the stored template view, and everything
	 * else gets a new view from createAppView. Returns whether the item was placed.
	 */
	public boolean placeIconAtFreeCell(AppInfo i)
	{
		DragWorkspace dragWorkspace = Launcher.getInstance().getWorkspace().getWorkspace();
		final CellLayout cellLayout = dragWorkspace.getCurrentScreen();
		if (cellLayout == null)
    {
      return false;
    }
		if (cellLayout.editMode)
	    {

		      Launcher.getInstance().runOnUiThread(new Runnable()
		      
		      {
		        public void run()
		        {
		          Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(
		        		  R.string.launcher_pannel_msg_no_local), Toast.LENGTH_SHORT).show();
		        }
		      
		      });
		      return false;
	    }
		int[] p = new int[2];

		if (!cellLayout.findFreeCell(p, 1, 1)) {
			Launcher.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							Launcher.getInstance(),
							Launcher.getInstance().getResources()
									.getString(
											R.string.launcher_pannel_msg_no_local),
							Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}
		// This branch moves the stored FolderIcon itself onto the page and writes the cell into
		// that view's own info.
		if (i.type == -201) 
		{
			final FolderIcon iconW = pendingWidgets.get(i);
			if (iconW == null || iconW.getAppInfo() == null) {
				// A missing template or view drops this item's template and places nothing.
				this.pendingWidgets.remove(i);
				return false;
			}
			iconW.getAppInfo().cellX = p[0];
			iconW.getAppInfo().cellY = p[1];
			iconW.getAppInfo().spanX = 1;
			iconW.getAppInfo().spanY = 1;
			iconW.getAppInfo().minSpanX = 1;
			iconW.getAppInfo().minSpanY = 1;
			iconW.getAppInfo().screen = cellLayout.currentScreen;
			LauncherModel.saveOrUpdateApp(iconW.getAppInfo());
			cellLayout.addActor(iconW);
			cellLayout.markChildOccupied(iconW);
		} 
		else
		{
			final AppIconWidget iconW = cellLayout.createAppView(i);
			if (iconW == null || iconW.getAppInfo() == null) 
			{
				
				this.pendingWidgets.remove(i);
				return false;
			}

			iconW.getAppInfo().cellX = p[0];
			iconW.getAppInfo().cellY = p[1];
			iconW.getAppInfo().spanX = 1;
			iconW.getAppInfo().spanY = 1;
			iconW.getAppInfo().minSpanX = 1;
			iconW.getAppInfo().minSpanY = 1;
			iconW.getAppInfo().screen = cellLayout.currentScreen;
			LauncherModel.saveOrUpdateApp(iconW.getAppInfo());
			cellLayout.addActor(iconW);
			cellLayout.markChildOccupied(iconW);
		}
		// Reached after any placement that found a cell, so the placed item's template is dropped;
		// those of items still queued are kept.
		this.pendingWidgets.remove(i);
		return true;
	}

	/**
	 * Builds nine widget tiles in two rows of five, each marked type -202. Only the clock tile,
	 * 10001, carries a 4×2 span here, which is the area dropIconToScreen then searches for.
	 */
	public void showWidgetMenu() 
	{
		mode = 106;

		List<AppInfo> items = new ArrayList<AppInfo>();
        AppInfo info = new AppInfo();
        
        info.widgetId = 10001;
        info.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_clock);
        info.cellX = 0;
        info.cellY = 0;
        info.spanX = 4;
        info.spanY = 2;
        info.minSpanX = 4;
        info.minSpanY = 2;
        info.type = -202;
        info.formWhereLoadIcon = 0;
        info.customIconName = "fake_icon_weather_widget.png";
        items.add(info);
        
        AppInfo info4 = new AppInfo();

        info4.widgetId = 10004;
        info4.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_recently_installed);
        info4.type = -202;
        info4.formWhereLoadIcon = 0;
        info4.customIconName = "fake_icon_recent_install.png";
        items.add(info4);
        
        AppInfo info5 = new AppInfo();
        info5.widgetId = 10005;
        info5.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_recently_open);
        info5.type = -202;
        info5.formWhereLoadIcon = 0;
        info5.customIconName = "fake_icon_recent_open.png";
        items.add(info5);
        
        AppInfo info6 = new AppInfo();
        info6.widgetId = 10013;
        info6.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_system);
        info6.type = -202;
        info6.formWhereLoadIcon = 0;
        info6.customIconName = "fake_system_widget.png"; 
        items.add(info6);
        
        AppInfo info7 = new AppInfo();
        info7.widgetId = 10012;
        info7.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_desk_setting);
        info7.type = -202;
        info7.formWhereLoadIcon = 0;
        info7.customIconName = "fake_launcher_setting.png";
        items.add(info7);
        
        AppInfo info8 = new AppInfo();
        info8.widgetId = 10003;
        info8.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_theme);
        info8.type = -202;
        info8.formWhereLoadIcon = 0;
        info8.customIconName = "fakeapp_theme.png";
        items.add(info8);
        
        AppInfo info9 = new AppInfo();
        info9.widgetId = 10014;
        info9.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_folder_new);
        info9.type = -202;
        info9.formWhereLoadIcon = 0;
        info9.customIconName = "fake_icon_new_files.png";
        items.add(info9);
        
        AppInfo infoA = new AppInfo();
        infoA.widgetId = 10015;
        infoA.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_feedback);
        infoA.type = -202;
        infoA.formWhereLoadIcon = 0;
        infoA.customIconName = "fake_feedback.png"; 
        items.add(infoA);
        
        AppInfo infoB = new AppInfo();
        infoB.widgetId = 10017;
        infoB.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_all);
        infoB.type = -202;
        infoB.formWhereLoadIcon = 0;
        infoB.customIconName = "drawer.png";
        items.add(infoB);
        
		 layoutGrid(2, 
		 		true,
		 		true,
				items,
				5,
				this.getWidth(),
				this.getHeight(), 
				this.getWidth() * 0.05f, 
				this.getHeight() * 0.05f, 
				this.getWidth() * 0.02f, 
				this.getHeight() * 0.01f,
				this.getHeight() * 0.06f, 
				this.getHeight() * 0.01f);
	}

	/**
	 * Places i in the first page, from the current one on, that has a free 1×1 cell. A page in
	 * edit mode (the trailing new screen) is swapped for the page onBackgroundTap inserts before
	 * it, which happens only while that new screen is the current page. If no page has room, i is
	 * not placed. Type -201 needs its template in pendingWidgets.
	 */
	public void placePendingIcon(AppInfo i) 
	{
		DragWorkspace dragWorkspace = Launcher.getInstance().getWorkspace().getWorkspace();

		int groupCount = dragWorkspace.getChildCount();

		// Pages before the current one are never tried.
		for (int screen = dragWorkspace.getCurrentPage(); screen < groupCount; screen++)
		{
			CellLayout cellLayout = (CellLayout) dragWorkspace.getChild(screen);
			if (cellLayout.editMode)
			{
				cellLayout = dragWorkspace.onBackgroundTap();
			}
			
			if (cellLayout == null) {
				return;
			}

			int[] p = new int[2];
			
			if (!cellLayout.findFreeCell(p, 1, 1)) 
			{
				continue;
			}
			if (i.type == -201) 
			{
				final FolderIcon iconW = pendingWidgets.get(i);
				iconW.getAppInfo().cellX = p[0];
				iconW.getAppInfo().cellY = p[1];
				iconW.getAppInfo().spanX = 1;
				iconW.getAppInfo().spanY = 1;
				iconW.getAppInfo().minSpanX = 1;
				iconW.getAppInfo().minSpanY = 1;
				iconW.getAppInfo().screen = cellLayout.currentScreen;
				LauncherModel.saveOrUpdateApp(iconW.getAppInfo());
				cellLayout.addActor(iconW);
				cellLayout.markChildOccupied(iconW);
			}
			else
			{
				final AppIconWidget iconW = cellLayout.createAppView(i);

				iconW.getAppInfo().cellX = p[0];
				iconW.getAppInfo().cellY = p[1];
				iconW.getAppInfo().spanX = 1;
				iconW.getAppInfo().spanY = 1;
				iconW.getAppInfo().minSpanX = 1;
				iconW.getAppInfo().minSpanY = 1;
				iconW.getAppInfo().screen = cellLayout.currentScreen;
				LauncherModel.saveOrUpdateApp(iconW.getAppInfo());
				cellLayout.addActor(iconW);
				cellLayout.markChildOccupied(iconW);
			}
			
			// One placement per call; the loop only moves on past pages with no free 1×1 cell.
			break;
		}

	}

	/**
	 * Top-level menu of four tiles, 102 to 105, which handleItemTap maps to the queue, app pages,
	 * widget menu and effect menu. Rows -1 lets layoutGrid fit all four in one row of four
	 * columns, and false turns off their animateEnabled. Cell size: (W − 0.16W − 0.24W) / 4 =
	 * 0.15W wide and H − 0.10H = 0.90H high.
	 */
	public void showArrangeMenu() 
	{
		mode = 101;

        List<AppInfo> items = new ArrayList<AppInfo>();
        
        AppInfo info0 = new AppInfo();
        info0.widgetId = 102;
        info0.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_arrrange);
        info0.type = -202;
        info0.formWhereLoadIcon = 0;
        info0.customIconName = "screen_edit_main_arrange.png";
        items.add(info0);
        
        AppInfo info6 = new AppInfo();
        info6.widgetId = 103;
        info6.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_icon_add);
        info6.type = -202;
        info6.formWhereLoadIcon = 0;
        info6.customIconName = "screen_edit_main_apps.png";
        items.add(info6);
        
        AppInfo info7 = new AppInfo();
        info7.widgetId = 104;
        info7.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_tools);
        info7.type = -202;
        info7.formWhereLoadIcon = 0;
        info7.customIconName = "screen_edit_main_tool.png"; 
        items.add(info7);
        
        AppInfo info8 = new AppInfo();
        info8.widgetId = 105;
        info8.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_effect);
        info8.type = -202;
        info8.formWhereLoadIcon = 0;
        info8.customIconName = "screen_edit_main_effect.png";
        items.add(info8);
        
                layoutGrid(
                        -1,
                        false,
                        true,
                        items,
                        4,
                        this.getWidth(),
                        this.getHeight(),
                        this.getWidth() * 0.08f, 
                        this.getHeight() * 0.05f,
                        this.getWidth() * 0.08f,
                        this.getHeight() * 0.01f, this.getHeight() * 0.02f, this.getHeight() * 0.01f);

    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        // Validates first so the children are laid out before drawing. Every applyTransform is
        // paired with resetTransform so the batch matrix is restored for siblings drawn after this
        // group.
        validate();
        if (isTransform())
        {
            applyTransform(batch, computeTransform());
        }
        drawChildren(batch, parentAlpha);

        if (isTransform())
        {
            resetTransform(batch);
        }
    }
	public void clearItems() 
	{
		this.clearChildren();
	}

	/**
	 * Ten is the capacity of the two-by-five grid the queue is shown in; items past it stay queued
	 * but are not drawn.
	 */
	public boolean isPageFull() 
	{
		return pendingApps.size() >= 10;
	}

	/**
	 * Returns false only in the arrange menu, where there is nothing to leave. Otherwise the call
	 * is consumed: while busy the panel stays in the current menu, and otherwise queued items are
	 * placed by flushPendingIcons before returning to the arrange menu.
	 */
	public boolean tryExitMode()
	{
		if(this.mode == 101)
		{
			return false;
		}
		if (busy)
		{
			return true;
		}
		if(mode  == 108)
		{
			flushPendingIcons();
		}
		setMode(101);
		return true;
	}

	/**
	 * Places and clears the queue in mode 108 without changing the menu; the grid is not redrawn
	 * here.
	 */
	public void commitPending()
	{
		if(mode  == 108)
		{
			flushPendingIcons();
		}
	}

	public boolean isArranging()
	{
		return (mode  == 108);
	}

	@Override
	public void layout() 
	{
		super.layout();
	}

	@Override
	public void setBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);
	}

}
