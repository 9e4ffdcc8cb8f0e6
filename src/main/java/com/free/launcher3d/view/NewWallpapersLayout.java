/*
 * Shows a paged, two-column staggered grid of wallpapers, fetched in two stages through
 * NewWallpaperConfigLoader and NewWallpaperLoader. Inflation ends by requesting the config. Its
 * page count sets maxPage and its arrival triggers page 1; further pages load when a downward
 * scroll settles near the end of the grid. Loader results come back through the ConfigListener and
 * ThemeListener callbacks, which append to the shared wallpapers list, advance page, and drive the
 * sliding loading bar and the retry empty view. When the ad slot is on, adapter position 0 is an
 * AdMobieLayout and every wallpaper sits one position later.
 */
package com.free.launcher3d.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;
import com.free.launcher3d.WallpaperDetailActivity;
import com.free.launcher3d.admobi.AdMobieLayout;
import com.free.launcher3d.bean.ConfigBean;
import com.free.launcher3d.bean.WallpaperThemeBean;
import com.free.launcher3d.download.ConfigListener;
import com.free.launcher3d.download.NewWallpaperConfigLoader;
import com.free.launcher3d.download.NewWallpaperLoader;
import com.free.launcher3d.download.ThemeListener;

import java.util.ArrayList;
import java.util.List;

