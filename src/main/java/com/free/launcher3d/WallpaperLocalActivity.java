/*
 * Shows the local wallpapers in a three-column grid under a toolbar whose back arrow finishes the
 * activity. onCreate builds the views in code, reads every WallpaperThemeBean row once on the main
 * thread into wallpapers, and LocalAdapter draws from that list; a row is kept only if it is type
 * 0 or 1 and its file still exists. A tap hands the row to the detail screen matching its type.
 */
package com.free.launcher3d;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.free.launcher3d.bean.WallpaperThemeBean;
import com.free.launcher3d.utils.DbHelper;

import org.xutils.ex.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local wallpapers: the wallpaper (type 0) and live wallpaper (type 1) rows of the database
 * whose file is still on disk, that is those downloaded or set from the store and those added from
 * outside it (isExternal). A tap opens the row in its detail screen, which finds the file locally.
 */
public class WallpaperLocalActivity extends AppCompatActivity {

    List<WallpaperThemeBean> wallpapers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = new RecyclerView(this);
        // Height 0 with weight 1 lets the grid take all the height the toolbar leaves.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            // findAll may return null, which is checked below; a DbException leaves the grid
            // empty.
            List<WallpaperThemeBean> all = DbHelper.AppDatabase.selector(WallpaperThemeBean.class).findAll();
            if (all != null) {
                for (WallpaperThemeBean bean : all) {
                    // A row with no file, or whose file has since been deleted, is left out, so
                    // every shown item had its file on disk at load time.
                    if ((bean.getType() == 0 || bean.getType() == 1)
                            && bean.getFile() != null && new File(bean.getFile()).exists()) {
                        wallpapers.add(bean);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Three columns, matching the one-third width set in bind.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new LocalAdapter());
    }

    class LocalAdapter extends RecyclerView.Adapter<LocalAdapter.LocalViewHolder> {

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // R.layout.item must hold an ImageView with id iv_item.
            return new LocalViewHolder(LayoutInflater.from(WallpaperLocalActivity.this).inflate(R.layout.item, parent, false));
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            holder.bind(wallpapers.get(position));
        }

        class LocalViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            WallpaperThemeBean bean;

            LocalViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.iv_item);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the bean of the latest bind, since holders are reused across
                        // positions; type 1 opens the live wallpaper detail, anything else the
                        // still wallpaper one.
                        Class<?> detail = bean.getType() == 1 ? LiveWallpaperDetailActivity.class : WallpaperDetailActivity.class;
                        Intent intent = new Intent(WallpaperLocalActivity.this, detail);
                        intent.putExtra("WallpaperBean", bean);
                        startActivity(intent);
                    }
                });
            }

            void bind(WallpaperThemeBean bean) {
                this.bean = bean;
                // A third of the screen width at the store grids' 9:12 ratio.
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                // On a 1080 pixel wide screen this gives 360 by 480.
                lp.width = getResources().getDisplayMetrics().widthPixels / 3;
                lp.height = (int) (lp.width * 12f / 9f);
                image.setLayoutParams(lp);
                // A live wallpaper's file is the video, so its preview image (urLs) is shown.
                if (bean.getType() == 1) {
                    Glide.with(getApplicationContext()).load(bean.getUrLs()).centerCrop().crossFade().into(image);
                } else {
                    // A still wallpaper is loaded from its file, which the filter in onCreate
                    // found present.
                    Glide.with(getApplicationContext()).load(new File(bean.getFile())).centerCrop().crossFade().into(image);
                }
            }
        }
    }
}
