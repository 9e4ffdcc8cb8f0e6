/*
 * Shows one wallpaper from a WallpaperThemeBean passed in the launching intent, lets the user crop
 * it, and applies it as the system wallpaper and the launcher's theme wallpaper. After onCreate
 * wires up the views, the crop view's first layout calls downloadWallpaper. That method reuses a
 * local file (an external path, the hash-named cache file or a database record) or downloads one,
 * and each successful path ends in showWallpaper, which sizes the crop view and shows the bitmap.
 * Tapping set-wallpaper starts an asynchronous crop. Its listener does the bitmap, file and
 * database work on a new thread and returns to the UI thread to apply and finish. Banner, rewarded
 * and interstitial ads load beside this, and the flags imageLoaded, applyInProgress and adShown
 * stop repeated downloads, applies and ad displays.
 */
package com.free.launcher3d;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.launcher.wallpaperstore.mxdownload.DownloadInfo;
import com.free.launcher.wallpaperstore.mxdownload.DownloadManager;
import com.free.launcher.wallpaperstore.mxdownload.RequestCallBack;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import com.free.launcher3d.admobi.AdRequestFactory;
import com.free.launcher3d.bean.WallpaperThemeBean;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.utils.BitmapUtils;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.utils.IconRenderer;
import com.free.launcher3d.utils.Md5Utils;
import com.free.launcher3d.view.ProgressDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WallpaperDetailActivity extends AppCompatActivity {
    /**
     * Full decoded image in the crop view. showWallpaper sets it, the aspect toggles and the crop
     * worker read it, and it is recycled and nulled after a successful apply or in onDestroy.
     */
    Bitmap wallpaperBitmap;

    /**
     * File the shown wallpaper came from. It stays null until showWallpaper runs, which is what
     * the share button checks.
     */
    File wallpaperFile = null;

    /**
     * Set when set-wallpaper is tapped and cleared on each exit of the crop worker, so taps during
     * one apply are ignored.
     */
    boolean applyInProgress = false;
    /**
     * Set once showProPrompt's code shows an ad. The loadAds runnable checks it, because load
     * callbacks can fire again after an ad is closed.
     */
    boolean adShown = false;
    /**
     * Becomes true only when showWallpaper decodes a bitmap, after which downloadWallpaper refuses
     * to run again.
     */
    boolean imageLoaded = false;
    /**
     * Real screen size, read in onCreate. Its width:height is the crop ratio for the fixed mode.
     */
    DisplayMetrics displayMetrics;

    WallpaperThemeBean wallpaperBean;
    Toolbar toolbar;
    ImageButton downloadButton;
    ImageButton shareButton;
    Button setWallpaperButton;
    CropImageView cropImageView;
    ProgressDialog progressDialog;
    LinearLayout networkErrorView;
    RewardedVideoAd rewardedVideoAd;
    TextView fixedView;
    TextView scrollableView;
    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * A quick and dirty way of converting DP to PX.
     *
     * @param dp The DP value of the view
     * @return The PX value for the view
     */
    private int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest instead of truncating: 3dp at density
        // 1.5 is 4.5, plus 0.5 gives 5, where a plain cast gives 4.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Loads the banner and starts a rewarded video load. action runs when the rewarded video loads
     * or, if that load fails, when the interstitial fallback loads. It can run again on later
     * reloads, so it must tolerate repeat calls.
     */
    private void loadAds(final Runnable action) {
        AdRequest request = AdRequestFactory.createAdRequest();
        adView.loadAd(request);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // Requests a new banner after the opened one is closed, so the slot is filled
                // again.
                adView.loadAd(AdRequestFactory.createAdRequest());
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {

            }
        });

        // Kept in a field so showProPrompt's runnable and onDestroy can reach the rewarded ad.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Also fires after the reload in onRewardedVideoAdClosed, so action may run
                // several times per activity.
                if (action != null)
                    action.run();
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Reloads so a video is ready again. A successful reload calls
                // onRewardedVideoAdLoaded and therefore action once more.
                loadRewardedAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // Fall back to an interstitial ad.
                loadInterstitialAd(action);
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        // First load. Its outcome decides whether action comes from the rewarded callback or from
        // the interstitial fallback.
        loadRewardedAd();
    }

    private void openMarket() {
        // Opens a store page for a fixed package through ACTION_VIEW. resolveActivity checks that
        // some app can handle the market URI before startActivity, and a toast tells the user when
        // none can.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + "com.phone.launcher.android_live_HD_wallpaper_efficiency_customize_apsu_pro"));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                intent.setData(Uri.parse("market://details?id=" + "com.phone.launcher.android_live_HD_wallpaper_efficiency_customize_apsu_pro"));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(WallpaperDetailActivity.this, "You have not installed the app market!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (ActivityNotFoundException e) {
            // Reached only if a handler resolved but could not be started; the exception is only
            // logged.
            e.printStackTrace();
        }
    }

    private void loadRewardedAd() {
        // Callers must have created rewardedVideoAd first, as loadAds does before its first call
        // here.
        String rewardedAdId = "REWARDED_AD_UNIT_ID";
        rewardedVideoAd.loadAd(rewardedAdId, AdRequestFactory.createAdRequest());
    }

    private void applyWallpaper() {
        // set scroll wallpaper.
        LauncherPrefs.getPrefs(getApplicationContext()).edit()
                .putBoolean("setting_desk_scroll_loop_enable_key", !fixedView.isSelected())
                .commit();

        // Runs on the UI thread after the crop worker has set the bean's md5 and file to the saved
        // crop, so the theme setting points at the new image. The scroll-loop flag above is the
        // inverse of the fixed toggle: fixed selected stores false, scrollable stores true. commit
        // writes synchronously, so the flag is stored before the reboot broadcast below.
        ThemeManager.saveThemeSetting(getApplicationContext(), "wallpaper", wallpaperBean.getMd5(),
                wallpaperBean.getFile());
        ThemeManager.broadcastThemeArgs(getApplicationContext(), "reboot");
        Toast.makeText(getApplicationContext(), getString(R.string.launcher_apply_wallpaper_success), Toast.LENGTH_LONG).show();
    }

    private void downloadWallpaper() {
        // A loaded image or a missing bean ends the call with a toast, so repeated taps or layouts
        // never fetch twice.
        if (imageLoaded || wallpaperBean == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wallpaper_load_already), Toast.LENGTH_SHORT).show();
            return;
        }
        networkErrorView.setVisibility(View.INVISIBLE);
        // The dialog shows before the local checks below. Each local hit reaches showWallpaper,
        // which dismisses it.
        progressDialog.show();
        // The cache key is the MD5 of the origin URL, and the file sits under the app root dir.
        // The crop worker later overwrites this same path with the cropped result, so a reopened
        // wallpaper shows the crop.
        String urlHash = Md5Utils.md5String(wallpaperBean.getUrLOrigin());
        String path = AppDirs.getAppRootDir();
        // External beans carry their own file path, which is used as-is when that file exists.
        if (wallpaperBean.isExternal()) {
            File file = new File(wallpaperBean.getFile());
            if (file.exists()) {
                showWallpaper(file);
                return;
            }
        }
        File file = new File(path + urlHash);
        if (file.exists()) {
            showWallpaper(file);
            return;
        }
        try {
            // Falls back to a stored record with the same urLs. The assignment inside the
            // condition reuses file, so showWallpaper receives the recorded path only when it
            // exists.
            WallpaperThemeBean b = DbHelper.AppDatabase.selector(WallpaperThemeBean.class).where("urLs", "=", wallpaperBean.getUrLs()).findFirst();
            if (b != null && (file = new File(b.getFile())).exists()) {
                showWallpaper(file);
                return;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        try {
            // Downloads into path + urlHash under the key urlHash. Success goes through onSuccess
            // to onFileReady and showWallpaper. Failure or cancel dismisses the dialog, shows the
            // error view (tapping it retries) and removes this URL's download entry.
            DownloadManager.getInstance().startDownload(wallpaperBean.getUrLOrigin(),
                    urlHash,
                    path + urlHash,
                    false,
                    false,
                    new RequestCallBack() {
                        // Not a callback override: onSuccess below forwards here after casting its
                        // result to File, and this calls the base onSuccess before showing the
                        // file.
                        public void onFileReady(File file) {
                            super.onSuccess(file);
                            showWallpaper(file);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            super.onCancelled(cex);
                            progressDialog.dismiss();
                            networkErrorView.setVisibility(View.VISIBLE);
                            cancelDownload(wallpaperBean.getUrLOrigin());
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            super.onError(throwable, b);
                            progressDialog.dismiss();
                            networkErrorView.setVisibility(View.VISIBLE);
                            cancelDownload(wallpaperBean.getUrLOrigin());
                        }

                        @Override
                        public void onSuccess(Object result) {
                            onFileReady((File) result);
                        }
                    });
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    public void showWallpaper(File file) {
        // The field and the bean's path are set before decoding, so they point at this file even
        // if decoding fails.
        wallpaperFile = file;
        wallpaperBean.setFile(wallpaperFile.getAbsolutePath());
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(wallpaperFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Decodes the whole file at full resolution, and the stream is closed right after.
        wallpaperBitmap = BitmapFactory.decodeStream(fis);
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A null bitmap leaves the layout alone and imageLoaded false, so downloadWallpaper can
        // run again from the error view or the download button.
        if (wallpaperBitmap != null) {
            float insetDP = 8;
            int insetPX = dpToPx(insetDP);

            // Needs a laid-out view, since getWidth and getHeight are 0 before layout, which is
            // why the first call comes from onGlobalLayout. The usable height loses 8dp at top and
            // bottom.
            float destinationWidth = cropImageView.getWidth();
            float destinationHeight = cropImageView.getHeight() - (insetPX * 2);
            float bitmapWidth = wallpaperBitmap.getWidth();
            float bitmapHeight = wallpaperBitmap.getHeight();

            float widthRatio = bitmapWidth / destinationWidth;
            float heightRatio = bitmapHeight / destinationHeight;

            // Dividing by the larger ratio makes both sides fit. Example: view 1080x1600 with a
            // 21px inset gives 1080x1558. A 2160x1920 bitmap gives ratios 2.0 and 1.23, so the
            // target is 1080x960, leftMargin 0 and topMargin (1558-960)/2+21 = 320.
            float maxRatio = Math.max(widthRatio, heightRatio);

            float targetWidth = bitmapWidth / maxRatio;
            float bitmapAspectRatio = bitmapWidth / bitmapHeight;
            float targetHeight = targetWidth / bitmapAspectRatio;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cropImageView.getLayoutParams();
            params.width = (int) targetWidth;
            params.height = (int) targetHeight;
            params.leftMargin = (int) ((destinationWidth - targetWidth) / 2);
            params.topMargin = (int) ((destinationHeight - targetHeight) / 2 + insetPX);

            cropImageView.setLayoutParams(params);

            int scrollableWidth = displayMetrics.widthPixels;
            int fixedWidth = displayMetrics.heightPixels;
            // The same flag picks which toggle starts selected in onCreate, so the initial crop
            // ratio matches it: the bitmap's own ratio here, the screen's width:height otherwise.
            if (IconRenderer.drawOutline) {
                float aspectRatio = (float) Math.min(scrollableWidth, fixedWidth);
                cropImageView.setAspectRatio((int) bitmapWidth, (int) bitmapHeight);
            } else {
                cropImageView.setAspectRatio(scrollableWidth, fixedWidth);
            }
            cropImageView.setImageBitmap(wallpaperBitmap);
            imageLoaded = true;
        }
        // Runs whether or not decoding worked, removing the download entry and clearing the dialog
        // and error view on every path.
        cancelDownload(wallpaperBean.getUrLOrigin());
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        networkErrorView.setVisibility(View.INVISIBLE);
    }


    public void loadInterstitialAd(final Runnable action) {
        // Each call replaces the field with a new interstitial. action runs on every load,
        // including the reload after close, so it too can repeat.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(AdRequestFactory.createAdRequest());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(AdRequestFactory.createAdRequest());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {
                if (action != null)
                    action.run();
            }
        });
    }

    void cancelDownload(String url) {
        // With no entry for the URL nothing happens, and a database failure while removing is only
        // logged.
        DownloadInfo downloadInfo = DownloadManager.getInstance().findDownloadInfo(url);
        if (downloadInfo != null) {
            try {

                DownloadManager.getInstance().removeDownload(downloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public void showProPrompt() {
        // The preference defaults to true, so the first call takes the dialog branch. Every later
        // call loads ads and shows at most one through the adShown check.
        if (!LauncherPrefs.getPrefs(getApplicationContext()).getBoolean("themeDetailIsFirst", true)) {
            loadAds(new Runnable() {
                @Override
                public void run() {
                    if (adShown)
                        return;
                    // The rewarded video is preferred, and the interstitial is used only when no
                    // rewarded video is loaded.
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
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            // Shows whichever ad is already loaded, checking the rewarded one
                            // first. With neither loaded the click does nothing.
                            if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                rewardedVideoAd.show();
                                adShown = true;
                            } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                adShown = true;
                            }
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            openMarket();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.launcher_theme_update_pro_title));
            builder.setMessage(getString(R.string.launcher_theme_update_pro_des));
            builder.setPositiveButton(R.string.launcher_theme_update_ok, listener);
            builder.setNegativeButton(R.string.launcher_theme_update_cancel, listener);
            builder.create().show();
            // Written once the dialog is shown, whichever button is pressed, so every later call
            // takes the ad branch.
            LauncherPrefs.getPrefs(getApplicationContext()).edit().putBoolean("themeDetailIsFirst", false).commit();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the bean extra the activity shows a toast and returns before any view is set up.
        if (getIntent() != null && !getIntent().hasExtra("WallpaperBean")) {
            Toast.makeText(this, getResources().getString(R.string.wallpaper_error), Toast.LENGTH_LONG).show();
            return;
        }
        wallpaperBean = (WallpaperThemeBean) getIntent().getSerializableExtra("WallpaperBean");

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        setContentView(R.layout.wallpaper_detail_activity);
        fixedView = (TextView) findViewById(R.id.myViewFixed);
        scrollableView = (TextView) findViewById(R.id.myViewScrollable);
        // Both toggles return early while there is no bitmap, before load and after a successful
        // apply. Fixed crops to the screen ratio, for example 1080x1920 gives 9:16.
        fixedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wallpaperBitmap == null)
                    return;
                fixedView.setSelected(true);
                scrollableView.setSelected(false);
                int scrollableWidth = displayMetrics.widthPixels;
                int fixedWidth = displayMetrics.heightPixels;
                cropImageView.setAspectRatio(scrollableWidth, fixedWidth);
            }
        });

        // Scrollable crops to the bitmap's own ratio, for example 2160x1920. The selection chosen
        // here later decides the scroll-loop flag in applyWallpaper.
        scrollableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wallpaperBitmap == null)
                    return;
                float aspectRatio = (float) Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                cropImageView.setAspectRatio(wallpaperBitmap.getWidth(), wallpaperBitmap.getHeight());
                fixedView.setSelected(false);
                scrollableView.setSelected(true);
            }
        });
        if (IconRenderer.drawOutline) {
            fixedView.setSelected(false);
            scrollableView.setSelected(true);
        } else {
            fixedView.setSelected(true);
            scrollableView.setSelected(false);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow just closes this screen.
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
                downloadWallpaper();
            }
        });

        adView = (AdView) findViewById(R.id.adView);

        shareButton = (ImageButton) findViewById(R.id.shareWallpaper);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to share until the wallpaper file is loaded.
                if (wallpaperFile == null)
                    return;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                // The file is shared through a content URI from FileProvider with the package-name
                // authority, and the read grant lets the chosen app open it. The MIME type is
                // fixed to JPEG.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(WallpaperDetailActivity.this, getPackageName() + ".fileprovider", wallpaperFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.wallpaper_share_text)));
            }
        });

        setWallpaperButton = (Button) findViewById(R.id.button_setWallPaper);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops a second crop while one apply is running. The crop result
                // arrives in the listener set below.
                if (applyInProgress)
                    return;
                applyInProgress = true;
                progressDialog.setTipText(getResources().getString(R.string.wallpaper_setting));
                progressDialog.show();
                cropImageView.getCroppedImageAsync();
            }
        });

        networkErrorView = (LinearLayout) findViewById(R.id.linearNetError);
        // Tapping the error view retries the same lookup and download path.
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadWallpaper();
            }
        });

        cropImageView = (CropImageView) findViewById(R.id.crop_image);
        // Crop results are handled on a new thread. A null bitmap resets the UI. Otherwise the
        // result is converted, set as the system wallpaper, saved over the cache file and recorded
        // in the database, and the UI thread then applies the theme and finishes. An IOException
        // from setBitmap is only logged, and the flow goes on.
        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, final CropImageView.CropResult result) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = result.getBitmap();
                        if (bitmap == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.wallpaper_error),
                                            Toast.LENGTH_SHORT).show();
                                    applyInProgress = false;
                                    progressDialog.dismiss();
                                }
                            });
                            return;
                        }
                        Bitmap result = BitmapUtils.toWallpaperBitmap(bitmap);
                        WallpaperManager mWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                        try {
                            mWallpaperManager.setBitmap(result);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        String urLHash = Md5Utils.md5String(wallpaperBean.getUrLOrigin());
                        String path = AppDirs.getAppRootDir();
                        // The old cache file is deleted and replaced by the cropped result at the
                        // same hash-named path that downloadWallpaper checks.
                        File file = new File(path + urLHash);
                        if (file.exists())
                            file.delete();
                        if (BitmapUtils.saveBitmap(file.getAbsolutePath(), result)) {
                            try {
                                if (null != wallpaperBitmap) {
                                    // Width and height come from the full decoded image, not from
                                    // the cropped result.
                                    wallpaperBean.setWidth(wallpaperBitmap.getWidth());
                                    wallpaperBean.setHeight(wallpaperBitmap.getHeight());
                                }
                                wallpaperBean.setFile(file.getAbsolutePath());
                                wallpaperBean.setMd5(Md5Utils.md5File(file));
                                // Copying the id of a stored row with the same urLs makes
                                // saveOrUpdate update that row instead of storing a second one.
                                WallpaperThemeBean b = DbHelper.AppDatabase.selector(WallpaperThemeBean.class).where("urLs", "=", wallpaperBean.getUrLs()).findFirst();
                                if (b != null) {
                                    wallpaperBean.setId(b.getId());
                                    DbHelper.AppDatabase.saveOrUpdate(wallpaperBean);
                                } else {
                                    DbHelper.AppDatabase.saveOrUpdate(wallpaperBean);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // applyWallpaper runs only after the bean holds the new file
                                    // and md5, then the activity closes.
                                    applyWallpaper();
                                    applyInProgress = false;
                                    progressDialog.dismiss();
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.wallpaper_error),
                                            Toast.LENGTH_SHORT).show();
                                    applyInProgress = false;
                                    progressDialog.dismiss();
                                }
                            });
                            return;
                        }
                        // This runs on the worker thread only after a successful save, once the UI
                        // runnable is posted. That runnable never reads wallpaperBitmap. Once it
                        // is null, the fixed and scrollable toggles return early.
                        if (null != wallpaperBitmap && !wallpaperBitmap.isRecycled())
                            wallpaperBitmap.recycle();
                        wallpaperBitmap = null;
                    }
                }).start();
            }
        });
        // Created before the first layout callback, which is the first caller of downloadWallpaper
        // and the first to use the dialog.
        progressDialog = new ProgressDialog(this);

        // The first layout gives the crop view a real size for showWallpaper's fit. The listener
        // then removes itself so the download starts once, using the method name for the running
        // API level.
        cropImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                downloadWallpaper();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cropImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    cropImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // When Launcher.sShowStatusBar is set, the banner is hidden and no prompt or ad load
        // starts. Otherwise showProPrompt runs.
        if (Launcher.sShowStatusBar) {
            if (adView != null)
                adView.setVisibility(View.GONE);
        } else {
            showProPrompt();
        }
    }

    @Override
    protected void onDestroy() {
        // Ads are destroyed before the activity is torn down, and the decoded bitmap is recycled
        // last unless the crop worker already did it.
        if (adView != null)
            adView.destroy();
        if (rewardedVideoAd != null)
            rewardedVideoAd.destroy(this);
        super.onDestroy();
        if (null != wallpaperBitmap && !wallpaperBitmap.isRecycled())
            wallpaperBitmap.recycle();
        wallpaperBitmap = null;
    }

    @Override
    protected void onPause() {
        // Pauses the banner along with the activity, and onResume restarts it.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null)
            adView.resume();
        super.onResume();
    }
}
