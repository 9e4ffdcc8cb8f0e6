/*
 * Shows a live-wallpaper preview for a WallpaperThemeBean passed in the intent, and lets the user
 * share its image or set it as the live wallpaper. startDownload looks for a usable local file in
 * a fixed order: the bean's own external file, then an MD5-named file under the app root dir, then
 * a path recorded in the database. Only when none exists does it download the original URL, and a
 * found or downloaded file is then passed to showWallpaper. showWallpaper records the file in the
 * database, hosts it in a FreeWallpaperFragment, sets isLoaded and hides the progress and error
 * views. The container's first layout pass starts the initial load, and the download button, the
 * error layout and the set button can start it again.
 */
package com.free.launcher3d;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.free.launcher.wallpaperstore.mxdownload.DownloadInfo;
import com.free.launcher.wallpaperstore.mxdownload.DownloadManager;
import com.free.launcher.wallpaperstore.mxdownload.RequestCallBack;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import com.free.launcher3d.bean.WallpaperThemeBean;
import com.free.launcher3d.live.FreeWallpaperFragment;
import com.free.launcher3d.live.FreeWallpaperService;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.utils.Md5Utils;
import com.free.launcher3d.view.ProgressDialog;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LiveWallpaperDetailActivity extends AppCompatActivity implements AndroidFragmentApplication.Callbacks {

	Toolbar toolbar;
	FrameLayout liveContainer;
	ImageButton downloadButton;
	Button setWallpaperButton;
	ImageButton shareButton;
	DisplayMetrics displayMetrics;
	WallpaperThemeBean wallpaperBean;
	/**
	 * Assigned only by showWallpaper and null until a file is shown; the set-wallpaper button uses
	 * it to decide whether it must load first.
	 */
	File wallpaperFile = null;
	Bitmap bitmap;
	LinearLayout netErrorLayout;
	FreeWallpaperFragment wallpaperFragment;
	ProgressDialog progressDialog;

	boolean loadFlag = false;
	/**
	 * Set on the UI thread when a share starts and cleared by the share thread when it ends, so
	 * taps made in between are ignored.
	 */
	boolean isSharing = false;
	/**
	 * Once true, startDownload only shows a toast, so the fragment is set up once per activity.
	 */
	boolean isLoaded = false;
	/**
	 * Set in onDestroy; the download callbacks check it before touching views or fragments.
	 */
	boolean destroyed = false;

	private void startDownload() {
		if (isLoaded) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.wallpaper_load_already),
					Toast.LENGTH_SHORT).show();
			return;
		}
		netErrorLayout.setVisibility(View.INVISIBLE);
		progressDialog.show();
		// Naming the file by the MD5 of the original URL maps the same wallpaper to the same file
		// across runs. The path is built by plain concatenation, so any separator must come from
		// the root dir value.
		String localFileName = Md5Utils.md5String(wallpaperBean.getUrLOrigin());
		String saveFileName = AppDirs.getAppRootDir();
		// External wallpapers carry their own file path, which is tried before the app's own
		// storage.
		if (wallpaperBean.isExternal()) {
			File localFile = new File(wallpaperBean.getFile());
			if (localFile.exists()) {
				showWallpaper(localFile);
				return;
			}
		}
		File localFile = new File(saveFileName + localFileName);
		if (localFile.exists()) {
			showWallpaper(localFile);
			return;
		}
		// A wallpaper saved earlier under another path is found through its database row keyed by
		// urLs; a database error is only logged and the code falls through to the download.
		try {
			WallpaperThemeBean downloadedWallpaper = DbHelper.AppDatabase.selector(WallpaperThemeBean.class)
					.where("urLs", "=", wallpaperBean.getUrLs()).findFirst();
			if (downloadedWallpaper != null) {
				localFile = new File(downloadedWallpaper.getFile());
				if (localFile.exists()) {
					showWallpaper(localFile);
					return;
				}
			}
		}

		catch (DbException e1) {
			e1.printStackTrace();
		}
		try {
			DownloadManager.getInstance().startDownload(wallpaperBean.getUrLOrigin(),
					localFileName, saveFileName + localFileName, false, false,
					new RequestCallBack() {

						// Reached through onSuccess below. showWallpaper has already recorded the
						// file, so the lookup here normally finds a row and saves nothing.
						public void onDownloaded(File result) {
							super.onSuccess(result);
							if (destroyed) return;
							showWallpaper(result);
							try {
								WallpaperThemeBean downloadedWallpaper = DbHelper.AppDatabase.selector(WallpaperThemeBean.class)
										.where("urLs", "=", wallpaperBean.getUrLs()).findFirst();

								if (downloadedWallpaper == null) {
									wallpaperBean.setFile(wallpaperFile
											.getAbsolutePath());
									DbHelper.AppDatabase.saveBindingId(wallpaperBean);
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {
							super.onCancelled(cex);
							if (destroyed) return;
							progressDialog.dismiss();
							netErrorLayout.setVisibility(View.VISIBLE);
							cancelDownload(wallpaperBean.getUrLOrigin());
						}

						@Override
						public void onError(Throwable error, boolean isOnCallback) {
							super.onError(error, isOnCallback);
							progressDialog.dismiss();
							netErrorLayout.setVisibility(View.VISIBLE);
							cancelDownload(wallpaperBean.getUrLOrigin());
						}

						@Override
						public void onLoading(long total, long current) {
							super.onLoading(total, current);
							// The guard skips progress when the size is unknown and avoids
							// dividing by zero. For example, current 512 of total 2048 gives 51200
							// / 2048 = 25, shown as "25%".
							if (total > 0) {
								long progress = ((current * 100) / total);
								progressDialog.setProgressText(progress + "%");
							}
						}

						@Override
						public void onSuccess(Object o) {
							onDownloaded((File) o);
						}
					});

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks for up to 25 seconds waiting for Glide, so it is called from the share thread. It
	 * returns null for an empty URL, an interruption, a failed load or a timeout.
	 */
	public File downloadToFile(String url) {
		if (TextUtils.isEmpty(url)) return null;
		FutureTarget<File> future = Glide.with(getApplicationContext())
				.load(url)
				.downloadOnly(320, 480);
		try {
			return future.get(25, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Records the file path only when no row for this urLs exists yet, so a later startDownload
	 * can find it through the database lookup.
	 */
	public void showWallpaper(File result) {
		wallpaperFile = result;
		try {
			WallpaperThemeBean downloadedWallpaper = DbHelper.AppDatabase.selector(WallpaperThemeBean.class)
					.where("urLs", "=", wallpaperBean.getUrLs()).findFirst();
			if (downloadedWallpaper == null) {
				wallpaperBean.setFile(wallpaperFile
						.getAbsolutePath());
				DbHelper.AppDatabase.saveBindingId(wallpaperBean);
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		// The fragment is built from the first file's path and then reused; isLoaded keeps
		// startDownload from reaching here again.
		if (wallpaperFragment == null) {
			wallpaperFragment = FreeWallpaperFragment.newInstance(wallpaperFile
                    .getAbsolutePath());
		}

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.live_containt, wallpaperFragment, wallpaperFragment.getClass().getName())
				.commit();
		isLoaded = true;
		// The file is in place, so the DownloadManager entry for this URL is dropped. This does
		// nothing when the file came from local storage and has no entry.
		cancelDownload(wallpaperBean.getUrLOrigin());
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		netErrorLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Looks the entry up by URL and removes it; a missing entry is ignored and a database error is
	 * only logged.
	 */
	void cancelDownload(String url) {
		DownloadInfo downloadInfo = DownloadManager.getInstance().findDownloadInfo(url);
		if (downloadInfo != null) {
			// 移除下载信息
			try {
				DownloadManager.getInstance().removeDownload(downloadInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Required by AndroidFragmentApplication.Callbacks; it takes no action here.
	 */
	@Override
	public void exit() {

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the bean extra, it shows an error and skips all setup, including the layout.
		if (getIntent() != null && !getIntent().hasExtra("WallpaperBean")) {
			Toast.makeText(this,
					getResources().getString(R.string.wallpaper_error),
					Toast.LENGTH_LONG).show();
			return;
		}
		wallpaperBean = (WallpaperThemeBean) getIntent().getSerializableExtra("WallpaperBean");

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		setContentView(R.layout.live_wallpaper_detail_activity);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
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
				startDownload();
			}
		});

		shareButton = (ImageButton) findViewById(R.id.shareWallpaper);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSharing) {
					return;
				}
				isSharing = true;
				// Runs on a background thread because downloadToFile blocks; the results go back
				// to the UI thread through runOnUiThread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						final File f = downloadToFile(wallpaperBean.getUrLs());
						if (f != null && f.exists()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent shareIntent = new Intent(
											Intent.ACTION_SEND);
									shareIntent.setType("image/jpeg");

									// The file is shared as a FileProvider content URI with a read
									// grant, so the authority built here must match a provider
									// declared by the app.
									shareIntent.putExtra(Intent.EXTRA_STREAM,
											FileProvider.getUriForFile(LiveWallpaperDetailActivity.this,
													getPackageName() + ".fileprovider", f));
									shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									shareIntent = Intent.createChooser(
											shareIntent,
											getResources().getString(
													R.string.wallpaper_share_text));
									startActivity(shareIntent);
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											LiveWallpaperDetailActivity.this,
											getString(R.string.wallpaper_share_failed),
											Toast.LENGTH_SHORT).show();

								}
							});
						}
						// Cleared on both the success and failure paths, after the UI work has
						// been posted.
						isSharing = false;
					}
				}).start();
			}
		});


		setWallpaperButton = (Button) findViewById(R.id.button_setWallPaper);
		setWallpaperButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no file yet, this only starts loading, and the user has to tap again once
				// the wallpaper is shown.
				if (wallpaperFile == null || !wallpaperFile.exists()) {
					startDownload();
					return;
				}
				// The path is written synchronously with commit before the system live-wallpaper
				// picker is opened for FreeWallpaperService.
				LauncherPrefs.getPrefs(getApplicationContext()).edit().putString("LiveWallPaperPath", wallpaperFile.getAbsolutePath()).commit();
				Intent livePaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				livePaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(LiveWallpaperDetailActivity.this, FreeWallpaperService.class));
				startActivity(livePaperIntent);
			}
		});

		netErrorLayout = (LinearLayout) findViewById(R.id.linearNetError);
		netErrorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
			}
		});
		liveContainer = (FrameLayout) findViewById(R.id.live_containt);
		progressDialog = new ProgressDialog(this);
		// Start loading once the container has been laid out, then stop listening
		liveContainer
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						startDownload();
						// The listener removes itself, so startDownload runs only on the first
						// layout pass; the removal method was renamed in API 16.
						if (Build.VERSION.SDK_INT >= 16) {
							liveContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							liveContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				});
	}

	/**
	 * Sets destroyed before anything else so that later download callbacks return early. The null
	 * check covers the early return in onCreate, where no bean was read.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (wallpaperBean != null) {
			cancelDownload(wallpaperBean.getUrLOrigin());
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
