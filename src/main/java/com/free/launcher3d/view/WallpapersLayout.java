/*
 * Shows a paged wallpaper list in a two-column staggered grid, with an ad row at the top when the
 * launcher hides the status bar. Loading runs in two stages: ConfigLoader first delivers a
 * ConfigBean (onConfigLoaded, or onConfigFailed or onConfigCancelled), then applyConfig creates a
 * WallpaperLoader and asks for page nextPage, whose results arrive in onThemesLoaded or
 * onThemesFailed. Each page is appended to the shared wallpapers list that the inner adapter
 * reads. A scroll listener asks for the next page near the end of the list, and the flags loading
 * and loadingMore stop duplicate requests. Tapping the empty-state view retries whichever stage
 * failed.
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
import com.free.launcher3d.download.ThemeListener;
import com.free.launcher3d.download.ConfigLoader;
import com.free.launcher3d.download.WallpaperLoader;

import java.util.ArrayList;
import java.util.List;

public class WallpapersLayout extends FrameLayout implements ConfigListener, ThemeListener {
    DisplayMetrics displayMetrics;
    RecyclerView recyclerView;
    WallpaperAdapter adapter;
    LinearLayout loadingLayout;
    /**
     * Set by showLoading and cleared by hideLoading; onConfigCancelled reads it so a config
     * request is not started twice.
     */
    boolean loading = false;
    ConfigLoader dataLoader;
    WallpaperLoader wallpaperPresenter;
    List<WallpaperThemeBean> wallpapers = new ArrayList<>();
    /**
     * Pages are counted from 1. This advances only in onThemesLoaded, so a failed page is
     * asked for again on retry.
     */
    int nextPage = 1;
    /**
     * Page count from the config; loadNextPage stops once nextPage goes past it.
     */
    int totalPages = 0;
    /**
     * The loading bar's hidden translationY in pixels, set to 38dp in onFinishInflate; 0 means
     * fully shown.
     */
    float loadingOffset = 0;
    ConfigBean config;
    LinearLayout emptyLayout;
    /**
     * True while a scroll-triggered page request is running; cleared by both theme callbacks.
     */
    boolean loadingMore = false;

    public WallpapersLayout(Context context) {
        super(context);
        initDisplayMetrics();
    }

    public WallpapersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplayMetrics();
    }

    public WallpapersLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDisplayMetrics();
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 3dp at density 3.0 gives 9.5,
     * which becomes 9.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Called with one last-visible position per grid column, so it returns the lowest item on
     * screen; an empty array gives Integer.MIN_VALUE.
     */
    private int maxValue(int[] array) {
        int maxVal = Integer.MIN_VALUE;
        for (int value : array) {
            if (value > maxVal) {
                maxVal = value;
            }
        }
        return maxVal;
    }

    public static WallpapersLayout inflate(Context context, ViewGroup parent) {
        // The layout root must be a WallpapersLayout or this cast fails.
        WallpapersLayout wp = (WallpapersLayout) LayoutInflater.from(context).inflate(R.layout.page_wallpaper_layout, parent, false);
        return wp;
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives every item spacing on its left, right and bottom sides.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private StaggeredGridLayoutManager.LayoutParams layoutParams;

        public SpaceItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
            // Only adapter position 0 gets top spacing.
            if (position == 0) {
                outRect.top = spacing;
            } else {
                layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                // Items in the first column get no right gap, so the gap between the two columns
                // is one spacing wide and not two.
                if (layoutParams.getSpanIndex() == 0) {
                    outRect.right = 0;
                }
            }
        }
    }

    @Override
    public void onConfigCancelled() {
        // Starts the default config request only if no config has arrived and none is already
        // running; showLoading sets loading, which makes repeat calls do nothing.
        if (config == null && !loading) {
            dataLoader.loadDefaultConfig();
            showLoading();
        }
    }

    class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Fixed when the adapter is created: the header ad row is shown only when the launcher's
         * status bar is hidden.
         */
        boolean hasHeader = !Launcher.sShowStatusBar;

        @Override
        public int getItemCount() {
            // One extra row for the header, e.g. 20 wallpapers with a header gives 21 rows.
            return hasHeader ? wallpapers.size() + 1 : wallpapers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            // The ad row (type 1) needs no binding.
            switch (viewholder.getItemViewType()) {
                case 2:
                    if (viewholder instanceof ImageViewHolder) {
                        ((ImageViewHolder) viewholder).bind(position);
                    }
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            RecyclerView.ViewHolder viewHolder = null;
            // The second parameter is the view type from getItemViewType, not a position: 1 builds
            // the ad row and 2 builds a wallpaper card.
            switch (position) {
                case 1:
                    AdMobieLayout adv = AdMobieLayout.inflate(getContext(), parent);
                    viewHolder = new AdViewHolder(adv);
                    break;
                case 2:
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item, parent, false);
                    viewHolder = new ImageViewHolder(view);
                    break;

            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            return (hasHeader && position == 0) ? 1 : 2;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // This only takes effect with a GridLayoutManager. The ad row gets gridManager.getSpanCount()
            // spans and each wallpaper gets one.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isAdPosition(position) ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // The staggered grid in use has no span lookup, so the ad row is made full width here,
            // when it is attached.
            int position = holder.getAdapterPosition();
            if (isAdPosition(position)) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                    sglp.setFullSpan(true);
                }
            }
        }

        private boolean isAdPosition(int position) {
            return getItemViewType(position) == 1;
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            ImageView image;
            TextView flag;
            /**
             * The index into wallpapers, not the adapter position; bind sets it so the click
             * listener opens the right item.
             */
            int position = 0;
            CardView card;

            public ImageViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.iv_item);
                card = (CardView) itemView.findViewById(R.id.cardview);
                flag = (TextView) itemView.findViewById(R.id.tv_flag);
                image.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WallpaperDetailActivity.class);
                        WallpaperThemeBean wallpb = wallpapers.get(position);
                        intent.putExtra("WallpaperBean", wallpb);
                        getContext().startActivity(intent);
                    }
                });
            }

            public void bind(int position) {
                int pos = position;
                // Adapter position 1 maps to wallpapers index 0, and so on.
                if (hasHeader) {
                    // the first adapter position holds the ad
                    pos--;
                    pos = Math.max(0, pos);
                }
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                // Each card is half the screen width with a 9:12 aspect, e.g. 1080 px wide gives a
                // 540 by 720 image.
                lp.width = displayMetrics.widthPixels / 2;
                lp.height = (int) (lp.width * 12f / 9f);
                image.setLayoutParams(lp);
                this.position = pos;
                // The flag label is hidden for type 0 wallpapers and shown for every other type.
                if (wallpapers.get(pos).getType() == 0) {
                    flag.setVisibility(View.GONE);
                } else {
                    flag.setVisibility(View.VISIBLE);
                }
                Glide.with(getContext().getApplicationContext()).load(wallpapers.get(pos).getUrLs()).asBitmap().into(new BitmapImageViewTarget(image) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);

                        // The card background takes the image's vibrant colour, or white if
                        // Palette finds none.
                        Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                ((CardView)image.getParent()).setCardBackgroundColor(palette.getVibrantColor(Color.parseColor("#ffffff")));
                            }
                        });
                    }
                });
            }
        }

        class AdViewHolder extends RecyclerView.ViewHolder {
            public AdViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    public void onThemesFailed() {
        // A failed page keeps the wallpapers already shown; the empty view appears only when
        // nothing has loaded yet.
        if (wallpapers.size() <= 0) {
            emptyLayout.setVisibility(VISIBLE);
        }
        loadingMore = false;
        hideLoading();
    }

    @Override
    public void onConfigLoaded(ConfigBean config) {
        applyConfig(config);
    }

    @Override
    public void onThemesLoaded(List<WallpaperThemeBean> data) {
        // Appends rather than replaces, and nextPage moves forward only on success.
        wallpapers.addAll(data);
        nextPage++;
        refreshAdapter();
        loadingMore = false;
        hideLoading();
        emptyLayout.setVisibility(GONE);
        hideLoading();
    }

    public void showLoading() {
        loading = true;
        loadingLayout.animate().translationY(0).setDuration(300).start();
    }

    public void applyConfig(ConfigBean config) {
        this.config = config;
        // A new loader is created for each config, and the first page request goes out at once.
        wallpaperPresenter = new WallpaperLoader(this);
        totalPages = config.getPage();
        wallpaperPresenter.loadWallpaperPage(nextPage);
    }

    @Override
    public void onConfigFailed() {
        emptyLayout.setVisibility(VISIBLE);
        hideLoading();
    }

    public void hideLoading() {
        loading = false;
        loadingLayout.animate().translationY(loadingOffset).setDuration(300).start();
    }

    void initDisplayMetrics() {
        // Needs an Activity context; another context type makes this cast throw while the view is
        // being built.
        displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    public void loadPage() {
        // Needs applyConfig to have run first; the empty-view click calls this only once a config
        // is set.
        wallpaperPresenter.loadWallpaperPage(nextPage);
    }

    public void loadNextPage() {
        // Drops scroll-triggered requests while one is running.
        if (loadingMore) {
            return;
        }
        // e.g. with totalPages 3, after three loads nextPage is 4, so a toast is shown and no
        // request is sent.
        if (nextPage > totalPages) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.wallpaper_last), Toast.LENGTH_SHORT).show();
        } else {
            loadingMore = true;
            showLoading();
            wallpaperPresenter.loadWallpaperPage(nextPage);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        loadingLayout = (LinearLayout) findViewById(R.id.fl_load);
        emptyLayout = (LinearLayout) findViewById(R.id.tv_nodata);
        emptyLayout.setVisibility(GONE);
        emptyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no config yet the config stage is retried; otherwise only the current page
                // is asked for again.
                if (config == null) {
                    emptyLayout.setVisibility(GONE);
                    onConfigCancelled();
                } else {
                    loadPage();
                    emptyLayout.setVisibility(GONE);
                    showLoading();
                }
            }
        });
        loadingOffset = dpToPx(38);
        // The loading bar starts shifted down by loadingOffset.
        loadingLayout.setTranslationY(loadingOffset);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(dpToPx(3)));
        adapter = new WallpaperAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Records whether the most recent scroll moved down, so loading is triggered only by
            // scrolling toward the end.
            boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The staggered grid reports one last-visible position per column; the largest
                    // one counts.
                    int[] lastVisibleItems = staggeredLayoutManager.findLastVisibleItemPositions(new int[staggeredLayoutManager.getSpanCount()]);
                    int lastVisibleItem = maxValue(lastVisibleItems);
                    // Triggers within four rows of the end, e.g. with 21 rows it fires once
                    // position 17 or later is visible.
                    if (lastVisibleItem >= staggeredLayoutManager.getItemCount() - 4 && scrolledDown) {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    scrolledDown = true;
                } else {
                    scrolledDown = false;
                }
            }
        });
        dataLoader = new ConfigLoader(this);
        // Starts the first config request once the views exist.
        onConfigCancelled();
    }
}
