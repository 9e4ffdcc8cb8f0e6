/*
 * Fragment that shows four theme pages in a ViewPager with a TabLayout strip whose tab texts come
 * from the titles array. init builds the titles and the four page views once, sets an adapter that
 * hands out those same views, and links the tab strip to the pager. Each page is treated as a
 * ConfigListener: whenever a page is selected, and once for page 0 at setup, its onConfigCancelled
 * method is called.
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
import com.free.launcher3d.view.ClocksLayout;
import com.free.launcher3d.view.IconsLayout;
import com.free.launcher3d.view.NewThemesLayout;
import com.free.launcher3d.view.ThemesLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 这里是对应 theme pager 的fragment
 */

public class ThemePageFragment extends Fragment {

    private String[] titles;
    private List<View> pages;
    ViewPager viewPager;
    ThemePageAdapter pageAdapter;
    TabLayout tabLayout;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.theme_page_layout, container, false);
        init(rootView);
        return rootView;
    }

    private void init(View view) {
        // Index i here is the title of page i added below, because getPageTitle reads titles by
        // position.
        titles = new String[]{getString(R.string.wallpaper_tab_theme_hot),
                getString(R.string.wallpaper_tab_theme_new),
                getString(R.string.wallpaper_tab_theme_icon),
                getString(R.string.wallpaper_tab_theme_clock)};
        tabLayout = (TabLayout) view.findViewById(R.id.mTabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        pageAdapter = new ThemePageAdapter();
        pages = new ArrayList<>();
        // The pages are built once here. The adapter adds and removes these same instances
        // instead of creating new ones per position.
        pages.add(ThemesLayout.inflate(getContext(), viewPager));
        pages.add(NewThemesLayout.inflate(getContext(), viewPager));
        pages.add(IconsLayout.inflate(getContext(), viewPager));
        pages.add(ClocksLayout.inflate(getContext(), viewPager));
        viewPager.setAdapter(pageAdapter);
        // Called after setAdapter so the tab strip builds one tab per page from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position1, float positionOffset, int positionOffsetPixels) {

            }

            // Casts the selected page to ConfigListener, so every view added to pages must
            // implement it. ViewPager does not report the first page on setup, which is why page 0
            // gets the same call by hand after this listener is set.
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

    public class ThemePageAdapter extends PagerAdapter {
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
            // POSITION_NONE makes every notifyDataSetChanged drop and re-instantiate the shown
            // pages, which here only re-adds existing views.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view and returns that same view as the page key, so
            // isViewFromObject can compare by identity. destroyItem only detaches it, keeping its
            // state for the next time it is shown.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
