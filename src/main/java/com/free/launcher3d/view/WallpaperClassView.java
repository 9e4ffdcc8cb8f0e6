/*
 * Shows a paged, two-column grid of wallpapers for one prefix, with an optional ad row at the top,
 * loading more as the user scrolls. The prefix comes from inflate and is replaced by the hosting
 * WallpaperClassActivity's prefix when the view attaches; that attach creates the config loader
 * once and starts the config request. The config callback records the page count and requests page
 * 1 through a prefixed loader, and each page callback appends to the shared wallpapers list and
 * advances nextPage. A scroll that stops after moving down near the end calls loadNextPage,
 * guarded by requesting and lastPage.
 */
package com.free.launcher3d.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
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
import com.free.launcher3d.WallpaperClassActivity;
import com.free.launcher3d.WallpaperDetailActivity;
import com.free.launcher3d.admobi.AdMobieLayout;
import com.free.launcher3d.bean.ConfigBean;
import com.free.launcher3d.bean.WallpaperThemeBean;
import com.free.launcher3d.download.ConfigListener;
import com.free.launcher3d.download.PrefixedConfigLoader;
import com.free.launcher3d.download.PrefixedWallpaperLoader;
import com.free.launcher3d.download.ThemeListener;

import java.util.ArrayList;
import java.util.List;

public class WallpaperClassView extends FrameLayout implements ConfigListener, ThemeListener {

    /**
     * Beans from every loaded page in page order; the adapter reads this list directly and shifts
     * positions by one when the ad slot exists.
     */
    List<WallpaperThemeBean> wallpapers = new ArrayList<>();

    /**
     * 1-based number of the page to request next; only onThemesLoaded advances it, so a failed
     * page is retried under the same number.
     */
    int nextPage = 1;
    /**
     * Page count from the config; with 2 pages, requests stop once nextPage reaches 3.
     */
    int lastPage = 0;
    float loadingOffset = 0;
    /**
     * True while the loading bar is shown; onConfigCancelled starts no config request while it is
     * set.
     */
    boolean loading = false;
    /**
     * True while a page request from loadNextPage is pending; both page callbacks clear it.
     */
    boolean requesting = false;
    DisplayMetrics metrics;

    RecyclerView recyclerView;
    WallpaperAdapter adapter;

    LinearLayout loadingView;
    LinearLayout emptyView;

    PrefixedConfigLoader classLoader;
    PrefixedWallpaperLoader pageLoader;

    ConfigBean config;

    /**
     * Passed to both loaders; onAttachedToWindow may replace the value set by inflate before any
     * loader exists.
     */
    String prefix;

    public WallpaperClassView(Context context) {
        super(context);
        initMetrics();
    }

