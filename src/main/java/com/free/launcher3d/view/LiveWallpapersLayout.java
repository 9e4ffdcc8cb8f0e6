/*
 * Shows live wallpapers in a two-column staggered grid with cells in a 9:12 ratio. Like the icon
 * page, it has a sliding loading bar and an empty view that retries when tapped, but it pages
 * backwards. Attaching to a window calls onConfigCancelled to download the config. onConfigLoaded
 * passes it to init, which sets page to the config's page number and requests that page. Each
 * onThemesLoaded appends items and lowers page by one. Scrolling near the end calls
 * loadPreviousPage, which stops once page reaches 0, and the requesting flag keeps those requests
 * from overlapping.
 */
package com.free.launcher3d.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.free.launcher3d.download.ConfigListener;
import com.free.launcher3d.download.ThemeListener;
import com.free.launcher3d.download.LiveConfigLoader;
import com.free.launcher3d.download.LiveThemeLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态壁纸
 */
public class LiveWallpapersLayout extends FrameLayout implements ConfigListener, ThemeListener {

    RecyclerView recyclerView;
    LinearLayout loadView, emptyView;
    /**
     * Next page to request. init sets it to the config's page number, and it counts down by one on
     * each successful load.
     */
    int page = 0;
    /**
     * How far below its resting place the loading bar sits while hidden. onFinishInflate sets it
     * to 38dp in pixels.
     */
    float hiddenOffset = 0;
    /**
     * loading is true while the bar is shown. requesting is true from a request until
     * onThemesLoaded or onThemesFailed runs, and init sets it too.
     */
    boolean loading = false, requesting = false;

    DisplayMetrics displayMetrics;

    ConfigBean config;
    LiveConfigLoader dataLoader;
    LiveThemeLoader presenter;
    LiveWallpapersAdapter adapter;

    /**
     * Every item fetched so far, in arrival order. Adapter positions index straight into this
     * list, and nothing here ever clears it.
     */
    List<WallpaperThemeBean> themes = new ArrayList<>();

    public LiveWallpapersLayout(Context context) {
        super(context);
        initMetrics();
    }

