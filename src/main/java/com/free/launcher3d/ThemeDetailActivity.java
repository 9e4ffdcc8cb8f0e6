/*
 * Shows one theme from the WallpaperThemeBean serialized into the launching intent: five
 * Glide-loaded previews in a horizontal scroller that drives a page indicator, a title line, and
 * buttons to share, download and apply. Applying either opens a store listing when the bean names
 * a package, or makes sure a local file whose MD5 matches the bean exists and then saves and
 * broadcasts the theme setting. A file counts if it is at the URL-hashed path or recorded in the
 * database; otherwise it is downloaded, and the download callback applies it. Unless the
 * status-bar flag is set, the first visit shows an upgrade dialog and later visits load banner,
 * rewarded-video and, as fallback, interstitial ads.
 */
package com.free.launcher3d;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.free.launcher.wallpaperstore.mxdownload.DownloadInfo;
import com.free.launcher.wallpaperstore.mxdownload.DownloadManager;
import com.free.launcher.wallpaperstore.mxdownload.RequestCallBack;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import com.free.launcher3d.bean.WallpaperThemeBean;
import com.free.launcher3d.admobi.AdRequestFactory;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.view.ShorcutIconUtils;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.utils.Md5Utils;
import com.free.launcher3d.view.ObservableScrollView;
import com.free.launcher3d.view.ProgressDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import de.markusressel.android.library.pageindicatorview.PageIndicatorView;

import java.io.File;

/**
 * Every handler reads wallpaperBean, which onCreate sets from the intent before any listener is
 * attached.
 */
public class ThemeDetailActivity extends AppCompatActivity {

    /**
     * Banner found in onCreate; onPause, onResume and onDestroy forward to it only when it is
     * non-null.
     */
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Created only inside loadAds, so it stays null on the first-visit path; every use checks for
     * null first.
     */
    RewardedVideoAd rewardedVideoAd;

    /**
     * Starts the banner and the rewarded video; action runs when the rewarded video loads, or, if
     * it fails, is passed to showInterstitialAd, which runs it when the interstitial loads.
     */
    private void loadAds(final Runnable action) {
        adView.loadAd(AdRequestFactory.createAdRequest());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads the banner after it closes so another ad is ready.
                adView.loadAd(AdRequestFactory.createAdRequest());
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
        //RewardedVideoAD
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // One listener on the shared instance, set again each time loadAds runs.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Requests another video after close; its later load fires onRewardedVideoAdLoaded
                // again, which the adShown check in the action absorbs.
                loadRewardedVideo();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // Hands the same action to the interstitial path, so whichever ad loads first is
                // shown by that action.
                showInterstitialAd(action);
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        // Requested only after the listener is attached, so the loaded or failed callback reaches
        // it.
        loadRewardedVideo();
    }

