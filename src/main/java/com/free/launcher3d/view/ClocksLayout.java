/*
 * Shows clock themes in a two-column staggered grid, fed by ClockConfigLoader and
 * ClockThemeLoader, which report back through the listener methods here. A config given to
 * applyConfig sets the starting page number. Each loaded page is appended to wallpapers and the
 * number counts down, and loadNextPage refuses with a toast once it reaches zero. The loading and
 * pendingLoad flags, the sliding loading bar and the empty view track the state of a fetch, and
 * tapping the empty view retries either the config or the current page. Tapping a poster opens the
 * detail activity with that theme bean.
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
import com.free.launcher3d.LiveWallpaperDetailActivity;
import com.free.launcher3d.R;
import com.free.launcher3d.bean.ConfigBean;
import com.free.launcher3d.bean.WallpaperThemeBean;
import com.free.launcher3d.download.ClockConfigLoader;
import com.free.launcher3d.download.ClockThemeLoader;
import com.free.launcher3d.download.ConfigListener;
import com.free.launcher3d.download.ThemeListener;

import java.util.ArrayList;
import java.util.List;

public class ClocksLayout extends FrameLayout implements ConfigListener, ThemeListener {

    /**
     * Gives every item spacing on its left, right and bottom. Only position 0 also gets top
     * spacing. Other items in span 0 lose their right spacing, so the gap between the columns is
     * one spacing wide: with 3 px, a left item gets left 3 and right 0, and a right item gets 3
     * and 3.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Scratch field for the params of the view being measured; it is only read within the same
         * call.
         */
        private StaggeredGridLayoutManager.LayoutParams layoutParams;
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            outRect.left = this.spacing;
            outRect.right = this.spacing;
            outRect.bottom = this.spacing;
            switch (position) {
                case 0:
                    outRect.top = this.spacing;
                    return;
                default:
                    this.layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                    switch (this.layoutParams.getSpanIndex()) {
                        case 0:
                            outRect.right = 0;
                            return;
                        default:
                            return;
                    }
            }
        }
    }

    /**
     * Reads wallpapers directly, so refreshAdapter must follow every change to that list. Every
     * position reports view type 2, the only type the bind and create switches handle.
     */
    class WallpaperAdapter extends RecyclerView.Adapter {
        public void bindPoster(final WallpaperViewHolder holder, final int position) {
            ViewGroup.LayoutParams layoutParams;
            switch (holder.getItemViewType()) {
                case 2:
                    // Poster width is half the screen width and height is 0.6 of that, so a 1080
                    // px wide screen gives 540 x 324.
                    layoutParams = holder.posterView.getLayoutParams();
                    layoutParams.width = ClocksLayout.this.displayMetrics.widthPixels / 2;
                    layoutParams.height = (int) (((float) layoutParams.width) * 0.6f);
                    holder.posterView.setLayoutParams(layoutParams);
                    // The click listener is set once per holder, so the stored position is what
                    // makes a recycled holder open the item it shows now.
                    holder.position = position;
                    // Type 0 hides the flag label; any other type shows it.
                    if (ClocksLayout.this.wallpapers.get(position).getType() == 0) {
                        holder.flagView.setVisibility(GONE);
                    } else {
                        holder.flagView.setVisibility(VISIBLE);
                    }
                    // Glide loads the URL list as a bitmap, and onResourceReady passes it to
                    // showBitmap, which sets the image through the superclass before building a
                    // palette.
                    Glide.with(ClocksLayout.this.getContext().getApplicationContext()).load(ClocksLayout.this.wallpapers.get(position).getUrLs()).asBitmap().into(new BitmapImageViewTarget( holder.posterView) {
                        public void showBitmap(Bitmap resource,  final GlideAnimation<? super Bitmap> anim) {
                            super.onResourceReady(resource, anim);
                            // Tint the card with a color taken from the loaded image
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                // White is used when the palette finds no vibrant color. The cast
                                // needs the poster ImageView to sit directly inside the CardView
                                // in the item layout.
                                public void onGenerated(Palette palette) {
                                    ((CardView) holder.posterView.getParent()).setCardBackgroundColor(palette.getVibrantColor(Color.parseColor("#ffffff")));
                                }
                            });
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            showBitmap(resource, glideAnimation);
                        }
                    });
                    return;
                default:
                    return;
            }
        }

        public int getItemViewType(int position) {
            return 2;
        }

        public WallpaperViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 2:
                    view = LayoutInflater.from(ClocksLayout.this.getContext()).inflate(R.layout.item, parent, false);
                    break;
            }
            return new WallpaperViewHolder(view);
        }

        public int getItemCount() {
            return ClocksLayout.this.wallpapers.size();
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
            bindPoster((WallpaperViewHolder) v, i);
        }
        /**
         * Holds the views of one poster card plus the adapter position it was last bound to.
         */
        class WallpaperViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView flagView;
            ImageView posterView;
            int position = 0;

            public WallpaperViewHolder(View view) {
                super(view);
                this.posterView = (ImageView) view.findViewById(R.id.iv_item);
                this.flagView = (TextView) view.findViewById(R.id.tv_flag);
                this.cardView = (CardView) view.findViewById(R.id.cardview);
                this.posterView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The bean goes in as an Intent extra, so WallpaperThemeBean must be
                        // Serializable or Parcelable for this putExtra call to exist.
                        Intent intent = new Intent(ClocksLayout.this.getContext(), LiveWallpaperDetailActivity.class);
                        intent.putExtra("WallpaperBean", ClocksLayout.this.wallpapers.get(WallpaperViewHolder.this.position));
                        ClocksLayout.this.getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Number of the next page to request. Example: a config page of 3 fetches page 3 and leaves 2,
     * then 2 and 1 are fetched, and at 0 loadNextPage shows the last-page toast.
     */
    int page = 0;
    DisplayMetrics displayMetrics;
    /**
     * Downward translation that hides the loading bar; onFinishInflate sets it to 38 dp in pixels.
     */
    float hiddenOffset = 0.0f;

    /**
     * True while the loading bar is shown; onConfigCancelled checks it so a second config download
     * doesn't start during a load.
     */
    boolean loading = false;
    /**
     * True while a next-page fetch runs. It blocks repeated scroll triggers until onThemesLoaded
     * or onThemesFailed clears it.
     */
    boolean pendingLoad = false;
    WallpaperAdapter adapter;
    ConfigBean config;
    LinearLayout emptyView;
    ClockThemeLoader presenter;
    LinearLayout loadingView;
    RecyclerView recyclerView;
    List<WallpaperThemeBean> wallpapers = new ArrayList<>();
    ClockConfigLoader wallpaperLoader;

    public ClocksLayout(Context context) {
        super(context);
        initDisplayMetrics();
    }

    public ClocksLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplayMetrics();
    }

    public ClocksLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDisplayMetrics();
    }

    /**
     * Rounds to the nearest pixel: 38 dp at density 2.75 is 104.5, plus 0.5 gives 105 px.
     */
    private int dpToPx(float dp) {
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Returns the largest entry, or Integer.MIN_VALUE for an empty array. The scroll listener uses
     * it to find the furthest visible position across both spans.
     */
    private int maxValue(int[] array) {
        int v = Integer.MIN_VALUE;
        for (int i : array) {
            if (i > v) {
                v = i;
            }
        }
        return v;
    }

    /**
     * The root of R.layout.page_clock_layout must be this class. It is not attached, so the
     * caller adds it.
     */
    public static ClocksLayout inflate(Context context, ViewGroup parent) {
        return (ClocksLayout) LayoutInflater.from(context).inflate(R.layout.page_clock_layout, parent, false);
    }

    private void refreshAdapter() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Starts a config download only when no config is held and no load is showing; otherwise it
     * does nothing.
     */
    public void onConfigCancelled() {
        if (this.config == null && !this.loading) {
            this.wallpaperLoader.downloadConfig();
            showLoading();
        }
    }

    public void onConfigFailed() {
        this.emptyView.setVisibility(VISIBLE);
        hideLoading();
    }

    /**
     * Shows the empty view only when nothing has loaded yet, so a failure on a later page keeps
     * the grid visible. Clearing pendingLoad lets the next scroll try again.
     */
    public void onThemesFailed() {
        if (this.wallpapers.size() <= 0) {
            this.emptyView.setVisibility(VISIBLE);
        } else {
            this.emptyView.setVisibility(GONE);
        }
        this.pendingLoad = false;
        hideLoading();
    }

    public void onConfigLoaded(ConfigBean bean) {
        applyConfig(bean);
    }

    /**
     * Appends the page and steps page down by one, so the next loadNextPage asks for the page
     * numbered one below.
     */
    public void onThemesLoaded(List<WallpaperThemeBean> list) {
        this.wallpapers.addAll(list);
        this.page--;
        refreshAdapter();
        this.pendingLoad = false;
        this.emptyView.setVisibility(GONE);
        hideLoading();
    }

    public void showLoading() {
        this.loading = true;
        this.loadingView.animate().translationY(0.0f).setDuration(300).start();
    }

    /**
     * The theme loader is created here, so requestCurrentPage and loadNextPage need a config to
     * have been applied first. This first fetch sets neither loading nor pendingLoad.
     */
    public void applyConfig(ConfigBean bean) {
        this.config = bean;
        this.presenter = new ClockThemeLoader(this);
        this.page = bean.getPage();
        this.presenter.downloadTheme(this.page);
    }

    public void hideLoading() {
        this.loading = false;
        this.loadingView.animate().translationY(this.hiddenOffset).setDuration(300).start();
    }

    /**
     * Casts the context to Activity, so this view must be built with an Activity context. Screen
     * size is read once, at construction.
     */
    void initDisplayMetrics() {
        this.displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
    }

    /**
     * Fetches the page currently held in page, without the pendingLoad guard; the empty view's
     * retry calls it.
     */
    public void requestCurrentPage() {
        this.presenter.downloadTheme(this.page);
    }

    /**
     * Ignores calls while a page is pending, and shows the last-page toast instead of fetching
     * once page has reached 0.
     */
    public void loadNextPage() {
        if (this.pendingLoad) {
            return;
        }
        if (this.page <= 0) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.wallpaper_last), Toast.LENGTH_SHORT).show();
            return;
        }
        this.pendingLoad = true;
        showLoading();
        this.presenter.downloadTheme(this.page);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        this.loadingView = (LinearLayout) findViewById(R.id.fl_load);
        this.emptyView = (LinearLayout) findViewById(R.id.tv_nodata);
        this.emptyView.setVisibility(GONE);
        // With no config yet, the tap retries the config; otherwise it retries the current page
        // and shows the loading bar.
        this.emptyView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (ClocksLayout.this.config == null) {
                    ClocksLayout.this.emptyView.setVisibility(GONE);
                    ClocksLayout.this.onConfigCancelled();
                    return;
                }
                ClocksLayout.this.requestCurrentPage();
                ClocksLayout.this.emptyView.setVisibility(GONE);
                ClocksLayout.this.showLoading();
            }
        });
        // The loading bar starts pushed 38 dp down, the same offset hideLoading moves it back to.
        this.hiddenOffset = (float) dpToPx(38.0f);
        this.loadingView.setTranslationY(this.hiddenOffset);
        // Two spans, vertical orientation (1 is StaggeredGridLayoutManager.VERTICAL).
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
        this.recyclerView.addItemDecoration(new SpacingDecoration(dpToPx(3.0f)));
        this.adapter = new WallpaperAdapter();
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrolledDown = false;

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                switch (newState) {
                    case 0:
                        // Scrolling stopped near the end while moving down: fetch the next page
                        int[] visibleArray = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                        // With 20 items, the load starts when any span's last visible position is
                        // 16 or more and the latest scroll moved down.
                        if (ClocksLayout.this.maxValue(visibleArray) >= layoutManager.getItemCount() - 4 && this.scrolledDown) {
                            ClocksLayout.this.loadNextPage();
                        }
                        return;
                    default:
                        return;
                }
            }

            // Records only the direction of the latest scroll step; a step of zero counts as not
            // moving down.
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    this.scrolledDown = true;
                } else {
                    this.scrolledDown = false;
                }
            }
        });
        // Only built here; the config download itself starts through onConfigCancelled.
        this.wallpaperLoader = new ClockConfigLoader(this);
    }

}
