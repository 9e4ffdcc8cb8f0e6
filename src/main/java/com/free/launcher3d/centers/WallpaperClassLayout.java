/*
 * Vertical RecyclerView that lists a fixed set of wallpaper categories, each row showing a
 * localized name over an image loaded from a remote URL. setup, run by every constructor, builds
 * three parallel arrays holding a name, a prefix and an image URL per category, and hands them to
 * the inner adapter. Clicking a row opens WallpaperClassActivity with that row's name and prefix
 * as extras. The ConfigListener callbacks are empty, so a host that calls them leaves the list
 * unchanged.
 */
package com.free.launcher3d.centers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.free.launcher3d.R;
import com.free.launcher3d.WallpaperClassActivity;
import com.free.launcher3d.bean.ConfigBean;
import com.free.launcher3d.download.ConfigListener;

public class WallpaperClassLayout extends RecyclerView implements ConfigListener {
    public WallpaperClassLayout(Context context) {
        super(context);
        setup(context);
    }

    public WallpaperClassLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public WallpaperClassLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    /**
     * Inflates the list from its layout resource, whose root must be this class for the cast to
     * hold. attachToRoot is false, so the caller (here the pager adapter) is the one that adds it
     * to a parent.
     */
    public static WallpaperClassLayout create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        WallpaperClassLayout content = (WallpaperClassLayout)
                inflater.inflate(R.layout.wallpaper_class_layout, parent, false);
        return content;
    }

    /**
     * Runs in every constructor, so the list gets its layout manager, adapter and divider whether
     * it is built in code or inflated from XML.
     */
    void setup(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        // The three arrays are matched by index, with 13 entries each: position 0 pairs the first
        // name with prefix fengjing_ and the first URL. getItemCount uses only this names array,
        // so a new category needs an entry at the same index in all three, or binding that row
        // goes out of bounds.
        String[] classNames = new String[]{
                context.getResources().getString(R.string.wallpaper_class_fengjing),
                context.getResources().getString(R.string.wallpaper_class_zhiwu),
                context.getResources().getString(R.string.wallpaper_class_dongwu),
                context.getResources().getString(R.string.wallpaper_class_renwu),
                context.getResources().getString(R.string.wallpaper_class_yundong),
                context.getResources().getString(R.string.wallpaper_class_meishi),
                context.getResources().getString(R.string.wallpaper_class_menghuan),
                context.getResources().getString(R.string.wallpaper_class_katongdongman),
                context.getResources().getString(R.string.wallpaper_class_yishu),
                context.getResources().getString(R.string.wallpaper_class_meinv),
                context.getResources().getString(R.string.wallpaper_class_kuche),
                context.getResources().getString(R.string.wallpaper_class_keji),
                context.getResources().getString(R.string.wallpaper_class_qita),
        };
        String[] namePrefixes = new String[]{
                "fengjing_",
                "zhiwu_",
                "dongwu_",
                "renwu_",
                "yundong_",
                "meishi_",
                "menghuan_",
                "katongdongman_",
                "yishu_",
                "meinv_",
                "kuche_",
                "keji_",
                "qita_"
        };
        // One image per category, fetched by Glide each time a row is bound.
        String[] urls = new String[]{
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/fengjing.jpg",
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/zhiwu.jpg",
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/dongwu.jpg",
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/renwu.jpg",
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/yundong.jpg",
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/meishi.jpg",
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/menghuan.jpg",
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/katongdongman.jpg",
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/yishu.jpg",
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/meinv.jpg",
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/kuche.jpg",
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/keji.jpg",
                "https://raw.githubusercontent.com/sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/qita.jpg"
        };
        setAdapter(new ClassAdapter(
                context,
                classNames,
                namePrefixes,
                urls));
        DividerItemDecoration decor = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // Replaces the default divider drawable with the app's own before the decoration is added.
        decor.setDrawable(context.getResources().getDrawable(R.drawable.title_bar_divider_drawable));
        addItemDecoration(decor);
    }

    /**
     * Empty, so calls from a pager that casts each page to ConfigListener and calls
     * onConfigCancelled have no effect on this list.
     */
    @Override
    public void onConfigLoaded(ConfigBean config) {

    }

    @Override
    public void onConfigFailed() {

    }

    @Override
    public void onConfigCancelled() {

    }

    /**
     * wallpaper适配器
     */
    public class ClassAdapter extends RecyclerView.Adapter {
        /**
         * The three arrays are indexed by adapter position and must be at least as long as titles.
         */
        private String[] titles;
        private String[] prefixes;
        private String[] imageUrls;
        private Context context;

        public ClassAdapter(Context context, String[] titles, String[] prefixes, String[] imageUrls) {
            this.context = context;
            this.titles = titles;
            this.imageUrls = imageUrls;
            this.prefixes = prefixes;
        }

        @Override
        public int getItemCount() {
            // The row count comes from titles alone; prefixes and imageUrls are read at the same
            // positions.
            return titles.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Delegates to createHolder, which only ever makes a ClassViewHolder, so the cast in
            // onBindViewHolder holds.
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ClassViewHolder) holder, position);
        }

        public ClassViewHolder createHolder(ViewGroup parent, int viewType) {
            // Passing the parent gives the row its layout params; attachToRoot is false because
            // RecyclerView attaches rows itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.wallpaper_class_item, parent, false);
            ClassViewHolder holder = new ClassViewHolder(itemView);
            return holder;
        }

        public void bindHolder(ClassViewHolder holder, int position) {
            holder.bind(titles[position], prefixes[position], imageUrls[position]);
        }

        public class ClassViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private ImageView bgView;

            public ClassViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                bgView = (ImageView) itemView.findViewById(R.id.iv_bg);
            }

            /**
             * Holders are recycled, so each bind resets the text, image, filter and click listener
             * for the new position. The listener captures title and prefix, so a reused row opens
             * the category it currently shows.
             */
            public void bind(final String title, final String prefix, String imageUrl) {
                nameView.setText(title);
                // getContext here is the enclosing list's context, since a ViewHolder has none.
                // Using the application context ties the Glide request to the application
                // lifecycle rather than to an activity.
                Glide.with(getContext().getApplicationContext())
                        .load(imageUrl)
                        .into(bgView);
                // A fixed ARGB colour filter is reapplied over the image on every bind.
                bgView.setColorFilter(Color.parseColor("#30000000"));
                this.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extras are keyed title and prefix, so the first row, for example,
                        // sends its display name and fengjing_.
                        Intent intent = new Intent(getContext(), WallpaperClassActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("prefix", prefix);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }
}
