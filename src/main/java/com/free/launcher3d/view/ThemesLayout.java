/*
 * Shows a paged, two-column grid of downloadable themes, with an optional ad row at the top, and
 * loads more pages as the user scrolls. Inflation wires the child views and list, then starts a
 * config request. The config callback records the page count and requests page 1, and each page
 * callback appends its beans to the shared themes list and advances nextPage. A scroll that stops
 * after moving down near the end calls loadNextPage, guarded by requesting and lastPage. The
 * loading bar slides in and out while requests run, and the empty view doubles as a retry button.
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
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.R;
import com.free.launcher3d.ThemeDetailActivity;
import com.free.launcher3d.admobi.AdMobieLayout;
import com.free.launcher3d.bean.ConfigBean;
import com.free.launcher3d.bean.WallpaperThemeBean;
import com.free.launcher3d.download.ConfigListener;
import com.free.launcher3d.download.ThemeConfigLoader;
import com.free.launcher3d.download.ThemeListener;
import com.free.launcher3d.download.ThemeLoader;

import java.util.ArrayList;
import java.util.List;

public class ThemesLayout extends FrameLayout implements ConfigListener, ThemeListener {

    /**
     * Beans from every loaded page, appended in page order; the adapter reads this list directly
     * and shifts positions by one when the ad slot exists.
     */
    List<WallpaperThemeBean> themes = new ArrayList<>();

    /**
     * 1-based number of the page to request next; only onThemesLoaded advances it, so a failed
     * page is asked for again under the same number.
     */
    int nextPage = 1;
    /**
     * Page count taken from the config; with 3 pages, loadNextPage stops requesting once nextPage
     * reaches 4.
     */
    int lastPage = 0;
    /**
     * Pixel distance the loading bar is pushed down while hidden, set in onFinishInflate.
     */
    float loadingOffset = 0;
    /**
     * True while the loading bar is shown; onConfigCancelled will not start a config request while
     * it is set.
     */
    boolean loading = false;
    /**
     * True while a page request started by loadNextPage is pending; both page callbacks clear it
     * so a later scroll can request again.
     */
    boolean requesting = false;
    DisplayMetrics metrics;

    RecyclerView recyclerView;
    ThemeAdapter adapter;

    LinearLayout loadingView;
    LinearLayout emptyView;

    ThemeConfigLoader configLoader;
    ThemeLoader pageLoader;

    ConfigBean config;

    public ThemesLayout(Context context) {
        super(context);
        initMetrics();
    }

    public ThemesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMetrics();
    }

    public ThemesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMetrics();
    }

    /**
     * Rounds to the nearest pixel: 38 dp at density 2.625 is 99.75, plus 0.5 truncates to 100.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns Integer.MIN_VALUE for an empty array; the scroll listener passes one entry per span,
     * so two here.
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
     * Inflates without attaching, and the cast needs page_theme_layout's root to be this class;
     * onFinishInflate runs during the inflate call, so the config request has already started when
     * this returns.
     */
    public static ThemesLayout inflate(Context context, ViewGroup container) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        ThemesLayout themesLayout = (ThemesLayout) inflater.inflate(
                R.layout.page_theme_layout, container, false);
        return themesLayout;
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a config request only when no config is held and the loading bar is down;
     * onFinishInflate and the empty-view tap both call it, not just the loader.
     */
    @Override
    public void onConfigCancelled() {
        if( config == null && !loading ) {
            configLoader.loadThemeConfig();
            showLoading();
        }
    }

    /**
     * config stays null here, so a tap on the empty view goes back through onConfigCancelled.
     */
    @Override
    public void onConfigFailed() {
        emptyView.setVisibility(View.VISIBLE);
        hideLoading();
    }

    /**
     * Pages already loaded stay on screen and the empty view shows only when the list is empty;
     * nextPage is unchanged, so a later scroll asks for the same page.
     */
    @Override
    public void onThemesFailed() {
        if(themes.size()<=0) {
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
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
     * notifyDataSetChanged rebinds every row, including the ad row's position.
     */
    @Override
    public void onThemesLoaded(List<WallpaperThemeBean> themeList) {
        themes.addAll(themeList);
        nextPage++;

        notifyAdapter();
        requesting = false;
        emptyView.setVisibility(View.GONE);
        hideLoading();
    }

    /**
     * Slides the bar to its laid-out position over 300 ms; hideLoading moves it back down by
     * loadingOffset.
     */
    public void showLoading() {
        loading = true;
        loadingView.animate().translationY(0).setDuration(300).start();
    }

    /**
     * Each config gets a new ThemeLoader and at once requests nextPage, which is 1 on the first
     * load; lastPage is set here before any loadNextPage check can use it.
     */
    public void bindConfig(ConfigBean configBean) {
        this.config = configBean;
        pageLoader = new ThemeLoader(this);
        lastPage = configBean.getPage();
        pageLoader.loadThemePage(nextPage);
    }

    public void hideLoading() {
        loading = false;
        loadingView.animate().translationY(loadingOffset).setDuration(300).start();
    }

    /**
     * The cast means this view must be built with an Activity context; the screen width read here
     * sizes every thumbnail in bindItem.
     */
    void initMetrics() {
        metrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Asks for the current nextPage again without setting requesting; the empty-view tap uses it
     * once a config exists.
     */
    public void reloadPage() {
        pageLoader.loadThemePage(nextPage);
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
            pageLoader.loadThemePage(nextPage);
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
        loadingView = (LinearLayout) findViewById(R.id.fl_load);
        emptyView = (LinearLayout) findViewById(R.id.tv_nodata);
        emptyView.setVisibility(GONE);

        // Retry: with no config it clears the empty view and restarts config loading; with a
        // config it asks again for the page that failed.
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

        // Two vertical columns of varying height; the ad row is made full width in
        // onViewAttachedToWindow.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        ThemeSpacingDecoration decoration = new ThemeSpacingDecoration(dpToPx(3));
        recyclerView.addItemDecoration(decoration);

        adapter = new ThemeAdapter();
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
                    // Loads when the furthest visible item is within the last four: positions {17,
                    // 18}, 21 items (20 themes plus the ad) gives 18 >= 17, so loadNextPage runs
                    // if the last move was downward.
                    if( lastVisibleItemPosition >= totalItemCount - 4 && scrolledDown ) {
                        loadNextPage();
                    }
                }
            }
        });

        // configLoader must exist before onConfigCancelled, and that call starts the first config
        // request.
        configLoader = new ThemeConfigLoader(this);
        onConfigCancelled();
    }

    /**
     * With the ad slot, adapter position 0 is the ad (type 1) and position n shows themes index n
     * - 1; without it, positions match indexes.
     */
    class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Read once when the adapter is created; the ad slot exists only if
         * Launcher.sShowStatusBar was false at that moment.
         */
        boolean hasAdSlot = !Launcher.sShowStatusBar;

        private boolean isAdPosition(int position) {
            return getItemViewType(position) == 1;
        }

        @Override
        public int getItemCount() {
            if( hasAdSlot ) {
                return themes.size() + 1;
            }else {
                return themes.size();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // Only type 2 rows are bound; the ad row gets nothing here.
            switch (viewHolder.getItemViewType()) {
                case 2:
                    if( viewHolder instanceof ThemeViewHolder ) {
                        ((ThemeViewHolder) viewHolder).bindItem(i);
                    }
                    break;
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Acts only for a GridLayoutManager; with the staggered manager set in onFinishInflate
            // this does nothing, and the ad row's width comes from onViewAttachedToWindow.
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

        /**
         * Returns null for any type other than 1 or 2; getItemViewType produces only those.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            switch (viewType) {
                case 1:
                    AdMobieLayout adMobieLayout = AdMobieLayout.inflate(getContext(), viewGroup);
                    viewHolder = new ThemeAdViewHolder(adMobieLayout);
                    break;
                case 2:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item, viewGroup, false);
                    viewHolder = new ThemeViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
            super.onViewAttachedToWindow(viewHolder);
            // getAdapterPosition can be -1 when the holder has no position; isAdPosition gives
            // false then, since only position 0 can be type 1.
            if( isAdPosition(viewHolder.getAdapterPosition()) ) {
                ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                    sglp.setFullSpan(true);
                }
            }
        }

        /**
         * position holds the themes index from the last bind, so a tap opens the theme now shown
         * even after the holder is recycled.
         */
        class ThemeViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            CardView cardView;
            TextView flagView;
            int position = 0;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView)itemView.findViewById(R.id.iv_item);
                flagView = (TextView) itemView.findViewById(R.id.tv_flag);
                cardView= (CardView)itemView.findViewById(R.id.cardview);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing the bean's version under its package name in LauncherPrefs
                        // clears its Update flag at the next bind; the bean then goes to
                        // ThemeDetailActivity as the WallpaperBean extra.
                        if(themes.get(position).getPkg()!=null){
                            LauncherPrefs.getPrefs(getContext().getApplicationContext())
                                    .edit().putInt(themes.get(position).getPkg(),themes.get(position).getVersion()).commit();
                        }
                        Intent intent = new Intent(getContext(), ThemeDetailActivity.class);
                        intent.putExtra("WallpaperBean", themes.get(position));
                        getContext().startActivity(intent);
                    }
                });
            }

            public void bindItem(int p) {
                // Converts adapter position to a themes index: position 1 becomes index 0; the
                // clamp to 0 only matters for position 0, which is the ad row and not bound here.
                if( hasAdSlot ) {
                    p -= 1;
                    p = Math.max(0, p);
                }

                ViewGroup.LayoutParams layoutParams = imageView. getLayoutParams();
                // Half the screen width at a 3:4 ratio: 1080 px gives width 540 and height 540 *
                // 12 / 9 = 720.
                layoutParams.width = metrics.widthPixels / 2;
                layoutParams.height = (int) (layoutParams.width *12f / 9f);
                imageView. setLayoutParams(layoutParams);

                position = p;
                WallpaperThemeBean themeBean = themes.get(p);
                // A theme never tapped reads 0, so any theme with version 1 or more shows Update
                // until tapped.
                int version= LauncherPrefs.getPrefs(getContext().getApplicationContext()).getInt(themeBean.getPkg(),0);
                 // Update outranks Google Play: version 3 with stored 0 shows Update; after a tap
                 // stores 3, it shows Google Play if a play url exists, else the flag hides.
                 if (themeBean.getVersion() >version){//update
                     flagView.setVisibility(VISIBLE);
                     flagView.setText("Update");
                 }else if(themeBean.getPlayurl() !=null){
                     flagView.setVisibility(VISIBLE);
                     flagView.setText("Google Play");
                 }else {
                    flagView .setVisibility(View.GONE);
                 }
                // Glide is given the application context, so the load follows the application's
                // lifecycle rather than the activity's.
                Glide.with(getContext().getApplicationContext())
                        .load(themes.get(p).getThumbnail())
                        .asBitmap().into(new BitmapImageViewTarget(imageView){
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {//使用BitmapImageViewTarget调用每次glide加载完图片的时候回执行这个回执行这个回调
                        super.onResourceReady(bitmap, anim);
                        // Palette runs asynchronously on the loaded bitmap; the card gets its
                        // vibrant colour, or white when none is found.
                        android.support.v7.graphics.Palette.from(bitmap).generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {

                            @Override
                            public void onGenerated(android.support.v7.graphics.Palette palette) {
                                // The cast requires the image's direct parent in R.layout.item to
                                // be a CardView.
                                CardView cardView = (CardView) imageView.getParent();
                                cardView.setCardBackgroundColor(palette.getVibrantColor(Color.parseColor("#ffffff")));
                            }


                        });
                    }

                });
            }
        }

        class ThemeAdViewHolder extends RecyclerView.ViewHolder {
            public ThemeAdViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Gives every item left, right and bottom gaps, a top gap for the first item, and drops the
     * right gap on the left column.
     */
    class ThemeSpacingDecoration extends RecyclerView.ItemDecoration {
        private StaggeredGridLayoutManager.LayoutParams layoutParams;
        private int spacing;

        public ThemeSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            // With spacing 3 dp at density 2, so 6 px: a left-column item gets left 6, right 0 and
            // a right-column item left 6, right 6, so columns sit 6 px apart with 6 px outer
            // margins.
            if (position == 0) {
                outRect.top = spacing;
            } else {
                layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                // For every item but position 0, the right gap is removed when layoutParams.getSpanIndex()
                // returns 0.
                if( layoutParams.getSpanIndex() == 0 ) {
                    outRect.right = 0;
                }
            }
        }
    }
}