    public LiveWallpapersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMetrics();
    }

    public LiveWallpapersLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMetrics();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 3dp at density 1.5
     * gives 4.5 + 0.5 = 5px.
     */
    private int dpToPx(float dp) {
        Resources r = getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns Integer.MIN_VALUE for an empty array. Otherwise it returns the largest entry, so the
     * lowest visible item across both columns decides paging.
     */
    private int maxValue(int[] arr) {
        int max = Integer.MIN_VALUE;
        for (int i : arr) {
            if (i > max) {
                max = i;
            }
        }
        return max;
    }

    /**
     * Gives every item a spacing inset on its left, right and bottom, and a top inset only to the
     * first item. Items after the first in span 0 lose their right inset, so the two columns are
     * one spacing apart. With 3px, the left column gets 3 and 0, and the right column gets 3 and
     * 3.
     */
    class LiveWallpapersSpacingDecoration extends RecyclerView.ItemDecoration {

        private StaggeredGridLayoutManager.LayoutParams gridParams;
        private int spacing;

        public LiveWallpapersSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);

            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            // Add top margin only for the first item to avoid double space between items
            if (position == 0) {
                outRect.top = spacing;
            } else {
                // The cast holds only while the RecyclerView uses the StaggeredGridLayoutManager
                // set up in onFinishInflate.
                gridParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                if (gridParams.getSpanIndex() == 0) {
                    outRect.right = 0;
                }
            }
        }
    }

    /**
     * getItemViewType always returns 2, the only type createHolder inflates R.layout.item for.
     */
    class LiveWallpapersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class LiveWallpaperViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView flag;
            CardView card;
            /**
             * Rewritten on every bind, so the click listener, which is created once per holder,
             * opens whichever item the holder shows now.
             */
            int position = 0;

            public LiveWallpaperViewHolder(View itemView) {
                super(itemView);

                image = (ImageView) itemView.findViewById(R.id.iv_item);
                flag = (TextView) itemView.findViewById(R.id.tv_flag);
                card = (CardView) itemView.findViewById(R.id.cardview);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LiveWallpaperDetailActivity.class);
                        // The item is passed to the detail screen under the key "WallpaperBean".
                        intent.putExtra("WallpaperBean", themes.get(position));
                        getContext().startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((LiveWallpaperViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public LiveWallpaperViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            if (viewType == 2) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.item, parent, false);
            }
            return new LiveWallpaperViewHolder(itemView);
        }

        public void bindHolder(final LiveWallpaperViewHolder holder, int position) {

            if (holder.getItemViewType() == 2) {

                ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
                // Half the screen wide and 12/9 as tall. For example, a 1080px display gives 540
                // wide and 540 * 12 / 9 = 720 high.
                lp.width = displayMetrics.widthPixels / 2;
                lp.height = (int) (lp.width * 12.0f / 9.0f);
                holder.image.setLayoutParams(lp);
                holder.position = position;
                // The flag label is shown for any type other than 0.
                if (themes.get(position).getType() == 0) {
                    holder.flag.setVisibility(View.GONE);
                } else {
                    holder.flag.setVisibility(View.VISIBLE);
                }

                // Unlike the icon page, this load uses the view's own context, so Glide ties the
                // request to that activity.
                Glide.with(getContext())
                        .load(themes.get(position).getUrLs())
                        .asBitmap()
                        .into(new BitmapImageViewTarget(holder.image) {//设置Bitmap加载
                            public void applyPalette(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The superclass call puts the bitmap into the ImageView. Palette
                                // then works out colours in the background, and onGenerated tints
                                // the card.
                                super.onResourceReady(resource, glideAnimation);
                                Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        // This relies on the image's direct parent in
                                        // R.layout.item being a CardView. The card takes the
                                        // vibrant swatch colour, or white when none is found.
                                        CardView cardView = (CardView) holder.image.getParent();
                                        cardView.setCardBackgroundColor(palette.getVibrantColor(Color.parseColor("#ffffff")));
                                    }
                                });
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                applyPalette(resource, glideAnimation);
                            }
                        });
            }
        }
    }

    /**
     * The root of R.layout.page_live_wallpaper_layout must be this class. It is not attached, so the
     * caller adds it.
     */
    public static LiveWallpapersLayout inflate(Context context, ViewGroup parent) {
        // Passing parent with attachToRoot false lets the root get layout params that suit parent.
        return (LiveWallpapersLayout) LayoutInflater.from(context).inflate(R.layout.page_live_wallpaper_layout, parent, false);
    }

    /**
     * Called from every constructor, so the context must be an Activity or the cast fails. It
     * fills displayMetrics with the display size that bindHolder uses for cell sizes.
     */
    void initMetrics() {
        displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    protected void onFinishInflate() {
        // The children only exist once inflation has finished, so the views are found here and not
        // in the constructors.
        super.onFinishInflate();

        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        loadView = (LinearLayout) findViewById(R.id.fl_load);
        emptyView = (LinearLayout) findViewById(R.id.tv_nodata);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a config, a tap starts the config download again. With one, it requests
                // the current page again and shows the loading bar.
                if (config == null) {
                    emptyView.setVisibility(View.GONE);
                    onConfigCancelled();
                } else {
                    reloadCurrentPage();
                    emptyView.setVisibility(View.GONE);
                    showLoading();
                }
            }
        });
        hiddenOffset = dpToPx(38);
        // The loading bar starts pushed down out of place. showLoading animates it up to 0 and
        // hideLoading animates it back down.
        loadView.setTranslationY(hiddenOffset);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LiveWallpapersSpacingDecoration(dpToPx(3)));

        adapter = new LiveWallpapersAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Direction of the most recent scroll step. Any step with dy <= 0 clears it.
            boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int[] lasts = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                    int last = maxValue(lasts);
                    // Paging starts when scrolling stops with the lowest visible item among the
                    // last four, and only if the last step moved down. For example, 12 items and a
                    // last visible position of 8 give 8 >= 12 - 4.
                    if (last >= layoutManager.getItemCount() - 4) {
                        if (scrolledDown) {
                            loadPreviousPage();
                        }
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

        // Created after the views are found, because its callbacks show and hide them.
        dataLoader = new LiveConfigLoader(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the config download when the view is attached. onConfigCancelled skips this if a
        // config is already held.
        onConfigCancelled();
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void reloadCurrentPage() {
        presenter.downloadTheme(page);
    }

    /**
     * A call returns at once while a request is outstanding. Once page is 0 or lower, it only
     * shows a toast. For example, with a config page of 3, init fetches 3, then scrolling fetches
     * 2 and 1, and the next attempt shows the toast.
     */
    public void loadPreviousPage() {
        if (requesting) {
            return;
        }
        if (page <= 0) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.wallpaper_last), Toast.LENGTH_SHORT).show();
        } else {
            showLoading();
            requesting = true;
            presenter.downloadTheme(page);
        }
    }

    @Override
    public void onConfigCancelled() {
        // Does nothing while a config is held or the loading bar is showing, so repeated attaches
        // or taps do not start a second download.
        if (config == null && !loading) {
            dataLoader.downloadConfig();
            showLoading();
        }
    }

    @Override
    public void onConfigFailed() {
        emptyView.setVisibility(View.VISIBLE);
        hideLoading();
    }

    @Override
    public void onThemesFailed() {
        // The empty view appears only if nothing has loaded yet. If a later page fails, the
        // existing grid stays visible.
        if (themes.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        hideLoading();
        requesting = false;
    }

    @Override
    public void onConfigLoaded(ConfigBean bean) {
        init(bean);
    }

    @Override
    public void onThemesLoaded(List<WallpaperThemeBean> themeBean) {
        themes.addAll(themeBean);
        // The page drops only after a success, so a failed page is requested again by the next
        // scroll or tap.
        page--;
        refreshAdapter();
        requesting = false;
        emptyView.setVisibility(View.GONE);

        hideLoading();
    }

    public void showLoading() {
        loading = true;
        loadView.animate().translationY(0).setDuration(300).start();
    }

    public void hideLoading() {
        loading = false;
        loadView.animate().translationY(hiddenOffset).setDuration(300).start();
    }

    /**
     * Requires a non-null config. Paging starts at the config's page number, not at a fixed first
     * page.
     */
    public void init(ConfigBean config) {
        this.config = config;
        presenter = new LiveThemeLoader(this);
        page = config.getPage();
        // Setting requesting here makes loadPreviousPage wait until the first page succeeds or
        // fails.
        requesting = true;
        presenter.downloadTheme(page);
    }
}
