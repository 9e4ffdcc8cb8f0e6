/*
 * Shows a paged, two-column staggered grid of themes whose data arrives in two stages. After
 * inflation it asks NewThemeConfigLoader for a ConfigBean, which supplies the page count.
 * setupConfig then creates a NewThemeLoader and requests page 1, and each later page is requested
 * when a downward scroll settles near the end of the grid. Both loaders report through the
 * ConfigListener and ThemeListener callbacks, which append to the shared themes list, advance
 * page, and toggle the sliding loading bar and the tap-to-retry empty view. When the ad slot is
 * on, adapter position 0 is an AdMobieLayout, so every theme sits one position later than its list
 * index.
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
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;
import com.free.launcher3d.ThemeDetailActivity;
import com.free.launcher3d.admobi.AdMobieLayout;
import com.free.launcher3d.bean.ConfigBean;
import com.free.launcher3d.bean.WallpaperThemeBean;
import com.free.launcher3d.download.ConfigListener;
import com.free.launcher3d.download.NewThemeConfigLoader;
import com.free.launcher3d.download.NewThemeLoader;
import com.free.launcher3d.download.ThemeListener;

import java.util.ArrayList;
import java.util.List;

public class NewThemesLayout extends FrameLayout
        implements
        ConfigListener, ThemeListener {

    RecyclerView recyclerView;
    LinearLayout loadingView;
    LinearLayout emptyView;

    // config loader
    NewThemeConfigLoader initialLoader;
    // page loader
    NewThemeLoader pageLoader;

    ThemeAdapter adapter;
    DisplayMetrics displayMetrics;
    ConfigBean config;
    /**
     * Every loaded page is appended here in arrival order; the adapter reads it directly, shifted
     * by one when the ad slot is present.
     */
    List<WallpaperThemeBean> themes = new ArrayList<>();

    /**
     * Next page to request. It starts at 1 and only onThemesLoaded advances it, so a failed page
     * is asked for again on retry. maxPage stays 0 until the config arrives; with maxPage 3, pages
     * 1 to 3 load, page becomes 4, and loadNextPage then only shows the last-page toast.
     */
    int page = 1;
    int maxPage = 0;

    /**
     * hiddenOffset is the translationY that pushes the loading bar out of view. loading is true
     * while the bar is shown and stops onConfigCancelled from starting a second config request.
     * busy is set only by loadNextPage and cleared by either page callback, so scrolling cannot
     * start a second page request while one is pending.
     */
    float hiddenOffset = 0;
    boolean loading = false;
    boolean busy = false;

    /**
     * Each constructor reads the display size at once, because bindItem sizes every tile from
     * displayMetrics.widthPixels.
     */
    public NewThemesLayout(Context context) {
        super(context);
        initDisplayMetrics();

    }

    public NewThemesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplayMetrics();
    }

    public NewThemesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDisplayMetrics();
    }

    /**
     * The root of page_new_theme_layout must be this class for the cast to hold; onFinishInflate
     * has already run when this returns, so the grid and first config request are set up.
     */
    public static NewThemesLayout inflate(Context context, ViewGroup parent) {
        NewThemesLayout layout = (NewThemesLayout) LayoutInflater.from(context).inflate(R.layout.page_new_theme_layout, parent, false);
        return layout;
    }

    /**
     * Full rebind, so every visible tile is bound again after each appended page, not only the new
     * ones.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts the config download only when no config is held and the loading bar is not already
     * up. It runs once after inflation and again when the empty view is tapped before any config
     * has arrived.
     */
    @Override
    public void onConfigCancelled() {
        if (config == null && !loading)
        {
            initialLoader.loadNewThemeConfig();
            showLoading();
        }
    }

    /**
     * config stays null, so a tap on the empty view shown here goes back through onConfigCancelled
     * and retries the config.
     */
    @Override
    public void onConfigFailed() {
        emptyView.setVisibility(View.VISIBLE);
        hideLoading();
    }

    @Override
    public void onThemesFailed() {
        // The empty view appears only when nothing has loaded yet; otherwise it is hidden and the
        // earlier pages stay on screen. page is not advanced, so the next attempt asks for the
        // same page.
        if (themes.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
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
        themes.addAll(wallpaperThemeBeans);
        // Moving page forward only after success means the next request asks for the following
        // page.
        page++;
        refreshAdapter();
        busy = false;
        emptyView.setVisibility(View.GONE);
        hideLoading();
    }

    public void showLoading() {
        loading = true;
        // Slides the bar to its laid-out position over 300 ms; hideLoading slides it down by
        // hiddenOffset.
        loadingView.animate().translationY(0).setDuration(300).start();
    }

    public void setupConfig(ConfigBean config) {
        this.config = config;
        // pageLoader exists only from this point, so reloadPage and loadNextPage rely on a config
        // having arrived first.
        pageLoader = new NewThemeLoader(this);
        maxPage = config.getPage();
        pageLoader.downloadTheme(page);
    }

    public void hideLoading() {
        loading = false;
        loadingView.animate().translationY(hiddenOffset).setDuration(300).start();
    }

    void initDisplayMetrics() {
        displayMetrics = new DisplayMetrics();
        // The context must be an Activity or this cast throws ClassCastException.
        Activity activity = (Activity) getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    public void reloadPage() {
        // Asks for the current page again without touching busy or the loading bar; the empty-view
        // click shows the bar itself.
        pageLoader.downloadTheme(page);
    }

    public void loadNextPage() {
        if (busy) {
            return;
        }
        // Past the last page the user gets the wallpaper_last toast instead of a request; busy is
        // set before the request so repeated idle events are ignored until a callback clears it.
        if (page > maxPage) {
            Toast.makeText(getContext(),getContext().getResources().getString(R.string.wallpaper_last), Toast.LENGTH_SHORT).show();
            return;
        }
        busy = true;
        showLoading();
        pageLoader.downloadTheme(page);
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
        // Hidden until a load fails. A tap retries whichever stage failed: the config when none is
        // held, otherwise the current page.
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

        // 38 dp in pixels; at density 2.0 this is 76, so the loading bar starts 76 px below its
        // laid-out spot.
        hiddenOffset = dpToPx(38);
        loadingView.setTranslationY(hiddenOffset);


        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        // Set before the adapter, so onAttachedToRecyclerView sees this staggered manager.
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        recyclerView.addItemDecoration(new ThemeSpacingDecoration(dpToPx(3)));
        adapter = new ThemeAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Holds the direction of the most recent onScrolled delta, so only a scroll that was
            // moving down when it settled can trigger loading.
            boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // One last-visible position per column; the largest is the deepest item shown.
                    // With 20 themes plus the ad slot, itemCount is 21, so settling with item 17
                    // or later visible requests the next page.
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

        // initialLoader must exist before onConfigCancelled, which uses it to begin the first
        // config download.
        initialLoader = new NewThemeConfigLoader(this);
        onConfigCancelled();
    }


    /**
     * Returns Integer.MIN_VALUE for an empty array, which never reaches the near-end threshold.
     */
    private int maxValue(int[]arr){
        int max = Integer.MIN_VALUE;
        for (int i : arr) {
            if (i>max)
                max = i;
        }
        return max;
    }

    /**
     * Scales by screen density and rounds to nearest by adding 0.5 before truncating; at density
     * 2.625, 3 dp gives 7.875 + 0.5 = 8.375, so 8 px.
     */
    private int dpToPx(float dp) {
        float px = dp * getResources().getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    /**
     * Every item gets left, right and bottom spacing, and adapter position 0 also gets top
     * spacing. Other items in the left column lose their right spacing, so the gap between columns
     * is one spacing, from the right column's left, while both outer edges keep one.
     */
    class ThemeSpacingDecoration extends RecyclerView.ItemDecoration {

        private int mSpacing;
        private StaggeredGridLayoutManager.LayoutParams params;

        public ThemeSpacingDecoration(int spacing) {
            mSpacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect,  View view,  RecyclerView parent,  RecyclerView.State state) {
            int childPosition = parent.getChildAdapterPosition(view);
            outRect.left	= mSpacing;
            outRect.right	= mSpacing;
            outRect.bottom	= mSpacing;

            if (childPosition == 0){
                outRect.top = mSpacing;
            }else{
                // The cast relies on the StaggeredGridLayoutManager set in onFinishInflate; span
                // index 0 is the left column.
                params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                if (params.getSpanIndex() == 0) {
                    outRect.right = 0;
                }
            }
        }
    }

    // 显示广告位的适配器
    class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Read once when the adapter is created, as the negation of Launcher.sShowStatusBar; when
         * true, position 0 is the ad tile.
         */
        boolean hasAdSlot = !Launcher.sShowStatusBar;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 builds the ad tile and type 2 a theme tile; getItemViewType returns only
            // these two values.
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 1:
                    AdMobieLayout layout = AdMobieLayout.inflate(getContext(), parent);
                    viewHolder = new AdViewHolder(layout);
                    break;
                case 2:
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item, parent, false);
                    viewHolder = new ThemeViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        // 这里存在广告位，要减去一个位置
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ad tiles are not bound; theme tiles get the raw adapter position and bindItem
            // removes the ad offset.
            if (holder.getItemViewType() == 2 && holder instanceof ThemeViewHolder) {
                ((ThemeViewHolder) holder).bindItem(position);
            }
        }


        @Override
        public int getItemCount() {
            if (hasAdSlot) {
                return themes.size() + 1;
            } else {
                return themes.size();
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Only a GridLayoutManager gets the span lookup; with the staggered manager used here
            // this is skipped and onViewAttachedToWindow makes the ad span both columns instead.
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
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

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            int position = holder.getAdapterPosition();
            // Marking the ad tile full span when attached stretches it across both columns of the
            // staggered grid.
            if (isAdPosition(position)) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) params;
                    layoutParams.setFullSpan(true);
                }
            }
        }

        private boolean isAdPosition(int position) {
            return getItemViewType(position) == 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (hasAdSlot && position == 0) {
                return 1;
            }
            return 2;
        }

        class AdViewHolder extends RecyclerView.ViewHolder {

            public AdViewHolder(View itemView) {
                super(itemView);
            }
        }

        class ThemeViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            CardView cardView;
            TextView flagView;
            /**
             * Tiles are reused, so bindItem rewrites position and the click listener reads the
             * current value rather than the one from creation.
             */
            int position = 0;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.iv_item);
                flagView = (TextView) itemView.findViewById(R.id.tv_flag);
                cardView = (CardView) itemView.findViewById(R.id.cardview);
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing this version under the theme's package marks it as seen, so the
                        // Update flag clears on the next bind. Themes without a package skip the
                        // write but still open ThemeDetailActivity with the bean.
                        if (themes.get(position).getPkg() != null) {
                            LauncherPrefs.getPrefs(getContext().getApplicationContext()).edit().putInt(themes.get(position).getPkg(), themes.get(position).getVersion()).commit();
                        }
                        Intent intent = new Intent(getContext(), ThemeDetailActivity.class);
                        intent.putExtra("WallpaperBean", themes.get(position));
                        getContext().startActivity(intent);
                    }
                });
            }

            public void bindItem(int position) {
                //如果有广告，所以数据位置减1
                if (hasAdSlot){
                    // With the ad slot, adapter position 3 maps to themes index 2; the clamp keeps
                    // the index from going below 0.
                    position--;
                    position = Math.max(0,position);
                }
                ViewGroup.LayoutParams params = icon.getLayoutParams();
                // Half the screen width at a 9:12 width-to-height ratio; on a 1080 px screen the
                // image is 540 by 720 px.
                params.width = displayMetrics.widthPixels / 2;
                params.height = (int) (params.width * 12 / 9.0f);
                icon.setLayoutParams(params);
                this.position = position;

                WallpaperThemeBean bean = themes.get(position);
                // 0 when never opened, so any theme with a version above 0 shows Update until
                // first opened; otherwise a Play URL shows Google Play, else no flag.
                int installedVersion = LauncherPrefs.getPrefs(getContext().getApplicationContext()).getInt(bean.getPkg(), 0);

                if (bean.getVersion() > installedVersion) {
                    flagView.setVisibility(View.VISIBLE);
                    flagView.setText("Update");
                } else if (bean.getPlayurl() != null) {
                    flagView.setVisibility(View.VISIBLE);
                    flagView.setText("Google Play");
                } else {
                    flagView.setVisibility(View.GONE);
                }

                Glide.with(getContext().getApplicationContext())
                        .load(themes.get(position).getThumbnail())
                        .asBitmap()
                        .into(new BitmapImageViewTarget(icon) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation animation) {
                                applyPalette(resource, animation);
                            }

                            public void applyPalette(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The superclass call puts the bitmap in the ImageView first; the
                                // palette is then computed asynchronously and its listener tints
                                // the card.
                                super.onResourceReady(resource, glideAnimation);
                                Palette.from(resource)
                                        .generate(new Palette.PaletteAsyncListener() {
                                            @Override
                                            public void onGenerated(Palette palette) {
                                                // The image's direct parent in R.layout.item must be
                                                // a CardView; it takes the bitmap's vibrant colour,
                                                // or white when none is found.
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