    public WallpaperClassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMetrics();
    }

    public WallpaperClassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMetrics();
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 2.75 is 8.25, plus 0.5 truncates to 8.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns Integer.MIN_VALUE for an empty array; the scroll listener passes one entry per span.
     */
    private int maxValue(int[] array) {
        int max = Integer.MIN_VALUE;
        for(int a: array) {
            if( a > max ) {
                max = a;
            }
        }
        return max;
    }

    /**
     * The cast needs page_wallpaper_class_layout's root to be this class; unlike inflation alone,
     * no request starts here, because the loaders wait for onAttachedToWindow.
     */
    public static WallpaperClassView inflate(Context context, ViewGroup container, String prefix) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        WallpaperClassView themesLayout = (WallpaperClassView) inflater.inflate(
                R.layout.page_wallpaper_class_layout, container, false);
        themesLayout.setPrefix(prefix);
        return themesLayout;
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Starts a config request only when no config is held and the loading bar is down; used by
     * onAttachedToWindow and the empty-view tap.
     */
    @Override
    public void onConfigCancelled() {
        if( config == null && !loading ) {
            classLoader.loadPrefixedConfig();
            showLoading();
        }
    }

    @Override
    public void onConfigFailed() {
        emptyView.setVisibility(View.VISIBLE);
        hideLoading();
    }

    /**
     * Already loaded wallpapers stay and the empty view shows only when the list is empty;
     * nextPage is unchanged, so the same page is asked for again later.
     */
    @Override
    public void onThemesFailed() {
        if(wallpapers.size()<=0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        requesting = false;
        hideLoading();
    }

    @Override
    public void onConfigLoaded(ConfigBean configBean) {
        bindConfig(configBean);
    }

    /**
     * Appending before bumping nextPage keeps the page number in step with the list;
     * notifyDataSetChanged rebinds every row.
     */
    @Override
    public void onThemesLoaded(List<WallpaperThemeBean> wallpaperBeanList) {
        wallpapers.addAll(wallpaperBeanList);
        nextPage++;

        notifyAdapter();
        requesting = false;
        hideLoading();
        emptyView.setVisibility(View.GONE);
        hideLoading();
    }

    public void showLoading() {
        loading = true;
        loadingView.animate().translationY(0).setDuration(300).start();
    }

    /**
     * Each config gets a new loader built with the current prefix and at once requests nextPage, 1
     * on the first load; lastPage is set before any loadNextPage check.
     */
    public void bindConfig(ConfigBean configBean) {
        this.config = configBean;
        pageLoader = new PrefixedWallpaperLoader(this, prefix);
        lastPage = configBean.getPage();
        pageLoader.loadPrefixedWallpaperPage(nextPage);
    }

    public void hideLoading() {
        loading = false;
        loadingView.animate().translationY(loadingOffset).setDuration(300).start();
    }

    /**
     * The cast means this view must be built with an Activity context; the width read here sizes
     * every thumbnail.
     */
    void initMetrics() {
        metrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    public void reloadPage() {
        pageLoader.loadPrefixedWallpaperPage(nextPage);
    }

    /**
     * Ignored while a request is pending; past the last page it only shows the wallpaper_last
     * toast.
     */
    public void loadNextPage() {
        if( requesting ) return;

        if( nextPage > lastPage ) {
            String last = getContext().getResources().getString(R.string.wallpaper_last);
            Toast.makeText(getContext(),last, Toast.LENGTH_SHORT).show();
        }else {
            requesting = true;
            showLoading();
            pageLoader.loadPrefixedWallpaperPage(nextPage);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The activity's prefix wins over the one passed to inflate; the null check means the
        // loader is built, and the config requested, only on the first attach.
        if( getContext() != null && getContext() instanceof WallpaperClassActivity ) {
            prefix = ((WallpaperClassActivity)getContext()).prefix;
            if( classLoader == null ) {
                classLoader = new PrefixedConfigLoader(this, prefix);
                onConfigCancelled();
            }
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        loadingView = (LinearLayout) findViewById(R.id.fl_load);
        emptyView = (LinearLayout) findViewById(R.id.tv_nodata);
        emptyView.setVisibility(GONE);

        // Retry: with no config it restarts config loading; with a config it asks again for the
        // page that failed.
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( config == null ) {
                    emptyView.setVisibility(GONE);
                    onConfigCancelled();
                }else {
                    reloadPage();
                    emptyView.setVisibility(GONE);
                    showLoading();
                }
            }
        });

        // The hidden loading bar sits 38 dp below its laid-out position until showLoading animates
        // it to zero.
        loadingOffset = dpToPx(38);
        loadingView.setTranslationY(loadingOffset);

        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        WallpaperSpacingDecoration decoration = new WallpaperSpacingDecoration(dpToPx(3));
        recyclerView.addItemDecoration(decoration);

        adapter = new WallpaperAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrolledDown = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the direction of the last onScrolled before the list stops counts; zero or
                // upward movement blocks the load.
                if( dy > 0 ) {
                    scrolledDown = true;
                }else {
                    scrolledDown = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if( newState == RecyclerView.SCROLL_STATE_IDLE ) {
                    int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);

                    int lastVisibleItemPosition = maxValue(lastVisibleItemPositions);
                    int totalItemCount = layoutManager.getItemCount();
                    // Within the last four items: positions {9, 10}, 13 items (12 wallpapers plus
                    // the ad) gives 10 >= 9, so a downward scroll loads the next page.
                    if( lastVisibleItemPosition >= totalItemCount - 4 && scrolledDown ) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    /**
     * With the ad slot, position 0 is the ad (type 1) and position n shows wallpapers index n - 1;
     * without it, positions match indexes.
     */
    class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Read once at adapter creation; the ad slot exists only if Launcher.sShowStatusBar was
         * false then.
         */
        boolean hasAdSlot = !Launcher.sShowStatusBar;

        private boolean isAdPosition(int position) {
            return getItemViewType(position) == 1;
        }

        @Override
        public int getItemCount() {
            if( hasAdSlot ) {
                return wallpapers.size() + 1;
            }else {
                return wallpapers.size();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            switch (viewHolder.getItemViewType()) {
                case 2:
                    if( viewHolder instanceof WallpaperViewHolder ) {
                        ((WallpaperViewHolder) viewHolder).bindItem(i);
                    }
                    break;
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Acts only for a GridLayoutManager; under the staggered manager used here,
            // onViewAttachedToWindow gives the ad row full width instead.
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        return isAdPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            if( hasAdSlot && position == 0 ) {
                return 1;
            }else {
                return 2;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            switch (viewType) {
                case 1:
                    AdMobieLayout adMobieLayout = AdMobieLayout.inflate(getContext(), viewGroup);
                    viewHolder = new WallpaperAdViewHolder(adMobieLayout);
                    break;
                case 2:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item, viewGroup, false);
                    viewHolder = new WallpaperViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
            super.onViewAttachedToWindow(viewHolder);
            // A holder with no position reports -1, which isAdPosition treats as not an ad.
            if( isAdPosition(viewHolder.getAdapterPosition()) ) {
                ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                    sglp.setFullSpan(true);
                }
            }
        }

        class WallpaperViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            CardView cardView;
            TextView flagView;
            /**
             * Themes index from the last bind, read on tap so a recycled holder opens the
             * wallpaper now shown.
             */
            int position = 0;

            public WallpaperViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView)itemView.findViewById(R.id.iv_item);
                cardView= (CardView)itemView.findViewById(R.id.cardview);
                flagView = (TextView)itemView.findViewById(R.id.tv_flag);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the bean to WallpaperDetailActivity as the WallpaperBean extra.
                        Intent intent = new Intent(getContext(), WallpaperDetailActivity.class);
                        intent.putExtra("WallpaperBean", wallpapers.get(position));
                        getContext().startActivity(intent);
                    }
                });
            }

            public void bindItem(int p) {
                // Adapter position 1 becomes index 0; the clamp only matters for position 0, which
                // is the ad row.
                if( hasAdSlot ) {
                    p -= 1;
                    p = Math.max(0, p);
                }

                ViewGroup.LayoutParams layoutParams = imageView. getLayoutParams();
                // Half the screen width at 3:4: 720 px gives width 360 and height 360 * 12 / 9 =
                // 480.
                layoutParams.width = metrics.widthPixels / 2;
                layoutParams.height = (int) (layoutParams.width *12f / 9f);
                imageView. setLayoutParams(layoutParams);

                position = p;
                // The flag shows for every type other than 0.
                if (wallpapers.get(p).getType() == 0) {
                    flagView .setVisibility(View.GONE);
                } else {
                    flagView.setVisibility(View.VISIBLE);
                }
                Glide.with(getContext().getApplicationContext())
                        .load(wallpapers.get(p).getUrLs())
                        .asBitmap().into(new BitmapImageViewTarget(imageView){
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {//使用BitmapImageViewTarget调用每次glide加载完图片的时候回执行这个回执行这个回调
                        super.onResourceReady(bitmap, anim);
                        // The card takes the bitmap's vibrant colour, or white when Palette finds
                        // none; the cast below needs the image's direct parent to be a CardView.
                        android.support.v7.graphics.Palette.from(bitmap).generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {

                            @Override
                            public void onGenerated(android.support.v7.graphics.Palette palette) {
                                CardView cardView = (CardView) imageView.getParent();
                                cardView.setCardBackgroundColor(palette.getVibrantColor(Color.parseColor("#ffffff")));
                            }


                        });
                    }

                });
            }
        }

        class WallpaperAdViewHolder extends RecyclerView.ViewHolder {
            public WallpaperAdViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    class WallpaperSpacingDecoration extends RecyclerView.ItemDecoration {
        private StaggeredGridLayoutManager.LayoutParams layoutParams;
        private int spacing;

        public WallpaperSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            // Position 0 gets a top gap; later items in span 0, the left column, lose their right
            // gap, so with 6 px spacing the columns sit 6 px apart with 6 px outer margins.
            if (position == 0) {
                outRect.top = spacing;
            } else {
                layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                if( layoutParams.getSpanIndex() == 0 ) {
                    outRect.right = 0;
                }
            }
        }
    }
}
