/*
 * Shows installed apps as horizontally scrolling pages of a fixed drawer grid, with home, search
 * and "more" buttons along the bottom. rebuildPages sorts a copy of the app list in an order
 * chosen by preference, drops every app that has a HideBean row, and fills one PageLayoutMetrics
 * page per grid-full with icons bound to AppInfo clones marked container -101. sortedApps is
 * guarded by its own monitor and is shared by rebuilding and letter lookup. scrollToLetter turns a
 * letter into an index in that list and then into a page number. The page listener drives the
 * workspace overlay while pages scroll.
 */
package com.free.launcher3d.workspace;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import org.xutils.ex.DbException;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherModel;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.anim.AnimationManager;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.bean.HideBean;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.utils.IconCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * this is the drawer panel. which stores the application icons by scrolling.
 */
public class DrawerPanel extends DragWorkspace
{
    /**
     * When true, the next rebuildPages call always rebuilds. cancelReorder sets it before
     * rebuilding, and rebuildPages clears it once it starts.
     */
    boolean needsRebuild = true;
    /**
     * Pages are filled from this list in order, so an index in it maps directly to a drawer page.
     * getPageIndex relies on that.
     */
    private ArrayList<AppInfo> sortedApps = new ArrayList<AppInfo>();
    Image homeButton, moreButton, searchButton;

    public DrawerPanel()
    {
        persistChanges = false;
        setDragEnabled(true);

        // Hides the workspace overlay when a page is selected, feeds it page and offset while the
        // pages move, and shows it again when scrolling ends.
        setPageListener(new com.free.launcher3d.paging.PagedGestureView.PageListener()
        {

            @Override
            public void onPageSelected(int pageIndex)
            {
                Launcher.getInstance().getWorkspace().getOverlay().setVisible(false);
            }

            @Override
            public void onPageMoved(int pageIndex, int offset)
            {
                Launcher.getInstance().getWorkspace().getOverlay().setSegments(pageIndex, offset);
            }

            @Override
            public void onScrollEnded()
            {
                Launcher.getInstance().getWorkspace().getOverlay().setVisible(true);
            }
        });

        homeButton = new Image(IconCache.getInstance()
                .loadPathDrawable("drawer_home.png"));
        moreButton = new Image(IconCache.getInstance()
                .loadPathDrawable("drawer_more_button.png"));
        searchButton = new Image(IconCache.getInstance()
                .loadPathDrawable("drawer_search_button.png"));
        homeButton.setScaling(Scaling.fit);
        moreButton.setScaling(Scaling.fit);
        searchButton.setScaling(Scaling.fit);

        addActor(homeButton);
        addActor(moreButton);
        addActor(searchButton);

        homeButton.addListener(new ClickListener()
        {
            @Override public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                Launcher.getInstance().getWorkspace().navigate(2);
            }
        });