    private void openAppInMarket(String packageName) {
        try {
            if (LauncherModel.isPackageInstalled(getApplicationContext(), packageName)) {
                ShorcutIconUtils.launchApp(getApplicationContext(), packageName);
            } else {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                if (marketIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(marketIntent);
                } else {
                    marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                    if (marketIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(marketIntent);
                    } else {
                        Toast.makeText(Launcher.getInstance(), "You have not installed the app market!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Store lookup for one fixed package, used by the positive button of the first-visit dialog.
     */
    private void openThemeInMarket() {
        try {
            String packageName = "com.phone.launcher.android_live_HD_wallpaper_efficiency_customize_apsu_pro";
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + packageName));
            if (marketIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(marketIntent);
            } else {
                marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                if (marketIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(marketIntent);
                } else {
                    Toast.makeText(this, "You have not installed the app market!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the default-theme flag, saves a "clearAll" theme setting with the bean's MD5 and file
     * path, broadcasts "reboot" through ThemeManager, then closes. commit writes the flag
     * synchronously before the broadcast. Expects getFile to be set, which every caller ensures
     * through ensureThemeFile or the download callback.
     */
    private void applyTheme() {
        LauncherPrefs.getPrefs(getApplicationContext()).edit().putBoolean("launcher_theme_default", false).commit();
        ThemeManager.saveThemeSetting(getApplicationContext(), "clearAll", wallpaperBean.getMd5(), wallpaperBean.getFile());
        ThemeManager.broadcastThemeArgs(getApplicationContext(), "reboot");
        Toast.makeText(getApplicationContext(), getString(R.string.launcher_apply_theme_success), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Needs rewardedVideoAd from loadAds; called once there and again after each close.
     */
    private void loadRewardedVideo() {
        rewardedVideoAd.loadAd("YOUR_REWARDED_VIDEO_AD_UNIT_ID", AdRequestFactory.createAdRequest());
    }

    /**
     * Returns true only when a verified file already exists, checked in order: the file named by
     * the MD5 of the origin URL under the app root, then any database row with the same md5.
     * Otherwise it starts a download and returns false, and onFileSuccess applies the theme if the
     * downloaded content matches.
     */
    private boolean ensureThemeFile() {
        String fileName = Md5Utils.md5String(wallpaperBean.getUrLOrigin());
        String path = AppDirs.getAppRootDir();
        // The root directory string is joined directly to the hashed name, with no separator
        // added.
        File file = new File(path + fileName);
        // Only content whose MD5 equals the bean's md5 counts; a partial or different file falls
        // through to the next check.
        if (file.exists() && Md5Utils.md5File(file).equals(wallpaperBean.getMd5())) {
            wallpaperBean.setFile(file.getAbsolutePath());
            try {
                // Stores the resolved path on the bean's row, so the md5 lookup below can find it
                // on a later call.
                DbHelper.AppDatabase.saveOrUpdate(wallpaperBean);
            } catch (DbException e) {
                e.printStackTrace();
            }
            return true;
        }

        try {
            // Finds a copy saved under another path, for example from a different origin URL with
            // the same content.
            WallpaperThemeBean exist = DbHelper.AppDatabase.selector(WallpaperThemeBean.class).where("md5", "=", wallpaperBean.getMd5()).findFirst();
            if (exist != null) {
                file = new File(exist.getFile());
                if (file.exists() && Md5Utils.md5File(file).equals(wallpaperBean.getMd5())) {
                    wallpaperBean.setFile(file.getAbsolutePath());
                    try {
                        DbHelper.AppDatabase.saveOrUpdate(wallpaperBean);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }


        //start download
        progressDialog.show();
        try {
            // Writes to the same path the first check reads, so after a completed download the
            // next call returns true without downloading.
            DownloadManager.getInstance().startDownload(wallpaperBean.getUrLOrigin(), fileName, path + fileName, false, false, new RequestCallBack() {

                public void onFileSuccess(File file) {
                    super.onSuccess(file);
                    progressDialog.dismiss();
                    // The path is recorded before verification; the theme is applied only when the
                    // MD5 then matches.
                    try {
                        wallpaperBean.setFile(file.getAbsolutePath());
                        DbHelper.AppDatabase.saveOrUpdate(wallpaperBean);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (file.exists() && Md5Utils.md5File(file).equals(wallpaperBean.getMd5())) {
                        applyTheme();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    super.onCancelled(cex);
                    progressDialog.dismiss();
                    // Removes this URL's DownloadManager entry, on cancel as on error.
                    cancelDownload(wallpaperBean.getUrLOrigin());
                }

                @Override
                public void onError(Throwable error, boolean isOnCallback) {
                    super.onError(error, isOnCallback);
                    progressDialog.dismiss();
                    cancelDownload(wallpaperBean.getUrLOrigin());
                }

                @Override
                public void onLoading(long total, long current) {
                    super.onLoading(total, current);
                    if (total > 0) {
                        // Multiplying before dividing keeps integer precision: total 2,000,000 and
                        // current 500,000 give 50. The total > 0 guard skips updates while the
                        // size is unknown.
                        long percent = current * 100 / total;
                        progressDialog.setProgressText(percent + "%");
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    // Casts the result to File and routes it to onFileSuccess.
                    onFileSuccess((File) o);
                }
            });
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Reached when the download started or failed to start; callers must not apply yet.
        return false;
    }


    /**
     * Set when an ad is shown so later load callbacks, which fire again after each reload, do not
     * show a second one.
     */
    boolean adShown = false;

    /**
     * Creates a fresh interstitial on each call, replacing the field, and runs action once it
     * loads; the action decides whether to show it.
     */
    public void showInterstitialAd(final Runnable action) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Create ad request.
        interstitialAd.loadAd(AdRequestFactory.createAdRequest());
        // Create ad listener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                interstitialAd.loadAd(AdRequestFactory.createAdRequest());
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                // Also fires after the reload in onAdClosed, which the adShown check inside the
                // action absorbs.
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Looks the entry up by URL and does nothing when DownloadManager has none.
     */
    void cancelDownload(String uri) {
        DownloadInfo downloadInfo = DownloadManager.getInstance().findDownloadInfo(uri);
        if (downloadInfo != null) {
            try {
                DownloadManager.getInstance().removeDownload(downloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The pref defaults to true, so the first visit shows the upgrade dialog and stores false;
     * later visits call loadAds and show whichever ad loads first.
     */
    public void showAdOrUpdatePrompt() {
        boolean isFirst = LauncherPrefs.getPrefs(getApplicationContext()).getBoolean("themeDetailIsFirst", true);
        if (!isFirst) {
            loadAds(new Runnable() {
                @Override
                public void run() {
                    if (adShown) return;
                    // The rewarded video is preferred; the interstitial exists only after the
                    // rewarded video failed and the fallback ran.
                    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                        rewardedVideoAd.show();
                        adShown = true;
                    } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        adShown = true;
                    }
                }
            });
        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            openThemeInMarket();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                rewardedVideoAd.show();
                                adShown = true;
                            } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                adShown = true;
                            }
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.launcher_theme_update_pro_title));
            builder.setMessage(getString(R.string.launcher_theme_update_pro_des));
            builder.setPositiveButton(R.string.launcher_theme_update_ok, dialogClickListener);
            builder.setNegativeButton(R.string.launcher_theme_update_cancel, dialogClickListener);
            AlertDialog alert = builder.create();
            alert.show();
            // Written right after showing, so the next visit takes the ad path whichever button is
            // pressed.
            LauncherPrefs.getPrefs(getApplicationContext()).edit().putBoolean("themeDetailIsFirst", false).commit();
        }
    }

    Toolbar toolbar;
    WallpaperThemeBean wallpaperBean;
    ImageView shareButton, downloadButton;
    Button setThemeButton;
    File shareFile = null;
    ProgressDialog progressDialog;
    ObservableScrollView scrollView;
    PageIndicatorView pageIndicator;
    ImageView preview1, preview2, preview3, preview4, preview5;
    DisplayMetrics displayMetrics;
    TextView titleView, descriptionView;

    /**
     * Splits the scrollable range, child width minus viewport width, into five equal slices.
     * Example: child 5400 and viewport 1080 give range 4320 and slice 864; scrollX 1800 gives page
     * 2.
     */
    int currentPageIndex() {
        if (scrollView != null) {
            View child = scrollView.getChildAt(0);
            int width = scrollView.getWidth();
            int childWidth = child.getWidth() - width;
            int page = scrollView.getScrollX() / (childWidth / 5);
            return page;
        }
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra it toasts and returns before setContentView, so no view, bean or
        // listener is set up.
        if (getIntent() != null && !getIntent().hasExtra("WallpaperBean")) {
            Toast.makeText(this, getResources().getString(R.string.wallpaper_error), Toast.LENGTH_LONG).show();
            return;
        }
        setContentView(R.layout.theme_detail_activity);

        scrollView = (ObservableScrollView) findViewById(R.id.mHorizontalScrollView);
        wallpaperBean = (WallpaperThemeBean) getIntent().getSerializableExtra("WallpaperBean");

        pageIndicator = (PageIndicatorView) findViewById(R.id.pageIndicator);
        preview1 = (ImageView) findViewById(R.id.iv_pre01);
        preview2 = (ImageView) findViewById(R.id.iv_pre02);
        preview3 = (ImageView) findViewById(R.id.iv_pre03);
        preview4 = (ImageView) findViewById(R.id.iv_pre04);
        preview5 = (ImageView) findViewById(R.id.iv_pre05);
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);
        titleView.setText(wallpaperBean.getTitle());
        // Shown as size and author joined by "|".
        descriptionView.setText(wallpaperBean.getSize() + "|" + wallpaperBean.getAuthor());
        Glide.with(getApplicationContext()).load(wallpaperBean.getPre_01()).centerCrop().crossFade().into(preview1);
        Glide.with(getApplicationContext()).load(wallpaperBean.getPre_02()).centerCrop().crossFade().into(preview2);
        Glide.with(getApplicationContext()).load(wallpaperBean.getPre_03()).centerCrop().crossFade().into(preview3);
        Glide.with(getApplicationContext()).load(wallpaperBean.getPre_04()).centerCrop().crossFade().into(preview4);
        Glide.with(getApplicationContext()).load(wallpaperBean.getPre_05()).centerCrop().crossFade().into(preview5);
        // Share sends the first preview, once it is in Glide's cache.
        Glide.with(getApplicationContext()).load(wallpaperBean.getPre_01()).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                shareFile = resource;
            }
        });
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        adView = (AdView) this.findViewById(R.id.adView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar's bar once setSupportActionBar has run.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        downloadButton = (ImageButton) findViewById(R.id.downloadWallpaper);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return value is ignored, but a download started here still applies the theme
                // from its callback when the MD5 matches.
                ensureThemeFile();
            }
        });

        shareButton = (ImageView) findViewById(R.id.shareWallpaper);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareFile stays null until Glide finishes caching the first preview, so taps
                // before that do nothing.
                if (shareFile == null) return;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                // The authority is the package name plus ".fileprovider", which must match a
                // FileProvider declared for this app; the read flag lets the chosen app open the
                // URI.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ThemeDetailActivity.this, getPackageName() + ".fileprovider", shareFile));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent,
                        getResources().getString(R.string.wallpaper_share_text)));
            }
        });

        setThemeButton = (Button) findViewById(R.id.button_setTheme);
        setThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null Play id is treated as a package name, so it goes to the store or
                // launch path and is not applied.
                if (wallpaperBean.getPlayurl() != null) {
                    openAppInMarket(wallpaperBean.getPlayurl());
                } else {
                    // applyTheme runs here only for an existing file; a started download applies
                    // from its callback instead.
                    if (ensureThemeFile()) {
                        applyTheme();
                    }
                }
            }
        });
        // Created in onCreate before any click can reach ensureThemeFile, which shows it.
        progressDialog = new ProgressDialog(this);

        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged2(ObservableScrollView scrollView,
                                         int x, int y, int oldx, int oldy) {
                int currentPageIndex = currentPageIndex();
                // Updates only on a page change, not on every scroll pixel.
                if (pageIndicator.getCurrentPage() != currentPageIndex) {
                    pageIndicator.setCurrentPage(currentPageIndex, false);
                }
            }

            @Override
            public void onLayoutChanged() {
                // Sets the page unconditionally after layout, when the widths used by
                // currentPageIndex are known.
                int currentPageIndex = currentPageIndex();
                pageIndicator.setCurrentPage(currentPageIndex, false);
            }
        });

        // With the status-bar flag set, the banner is hidden and neither ads nor the prompt load.
        if (Launcher.sShowStatusBar) {
            if (adView != null) adView.setVisibility(View.GONE);
        } else {
            showAdOrUpdatePrompt();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) adView.destroy();
        // The rewarded instance exists only if loadAds ran, hence the null check.
        if (rewardedVideoAd != null) rewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) adView.resume();
        super.onResume();
    }
}
