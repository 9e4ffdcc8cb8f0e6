/*
 * Fragment that shows four wallpaper pages in a ViewPager with a linked TabLayout, reusing the
 * theme page layout for its tab strip and pager. init creates each page view once, and the adapter
 * only attaches and detaches those instances. Every page is cast to ConfigListener; the selected
 * page receives onConfigCancelled, and so does page 0 once at setup.
 */
package com.free.launcher3d.centers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.free.launcher3d.R;
import com.free.launcher3d.download.ConfigListener;
import com.free.launcher3d.view.LiveWallpapersLayout;
import com.free.launcher3d.view.NewWallpapersLayout;
import com.free.launcher3d.view.WallpapersLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 此fragment 显示包含 wallpaper layout的pager
 */
public class WallpaperPageFragment extends Fragment {

    private String[] titles;
    private List<View> pages;
    ViewPager viewPager;
    WallpaperPageAdapter pageAdapter;
    TabLayout tabLayout;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same layout as the theme fragment; only the mTabLayout and mViewPager ids inside it are
        // used.
        rootView = inflater.inflate(R.layout.theme_page_layout, container, false);
        init(rootView);
        return rootView;
    }

    private void init(View view) {
        // Four tabs: hot, new, categories and live. The titles order must match the order pages
        // are added below, because getPageTitle indexes titles by page position.
        titles = new String[]{getString(R.string.wallpaper_tab_theme_hot),
                getString(R.string.wallpaper_tab_theme_new),
                getString(R.string.wallpaper_tab_theme_class),
                getString(R.string.wallpaper_tab_live)};
        tabLayout = (TabLayout) view.findViewById(R.id.mTabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        pageAdapter = new WallpaperPageAdapter();
        pages = new ArrayList<>();
        pages.add(WallpapersLayout.inflate(getContext(), viewPager));
        pages.add(NewWallpapersLayout.inflate(getContext(), viewPager));
        // The category list also implements ConfigListener, which keeps the cast in onPageSelected
        // valid for all the pages.
        pages.add(WallpaperClassLayout.create(getContext(), viewPager));
        pages.add(LiveWallpapersLayout.inflate(getContext(), viewPager));
        // The adapter is set only after all four pages exist, since getCount reads pages.size()
        // when the pager first lays out.
        viewPager.setAdapter(pageAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // onPageSelected fires only when the page changes, not for the initial page, so page 0
        // gets its call by hand after this listener is set.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position1, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((ConfigListener) pages.get(position)).onConfigCancelled();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ((ConfigListener) pages.get(0)).onConfigCancelled();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public class WallpaperPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // init fills pages before setAdapter, so this returns 4; the guard returns 0 only for
            // a null or empty list.
            if (pages != null && pages.size() > 0) {
                return pages.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to rebuild all shown pages on notifyDataSetChanged,
            // which here only re-adds the same views.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view itself as the page key, which is what the identity test in
            // isViewFromObject expects.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; pages keeps it, so its contents survive until it is shown
            // again.
            container.removeView((View) object);
        }
    }
}