public class NewWallpapersLayout extends FrameLayout
        implements
        ConfigListener, ThemeListener {

    NewWallpaperConfigLoader initialLoader;
    NewWallpaperLoader pageLoader;
    WallpaperAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout loadingView;
    LinearLayout emptyView;
    DisplayMetrics displayMetrics;
    ConfigBean config;
    /**
     * Pages are appended in arrival order; the adapter reads this list directly, offset by one
     * when the ad slot is present.
     */
    List<WallpaperThemeBean> wallpapers = new ArrayList<>();

    /**
     * page starts at 1 and only onThemesLoaded advances it, so a failed page is requested again on
     * retry. maxPage comes from the config and stays 0 until then.
     */
    int page = 1;
    int maxPage = 0;
    float hiddenOffset = 0;
    /**
     * loading tracks whether the bar is shown and blocks a duplicate config request; busy is set
     * only by loadNextPage and cleared by either page callback.
     */
    boolean loading = false;
    boolean busy = false;

    /**
     * Each constructor captures the display size, which bindItem needs to size the tiles.
     */
    public NewWallpapersLayout(Context context) {
        super(context);
        initDisplayMetrics();

    }

    public NewWallpapersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplayMetrics();
    }

    public NewWallpapersLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDisplayMetrics();
    }

    public static NewWallpapersLayout inflate(Context context, ViewGroup parent) {

        // The layout's root must be this class for the cast; onFinishInflate has already set up
        // the grid and begun the config request by the time this returns.
        NewWallpapersLayout layout = (NewWallpapersLayout) LayoutInflater.from(context).inflate(R.layout.page_new_wallpaper_layout, parent, false);
        return layout;
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigCancelled() {
        // Does nothing once a config is held or while the bar is up, so repeated empty-view taps
        // cannot stack config requests.
        if (config == null && !loading) {
            initialLoader.downloadConfig();
            showLoading();
        }
    }

    @Override
    public void onConfigFailed() {
        // With config still null, the next tap on the empty view retries the config rather than a
        // page.
        emptyView.setVisibility(View.VISIBLE);
        hideLoading();
    }

    @Override
    public void onThemesFailed() {
        // The empty view only appears when no wallpapers have loaded; already shown pages stay.
        // page is unchanged, so the retry asks for the same page.
        if (wallpapers.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        busy = false;
        hideLoading();
    }

    @Override
    public void onConfigLoaded(ConfigBean configBean) {
        setupConfig(configBean);
    }

    @Override
    public void onThemesLoaded(List<WallpaperThemeBean> wallpaperThemeBeans) {
        wallpapers.addAll(wallpaperThemeBeans);
        // page moves forward only on success, so the next request asks for the following page.
        page++;
        refreshAdapter();
        busy = false;
        hideLoading();
        emptyView.setVisibility(View.GONE);
        hideLoading();
    }

    public void showLoading() {
        loading = true;
        // Moves the bar to its laid-out position over 300 ms; hideLoading moves it back down by
        // hiddenOffset.
        loadingView.animate().translationY(0).setDuration(300).start();
    }

    public void setupConfig(ConfigBean config) {
        this.config = config;
        // pageLoader is created only here, so reloadPage and loadNextPage depend on the config
        // having arrived.
        pageLoader = new NewWallpaperLoader(this);
        maxPage = config.getPage();
        pageLoader.loadNewWallpaperPage(page);
    }

    public void hideLoading() {
        loading = false;
        loadingView.animate().translationY(hiddenOffset).setDuration(300).start();
    }

    void initDisplayMetrics() {
        displayMetrics = new DisplayMetrics();
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    public void reloadPage() {
        // Retries the current page; busy and the loading bar are left to the caller.
        pageLoader.loadNewWallpaperPage(page);
    }

    public void loadNextPage() {
        if (busy) {
            return;
        }
        // Once page passes maxPage only the wallpaper_last toast appears. With maxPage 2, after
        // two successful pages page is 3 and no request is made.
        if (page > maxPage) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.wallpaper_last), Toast.LENGTH_SHORT).show();
            return;
        }
        busy = true;
        showLoading();
        pageLoader.loadNewWallpaperPage(page);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        loadingView = (LinearLayout) findViewById(R.id.fl_load);
        emptyView = (LinearLayout) findViewById(R.id.tv_nodata);
        // Hidden until a load fails; a tap retries the config when none is held, otherwise the
        // current page.
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config == null) {
                    emptyView.setVisibility(View.GONE);
                    onConfigCancelled();
                } else {
                    reloadPage();
                    emptyView.setVisibility(View.GONE);
                    showLoading();
                }
            }
        });

        // At density 3.0, 38 dp is 114 px, the distance the loading bar sits below its laid-out
        // spot while hidden.
        hiddenOffset = dpToPx(38);
        loadingView.setTranslationY(hiddenOffset);

        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        // Installed before the adapter so onAttachedToRecyclerView finds the staggered manager.
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        recyclerView.addItemDecoration(new WallpaperSpacingDecoration(dpToPx(3)));
        adapter = new WallpaperAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Reflects only the latest onScrolled delta; an upward or zero last delta blocks
            // loading when the scroll settles.
            boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The largest of the per-column last positions is the deepest visible item.
                    // With 30 wallpapers and the ad slot, itemCount is 31, so max 27 or more
                    // triggers loadNextPage.
                    int[] positions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                    int max = maxValue(positions);
                    int itemCount = layoutManager.getItemCount();

                    if (max >= (itemCount - 4) && scrolledDown) {
                        loadNextPage();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    scrolledDown = true;
                } else
                    scrolledDown = false;
            }
        });

        // Must be created before onConfigCancelled, which uses it for the first config request.
        initialLoader = new NewWallpaperConfigLoader(this);
        onConfigCancelled();
    }

    /**
     * Integer.MIN_VALUE results only for an empty array and stays below every near-end threshold.
     */
    private int maxValue(int[] arr) {
        int max = Integer.MIN_VALUE;
        for (int i : arr) {
            if (i > max)
                max = i;
        }
        return max;
    }

    /**
     * Rounds to nearest: at density 1.5, 3 dp is 4.5 + 0.5 = 5.0, giving 5 px.
     */
    private int dpToPx(float dp) {
        float px = dp * getResources().getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    /**
     * Left, right and bottom spacing on every item, plus top spacing on adapter position 0. Later
     * left-column items drop their right spacing, so columns are split by a single spacing while
     * both outer edges keep one.
     */
    class WallpaperSpacingDecoration extends RecyclerView.ItemDecoration {

        private int mSpacing;

        private StaggeredGridLayoutManager.LayoutParams layoutParams;

        public WallpaperSpacingDecoration(int spacing) {
            mSpacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int childPosition = parent.getChildAdapterPosition(view);
            outRect.left = mSpacing;
            outRect.right = mSpacing;
            outRect.bottom = mSpacing;
            if (childPosition == 0) {
                outRect.top = mSpacing;
            } else {
                // Relies on the staggered manager's LayoutParams; span index 0 is the left column.
                layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                if (layoutParams.getSpanIndex() == 0) {
                    outRect.right = 0;
                }
            }
        }
    }

    // 显示广告位的适配器
    class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Read once at adapter creation; when true the grid gains an ad tile at position 0.
         */
        boolean hasAdSlot = !Launcher.sShowStatusBar;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // Type 1 builds the ad tile, type 2 a wallpaper tile from R.layout.item;
            // getItemViewType yields only these.
            switch (viewType) {
                case 1:
                    AdMobieLayout layout = AdMobieLayout.inflate(getContext(), parent);
                    viewHolder = new WallpaperAdViewHolder(layout);
                    break;
                case 2:
                    View wallView = LayoutInflater.from(getContext()).inflate(R.layout.item, parent, false);
                    viewHolder = new WallpaperViewHolder(wallView);
                    break;
            }
            return viewHolder;
        }

        // 这里存在广告位，要减去一个位置
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only wallpaper tiles are bound; bindItem converts the adapter position to a list
            // index.
            if (holder.getItemViewType() == 2 && holder instanceof WallpaperViewHolder) {
                ((WallpaperViewHolder) holder).bindItem(position);
            }
        }


        @Override
        public int getItemCount() {
            // The ad slot adds one item, so even an empty list shows the ad tile when the slot is
            // on.
            if (hasAdSlot) {
                return wallpapers.size() + 1;
            } else {
                return wallpapers.size();
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            int position = holder.getAdapterPosition();
            // The ad tile is set to full span when attached, covering both staggered columns.
            if (isAdPosition(position)) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) params;
                    layoutParams.setFullSpan(true);
                }
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // Applies only to a GridLayoutManager; under the staggered manager set in
            // onFinishInflate, full span comes from onViewAttachedToWindow.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isAdPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
        }

        private boolean isAdPosition(int position) {
            return getItemViewType(position) == 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 with hasAdSlot true is type 1; everything else is type 2.
            if (hasAdSlot && position == 0) {
                return 1;
            }
            return 2;
        }

        class WallpaperAdViewHolder extends RecyclerView.ViewHolder {

            public WallpaperAdViewHolder(View itemView) {
                super(itemView);
            }

        }

        class WallpaperViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            CardView cardView;
            TextView flagView;
            /**
             * Rewritten on every bind because tiles are reused; the click listener reads it at
             * click time.
             */
            int position = 0;

            public WallpaperViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.iv_item);
                cardView = (CardView) itemView.findViewById(R.id.cardview);
                flagView = (TextView) itemView.findViewById(R.id.tv_flag);
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WallpaperDetailActivity.class);
                        // Opens WallpaperDetailActivity with the bean under the WallpaperBean
                        // extra; unlike themes, nothing is stored in preferences.
                        intent.putExtra("WallpaperBean", wallpapers.get(position));
                        getContext().startActivity(intent);
                    }
                });
            }

            public void bindItem(int position) {
                if (hasAdSlot){
                    // With the ad slot, adapter position 1 maps to wallpapers index 0; the clamp
                    // keeps the index at 0 or above.
                    position--;
                    position = Math.max(0,position);
                }

                ViewGroup.LayoutParams params = icon.getLayoutParams();
                // On a 720 px wide screen the image becomes 360 by 480 px, a 9:12 width-to-height
                // ratio.
                params.width = displayMetrics.widthPixels / 2;
                params.height = (int) (params.width * 12 / 9.0f);
                icon.setLayoutParams(params);
                this.position = position;

                // Type 0 shows no flag; any other type shows flagView with the text from its
                // layout.
                if (wallpapers.get(position).getType() == 0) {
                    flagView.setVisibility(View.GONE);
                } else {
                    flagView.setVisibility(View.VISIBLE);
                }

                // Loads getUrLs() as a Bitmap through the application context rather than this
                // view's activity.
                Glide.with(getContext().getApplicationContext())
                        .load(wallpapers.get(position).getUrLs())
                        .asBitmap()
                        .into(new BitmapImageViewTarget(icon) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation animation) {
                                applyPalette(resource, animation);
                            }

                            public void applyPalette(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Sets the bitmap first, then computes the palette asynchronously;
                                // the listener tints the card when done.
                                super.onResourceReady(resource, glideAnimation);
                                Palette.from(resource)
                                        .generate(new Palette.PaletteAsyncListener() {
                                            @Override
                                            public void onGenerated(Palette palette) {
                                                // Requires the image's direct parent to be a
                                                // CardView; it takes the vibrant colour, or white if
                                                // none is found.
                                                CardView cardView = (CardView) icon.getParent();
                                                cardView.setCardBackgroundColor(palette.getVibrantColor(Color.parseColor("#ffffff")));
                                            }
                                        });
                            }
                        });
            }
        }
    }
}