        searchButton.addListener(new ClickListener()
        {

            @Override public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                Launcher.getInstance().getWorkspace().navigate(1);
            }

        });

        moreButton.addListener(new ClickListener()
        {
            @Override public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                // The menu anchor is taken from the button's current bounds: one button width to
                // its left and level with its vertical centre. It is passed on through
                // runOnUiThread rather than handled directly in this click.
                Launcher.getInstance().runOnUiThread(new Runnable()
                {

                    @Override public void run()
                    {
                        Launcher.getInstance().updateMenuPosition(
                                3,moreButton.getX() - moreButton.getWidth(),moreButton.getY() + moreButton.getHeight()/2);
                    }
                });

            }
        });

    }


    /**
     * Scroll to this App on the Drawer
     */
    public void scrollToApp(AppInfo aInfo)
    {
        // Returns without doing anything if the app or its class or package name is missing, since
        // matching needs both names.
        if (aInfo == null) return;
        if (aInfo.className == null || aInfo.packageName == null) return;
        boolean stop = false;
        // Assumes every page is a CellLayout whose children are all AppIconWidgets. The inner
        // break ends the page's scan, and the stop flag then ends the outer loop, so only the
        // first match is used.
        for (int i = 0; i < getChildCount(); i++)
        {
            if (stop) break;
            CellLayout cellLayout = (CellLayout) getChild(i);
            for (int c = 0; c < cellLayout.getChildren().size; c++)
            {
                AppIconWidget appAction = (AppIconWidget) cellLayout.getChildren().get(c);
                if (appAction.getAppInfo() != null && aInfo.className
                        .equals(appAction.getAppInfo().className)
                        && aInfo.packageName
                        .equals(appAction.getAppInfo().packageName))
                {
                    // Finds the page number by identity lookup among the page container's
                    // children.
                    scrollToPage(pageContainer.getChildren().indexOf(cellLayout, true));
                    stop = true;

                    // Animate the icon
                    Timeline timeline = Timeline.createSequence().beginSequence();
                    Tween a1 = Tween.to(appAction, 3, 0.1F).target(1.2F, 1.2F);
                    Tween a1b = Tween.to(appAction, 3, 0.1F).target(1F, 1F);
                    timeline.push(a1);
                    timeline.push(a1b);
                    timeline.end();
                    timeline.repeatYoyo(4, 0.0F);
                    timeline.start(AnimationManager.tweenManager);
                    break;
                }
            }

        }

    }

    /**
     * Ignores the passed list and rebuilds from the launcher's current app list through
     * cancelReorder(false), so the icons are bound with bindSimple.
     */
    public void onAppsUpdated(List<AppInfo> apps)
    {
        cancelReorder(false);
    }

    /**
     * Does nothing unless a rebuild is flagged or there are zero or one pages. sync selects full
     * bind over bindSimple for each icon. Any CloneNotSupportedException is passed on to the
     * caller.
     */
    public void rebuildPages(boolean sync, List<AppInfo> apps) throws CloneNotSupportedException
    {
        synchronized (sortedApps)
        {
            // only rebuild when requested or when at most one page exists
            if (needsRebuild || getChildCount() <= 0 || getChildCount() == 1)
            {

                sortedApps.clear();
                sortedApps.addAll(apps);
                getContainer().clearChildren();
                needsRebuild = false;

                // The order defaults to 3 when the preference is unset. The search bar is hidden
                // first and shown again only for the letter sort, which also covers any unknown
                // value.
                int order = LauncherPrefs.getPrefs(Launcher.getInstance()).getInt("Setting_drawer_sequence", 3);
                {
                    Launcher.getInstance().getWorkspace().searchBar.setVisible(false);
                    switch (order)
                    {
                        case 0:
                            Collections.sort(sortedApps, LauncherModel.getUsageComparator(Launcher.getInstance().getIntentHandler()));
                            break;
                        case 1:
                            Collections.sort(sortedApps, LauncherModel.installTimeComparator);
                            break;
                        case 2:
                            Collections.sort(sortedApps, new LauncherModel.NameComparator());
                            break;
                        case 3:
                        default:
                            Collections.sort(sortedApps, LauncherModel.sortLetterComparator);
                            Launcher.getInstance().getWorkspace().searchBar.setVisible(true);
                            break;
                    }


                }

                // check whether app need to show on drawer panel
                ArrayList<AppInfo> filterList = new ArrayList<AppInfo>();
                // Runs one database query per app on package and class name. Any matching HideBean
                // hides the app. If the query throws DbException, the trace is printed and the app
                // stays visible.
                for (AppInfo ai : sortedApps)
                {

                    HideBean hideBean = null;
                    try
                    {
                        hideBean = DbHelper.AppDatabase.selector(HideBean.class)
                                .where("packageName", "=", ai.packageName)
                                .and("className", "=", ai.className)
                                .findFirst();

                    } catch (DbException e)
                    {
                        e.printStackTrace();
                    }
                    if (hideBean != null)
                    {
                        filterList.add(ai);
                        continue;
                    }
                }
                sortedApps.removeAll(filterList);
                filterList.clear();

                int maxAppCount = LayoutMetrics.drawerColumnCount * LayoutMetrics.drawerRowCount;
                // Example: a 4x5 grid holds 20 apps per page, so 41 apps need ceil(41/20) = 3
                // pages and the last page holds one app. With no apps, no pages are added.
                int numPages = (int) Math.ceil((float) sortedApps.size() / maxAppCount);
                // check how many screens we need and add pages here
                for (int page = 0; page < numPages; page++)
                {
                    int rowIndex, colIndex;

                    CellLayout cellLayout = new PageLayoutMetrics(LayoutMetrics.drawerRowCount, LayoutMetrics.drawerColumnCount);
                    cellLayout.setReorderEnabled(false);
                    cellLayout.currentScreen = page;
                    // make this equal size
                    cellLayout.setBounds(0, 0, getWidth(), getHeight());
                    // Example: with 20 cells per page, page 2 starts at sorted index 40.
                    int pageStartIndex = page * LayoutMetrics.drawerColumnCount * LayoutMetrics.drawerRowCount;
                    int counter = pageStartIndex;
                    // Fills row by row, left to right. Once counter passes the end of the list,
                    // the remaining cells on the last page stay empty.
                    for (rowIndex = 0; rowIndex < LayoutMetrics.drawerRowCount; rowIndex++)
                    {
                        for (colIndex = 0; colIndex < LayoutMetrics.drawerColumnCount; colIndex++)
                        {
                            if (counter < sortedApps.size())
                            {
                                // Cell, span, screen and container values are written to the
                                // object returned by clone(), not to the sortedApps entry.
                                AppInfo appInfo = sortedApps.get(counter).clone();
                                appInfo.cellX = colIndex;
                                appInfo.cellY = rowIndex;
                                appInfo.spanX = 1;
                                appInfo.spanY = 1;
                                appInfo.minSpanX = 1;
                                appInfo.minSpanY = 1;
                                appInfo.screen = page;
                                // Container -101 marks drawer items. DropTargetImage checks this
                                // value to move an icon over to the workspace before dropping it.
                                appInfo.container = -101;
                                // show icon
                                AppIconWidget aDrawableImage = new AppIconWidget();
                                if (sync)
                                {
                                    aDrawableImage.bind(appInfo);
                                } else
                                {
                                    aDrawableImage.bindSimple(appInfo);
                                }

                                cellLayout.addActor(aDrawableImage);
                                // Records the icon's cell as taken in the page's grid.
                                cellLayout.markChildOccupied(aDrawableImage);
                                counter++;
                            }
                        }

                    }
                    addChild(cellLayout);
                }
            }
        }
    }

    @Override public void clear()
    {
        super.clear();
    }


    /**
     * Forces a rebuild whatever the page count. If clone fails partway, the container has already
     * been cleared and needsRebuild reset, so only the pages built before the failure remain.
     */
    public void cancelReorder(boolean sync)
    {

        try
        {
            needsRebuild = true;
            rebuildPages(sync, Launcher.getInstance().getAppList());
        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

    }



    /**
     * Returns the index of the first sorted app whose sort letters start, after upper-casing, with
     * the given character code. Returns -1 if no app matches.
     */
    public int getLetterPosition(int word)
    {
        synchronized (sortedApps)
        {
            for (int i = 0; i < sortedApps.size(); i++)
            {
                char sLetter = sortedApps.get(i).getSortLetters().toUpperCase().charAt(0);
                if(sLetter == word)
                return i;
            }

            return -1;
        }
    }

    @Override public void layout()
    {
        super.layout();

        // Each button is 10% of the screen width wide and 20% taller than wide. Home is centred,
        // "more" sits 8% of the panel width from the left and search the same distance from the
        // right, all resting on extraBottomSpace.
        float size = LayoutMetrics.screenWidth * 0.1f;
        float bottomPadding = getWidth() * 0.08f;

        homeButton.setBounds((getWidth() - size) / 2, LayoutMetrics.extraBottomSpace, size, size + 0.2f * size);
        searchButton.setBounds(getWidth() - size - bottomPadding, LayoutMetrics.extraBottomSpace, size, size + 0.2f * size);
        moreButton.setBounds(bottomPadding, LayoutMetrics.extraBottomSpace, size, size + 0.2f * size);


    }

    /**
     * Example: position 45 with 20 cells per page gives floor(2.25) = 2. Results past the last
     * page are clamped to it. With no pages the clamp range is 0..-1 and the result is -1.
     */
    public int getPageIndex(int position)
    {
        int maxAppCount = LayoutMetrics.drawerColumnCount * LayoutMetrics.drawerRowCount;
        // position is a zero-based index, so the page is the floor of the division
        int pageIndex = (int) Math.floor((float) position / maxAppCount);
        pageIndex = MathUtils.clamp(pageIndex, 0, getChildCount() - 1);

        return pageIndex;
    }

    public void scrollToLetter(int word)
    {
        int pos = getLetterPosition(word);

        // check if there is something
        if (pos == -1)
        {
            return;
        }
        if (pos == 60)
        {
            System.out.print("");
        }
        int pageIndex = getPageIndex(pos);
        // Also skips scrolling when the target page is already the current one.
        if (pageIndex < 0 || pageIndex >= getChildCount() || getCurrentPage() == pageIndex)
            return;

        scrollToPage(pageIndex);

    }

    @Override public void setVisible(boolean visible)
    {
        super.setVisible(visible);
    }

}
