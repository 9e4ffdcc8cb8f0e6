/*
 * Slides a bottom panel in and out, fills it with shortcut tiles loaded from the database in a
 * three-column grid, and turns user drags on a seek bar into screen brightness changes. All child
 * views are looked up in onFinishInflate, which also loads the shortcuts and either requests an ad
 * or hides the ad view. show and hide animate only the inner panel, and hide also removes this
 * whole view from its parent when the animation ends, so the caller must attach it again before
 * the next show. The touching flag, set by the seek bar's touch listener, is read by its progress
 * listener so that only user drags write brightness.
 */
package com.free.launcher3d.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;
import com.free.launcher3d.admobi.AdRequestFactory;
import com.free.launcher3d.bean.Shortcuticon;
import com.free.launcher3d.utils.DbHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BottomPanelLayout extends FrameLayout {

    /**
     * Orders shortcut icons by ascending location, so locations 2 and 5 give -3 and 2 sorts first.
     * Being a raw Comparator, compare casts both arguments to Shortcuticon.
     */
    public static class LocationComparator implements Comparator {
        public int compareLocation(Shortcuticon bean, Shortcuticon bean2) {
            return bean.location - bean2.location;
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareLocation((Shortcuticon) obj, (Shortcuticon) obj2);
        }
    }

    /**
     * Shared comparator with no state, used by loadShortcuts to sort before renumbering.
     */
    public static LocationComparator sortComparator = new LocationComparator();
    private AdView adView;
    ShortcutIconAdapter adapter;
    SeekBar brightnessSeekBar;
    LinearLayout panel;
    RecyclerView recyclerView;
    List<Shortcuticon> shortcuts = new ArrayList<>();
    /**
     * True from a touch-down or move on the brightness bar until ACTION_UP or ACTION_CANCEL. It
     * starts false, so a progress change made in code is not treated as a drag.
     */
    boolean touching = false;

    /**
     * Inflates the panel layout without attaching it to mParent, so the caller adds it. The cast
     * needs the layout's root to be this class, and onFinishInflate has already run when this
     * returns.
     */
    public static BottomPanelLayout inflate(Context mContext, ViewGroup mParent) {
        return (BottomPanelLayout) LayoutInflater.from(mContext).inflate(R.layout.bottom_panel_layout, mParent, false);
    }

    /**
     * Rebuilds shortcuts and then creates a new adapter for the grid. If saveOrUpdate throws
     * partway, the list has already been cleared and the adapter lines are never reached, so
     * adapter stays null and show skips its refresh.
     */
    private void loadShortcuts() throws DbException {
        shortcuts.clear();
        DbManager db = DbHelper.AppDatabase;
        List<Shortcuticon> temp = ShorcutIconUtils.getInstance(getContext().getApplicationContext()).loadShortcuts(getContext().getApplicationContext());
        if (temp != null) {
            // Sort by stored location, then renumber and persist the order
            Collections.sort(temp, sortComparator);
            // Renumbering closes gaps: stored locations 3, 7 and 9 become 0, 1 and 2, and each
            // bean is written back with its new value.
            for (int i = 0; i < temp.size(); i++) {
                Shortcuticon bean = temp.get(i);
                bean.location = i;
                db.saveOrUpdate(bean);
            }
            shortcuts.addAll(temp);
        }
        this.adapter = new ShortcutIconAdapter(R.layout.item_gridview, shortcuts, true);
        // Three columns. setHasFixedSize tells the RecyclerView that adapter changes don't change
        // its own size.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getContext().getApplicationContext(), 3));
        this.recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext().getApplicationContext()));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.adapter);
    }

    public void resumeAd() {
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Fades the panel in while sliding it up from one panel height below its place over 300 ms,
     * then runs endAction if it is not null.
     */
    public void show(final Runnable endAction) {
        // The panel is inflated once and reused, so the toggle tiles are bound again to show the
        // states the last tool changed.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        this.panel.clearAnimation();
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // Type 1 is Animation.RELATIVE_TO_SELF, so Y going from 1.0f to 0.0f moves from one panel
        // height down back to the panel's resting place.
        Animation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        this.panel.startAnimation(animationSet);
    }

    public void pauseAd() {
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    public BottomPanelLayout(@NonNull Context context) {
        super(context);
    }

    public BottomPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The reverse of show: alpha goes from 1 to 0 and Y goes from 0 to one panel height down. At
     * the end this view detaches itself before endAction runs, so endAction sees it already
     * removed.
     */
    public void hide(final Runnable endAction) {
        this.panel.clearAnimation();
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        Animation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.0f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (BottomPanelLayout.this.getParent() != null) {
                    ((ViewGroup) BottomPanelLayout.this.getParent()).removeView(BottomPanelLayout.this);
                }
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        this.panel.startAnimation(animationSet);
    }

    public void destroyAd() {
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    /**
     * Views are found before the listeners and loadShortcuts use them. setProgress runs while
     * touching is still false, so the bar shows the current brightness without writing it back. A
     * DbException from loadShortcuts is only printed, which leaves the grid without an adapter.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.adView = (AdView) findViewById(R.id.adView);
        this.panel = (LinearLayout) findViewById(R.id.panel);
        this.recyclerView = (RecyclerView) findViewById(R.id.recy);
        this.brightnessSeekBar = (SeekBar) findViewById(R.id.seekbar_screen_light);
        this.brightnessSeekBar.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Any other action, such as down or move, counts as dragging. Returning false lets
                // the SeekBar still handle the event itself.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    BottomPanelLayout.this.touching = false;
                } else {
                    BottomPanelLayout.this.touching = true;
                }
                return false;
            }
        });
        this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only react while the user is dragging the bar
                if (BottomPanelLayout.this.touching) {
                    ShorcutIconUtils.setScreenBrightness(BottomPanelLayout.this.getContext().getApplicationContext(), progress);
                    // When auto brightness was on, a manual drag turns it off and the grid is
                    // rebound 2000 ms later, so its tiles are drawn again after the setting
                    // changes.
                    if (ShorcutIconUtils.isAutoBrightnessOn(BottomPanelLayout.this.getContext().getApplicationContext())) {
                        ShorcutIconUtils.disableAutoBrightness(BottomPanelLayout.this.getContext().getApplicationContext());
                        BottomPanelLayout.this.recyclerView.postDelayed(new Runnable() {
                            public void run() {
                                BottomPanelLayout.this.recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }, 2000);
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.brightnessSeekBar.setProgress(ShorcutIconUtils.getScreenBrightness(getContext().getApplicationContext()));
        try {
            loadShortcuts();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // An ad is requested only when Launcher.sShowStatusBar is false. Otherwise the ad view, if
        // present, is set to GONE.
        if (!Launcher.sShowStatusBar) {
            loadAd();
        } else if (this.adView != null) {
            this.adView.setVisibility(GONE);
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Sends one ad request and, each time an opened ad is closed, requests a new one; the other
     * callbacks do nothing. It calls adView directly, so the layout must contain the adView id
     * whenever this runs.
     */
    private void loadAd() {
        final AdRequest adRequest = AdRequestFactory.createAdRequest();
        this.adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                adView.loadAd(AdRequestFactory.createAdRequest());
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Touches that reach this view, meaning the child views did not consume them, close the panel
     * through the launcher. Returning true consumes every event, so none passes to views beneath.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (Launcher.getInstance().isBottomPanelShown()) {
            Launcher.getInstance().showBottomPanel(false);
        }
        return true;
    }

}
