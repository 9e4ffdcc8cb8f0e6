/*
 * Keeps the launcher's app list and its saved desktop layout in step with the system. loadApps
 * queries launchable activities into a shared AppListManager on an IO thread. On first launch it
 * also seeds default desktop items. It then reads saved items from the xUtils database and hands
 * both lists to a LauncherCallback on the main thread. As a BroadcastReceiver it turns package
 * add, change and remove broadcasts into PackageChangeTask runs, which edit the same store under
 * its lock and report the changes they drained. Static helpers read and write AppInfo rows, and
 * several comparators order apps and widget lists.
 */
package com.free.launcher3d;

import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.xutils.DbManager;
import com.free.launcher3d.compat.AppWidgetHelper;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.utils.AppFilterConfig;
import com.free.launcher3d.utils.AppLabelUtils;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.utils.SystemUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LauncherModel extends BroadcastReceiver {

	/**
	 * Orders newest installs first: with a.firstInstallTime 200 and b's 100 it returns -1, so a
	 * sorts ahead. A null on either side counts as equal.
	 */
	public static final Comparator<AppInfo> installTimeComparator = new Comparator<AppInfo>() {
        public final int compare(AppInfo a, AppInfo b) {
			if(a == null || b == null){
				return 0;
			}
            if(a.firstInstallTime < b.firstInstallTime ) {  
            	return 1;
            } else if(a.firstInstallTime  > b.firstInstallTime) {  
            	return -1;
            } else { 
            	return 0;
            }
        }
    };
    
    // 字母排序器
 	public static final Comparator<AppInfo> sortLetterComparator = new Comparator<AppInfo>() {
 		public final int compare(AppInfo a, AppInfo b) {
 			if(a == null || b == null){
 				return 0;
 			}
 			// Entries whose sort letter is "#" go after every other letter: for "A" against "#"
 			// the second branch returns -1, putting "A" first. Two "#" entries tie, and any other
 			// pair compares by plain String order, so sort letters must be non-null.
 			if("#".equals(a.getSortLetters()) && "#".equals(b.getSortLetters())){
 				return 0;
 			}else if("#".equals(b.getSortLetters())){
 				return -1;
 			}else if("#".equals(a.getSortLetters())){
 				return 1;
 			}
 			return a.getSortLetters().compareTo(b.getSortLetters());
 		}
 	};
    
	/**
	* load all widget providers and shortcut activities, sorted by label
	*/
	public static ArrayList<Object> loadAllItems(Context context) {
		// The result mixes AppWidgetProviderInfo and ResolveInfo objects in one list, which is why
		// it is typed Object and sorted with a LabelComparator whose label cache lives only for
		// this one sort.
		PackageManager packageManager = context.getPackageManager();
		ArrayList<Object> mItems = new ArrayList<Object>();
		mItems.addAll(AppWidgetHelper.getInstance(context).getInstalledProviders());

        // Activities answering ACTION_CREATE_SHORTCUT are the ones that can produce a shortcut for
        // the desktop.
        Intent shortcutsIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        List<ResolveInfo> shortcuts = packageManager.queryIntentActivities(shortcutsIntent, 0);
        mItems.addAll(shortcuts);
        
        Collections.sort(mItems, new LabelComparator(context));
        return mItems;
	}
	
	
	/**
	 * 按运行次数排序的排序器
	 */
	public static final Comparator<AppInfo> getUsageComparator(final AppUsageTracker tracker) {
        final Collator collator = Collator.getInstance();
        return new Comparator<AppInfo>(){
            public final int compare(AppInfo a, AppInfo b) {
                // Ranks by descending usage: counts of 5 for a and 3 for b give 3 - 5 = -2, so a
                // comes first. Ties fall back to the locale's collation of trimmed names, then to
                // component name.
                int res = tracker.getUsageCount(b.intent) - tracker.getUsageCount(a.intent);
                if(res == 0) {

                    // Null names are replaced with "" on the AppInfo itself, so sorting writes
                    // into the compared objects.
                    if (a.appName == null) a.appName = "";
                    if (b.appName == null) b.appName = "";

                    res = collator.compare(a.appName.toString().trim(), b.appName.toString().trim());
                    if(res == 0) {
                        res = a.componentName.compareTo(b.componentName);
                    }
                }
                return res;
            }
        };
    }
	
	
	/**
	 * Shared by loadApps and PackageChangeTask, which both touch it only inside synchronized
	 * (appStore), so a full reload and a package change never interleave.
	 */
	private AppListManager appStore = new AppListManager();
	private LauncherCallback callback;
	
	// 首次启动时在桌面上放置默认的小部件、图标和分类文件夹
	private List<AppInfo> addSystemWidgets(List<AppInfo> allApps) {
		// Writes a fixed first-launch layout to the database. On screen 0 it places a 4x2 item at
		// the top, four 1x1 items on row 4, and phone, SMS, browser and all-apps on row 5. It then
		// adds nine category folders spread over screens 0 and 1. It returns null, and loadApps
		// ignores the result.
		AppInfo appInfo;
		
		//native widget
		appInfo = new AppInfo();
		appInfo.cellX = 0;
		appInfo.cellY = 0;
		appInfo.spanX = 4;
		appInfo.spanY = 2;
		appInfo.minSpanX = 4;
		appInfo.minSpanY = 2;
		appInfo.screen = 0;
		appInfo.type = -202;
		appInfo.widgetId = 10001;
		saveOrUpdateApp(appInfo);
		
		//recently app
		appInfo = new AppInfo();
		appInfo.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_recently_installed);
		appInfo.cellX = 0;
		appInfo.cellY = 4;
		appInfo.spanX = 1;
		appInfo.spanY = 1;
		appInfo.minSpanX = 1;
		appInfo.minSpanY = 1;
		appInfo.screen = 0;
		appInfo.type = -202;
		appInfo.widgetId = 10004;


		appInfo.formWhereLoadIcon = 0;
		appInfo.customIconName = "fake_icon_recent_install.png";
		saveOrUpdateApp(appInfo);

		//recently open
		appInfo = new AppInfo();
		appInfo.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_recently_open);
		appInfo.cellX = 1;
		appInfo.cellY = 4;
		appInfo.spanX = 1;
		appInfo.spanY = 1;
		appInfo.minSpanX = 1;
		appInfo.minSpanY = 1;
		appInfo.screen = 0;
		appInfo.type = -202;
		appInfo.widgetId = 10005;
		appInfo.formWhereLoadIcon = 0;
		appInfo.customIconName = "fake_icon_recent_open.png";
		saveOrUpdateApp(appInfo);

		//theme
		appInfo = new AppInfo();
		appInfo.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_theme);
		appInfo.cellX = 2;
		appInfo.cellY = 4;
		appInfo.spanX = 1;
		appInfo.spanY = 1;
		appInfo.minSpanX = 1;
		appInfo.minSpanY = 1;
		appInfo.screen = 0;
		appInfo.type = -202;
		appInfo.widgetId = 10003;
		appInfo.formWhereLoadIcon = 0;
		appInfo.customIconName = "fakeapp_theme.png";
		saveOrUpdateApp(appInfo);

		//feedback
		appInfo = new AppInfo();
		appInfo.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_feedback);
		appInfo.cellX = 3;
		appInfo.cellY = 4;
		appInfo.spanX = 1;
		appInfo.spanY = 1;
		appInfo.minSpanX = 1;
		appInfo.minSpanY = 1;
		appInfo.screen = 0;
		appInfo.type = -202;
		appInfo.widgetId = 10015;
		appInfo.formWhereLoadIcon = 0;
		appInfo.customIconName = "fake_feedback.png";
		saveOrUpdateApp(appInfo);

		AppInfo phoneAppInfo = null;
		AppInfo smsAppInfo =null;
		AppInfo browserAppInfo =null;
		//查找Phone, Sms ,Browser
		for (AppInfo temp : allApps) {
			if (temp.packageName != null
					&& temp.className != null
					&& phoneAppInfo == null
					&& AppFilterConfig.isPhoneApp(
					temp.packageName, temp.className)) {
				phoneAppInfo = temp;
			}


			if (temp.packageName != null
					&& temp.className != null
					&& smsAppInfo == null
					&& AppFilterConfig.isSmsApp(
					temp.packageName, temp.className)) {
				smsAppInfo = temp;
			}

			if (temp.packageName != null
					&& temp.className != null
					&& browserAppInfo == null
					&& AppFilterConfig.isBrowserApp(
					temp.packageName, temp.className)) {
				browserAppInfo = temp;
			}

			if (phoneAppInfo != null && smsAppInfo != null
					&& browserAppInfo != null) {
				break;
			}
		}
		// The matched app is cloned, and only the clone's position fields are set before it is
		// saved.
		if (phoneAppInfo != null) {
			//phone
			AppInfo appInfoClone = null;
			try {
				appInfoClone  = phoneAppInfo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			appInfoClone .cellX = 0;
			appInfoClone .cellY = 5;
			appInfoClone .spanX = 1;
			appInfoClone .spanY = 1;
			appInfoClone .minSpanX = 1;
			appInfoClone .minSpanY = 1;
			appInfoClone .screen = 0;
			saveOrUpdateApp(appInfoClone);
		}

		if (smsAppInfo != null) {
			//sms
			AppInfo appInfoClone = null;
			try {
				appInfoClone  = smsAppInfo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			appInfoClone .cellX = 1;
			appInfoClone .cellY = 5;
			appInfoClone .spanX = 1;
			appInfoClone .spanY = 1;
			appInfoClone .minSpanX = 1;
			appInfoClone .minSpanY = 1;
			appInfoClone .screen = 0;
			saveOrUpdateApp(appInfoClone);
		}
		if (browserAppInfo != null) {
			//browser
			AppInfo appInfoClone = null;
			try {
				appInfoClone  = browserAppInfo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			appInfoClone .cellX = 2;
			appInfoClone .cellY = 5;
			appInfoClone .spanX = 1;
			appInfoClone .spanY = 1;
			appInfoClone .minSpanX = 1;
			appInfoClone .minSpanY = 1;
			appInfoClone .screen = 0;
			saveOrUpdateApp(appInfoClone);
		} else {
			appInfo = new AppInfo();
			appInfo.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_browser);
			appInfo.cellX = 2;
			appInfo.cellY = 5;
			appInfo.spanX = 1;
			appInfo.spanY = 1;
			appInfo.minSpanX = 1;
			appInfo.minSpanY = 1;
			appInfo.screen = 0;
			appInfo.type = -202;
			appInfo.widgetId = 10020;
			appInfo.formWhereLoadIcon = 0;
			appInfo.customIconName = "browser.png";
			saveOrUpdateApp(appInfo);
		}



		//all app
		appInfo = new AppInfo();
		appInfo.appName = Launcher.getInstance().getResources().getString(R.string.launcher_widget_all);
		appInfo.cellX = 3;
		appInfo.cellY = 5;
		appInfo.spanX = 1;
		appInfo.spanY = 1;
		appInfo.minSpanX = 1;
		appInfo.minSpanY = 1;
		appInfo.screen = 0;
		appInfo.type = -202;
		appInfo.widgetId = 10017;
		appInfo.formWhereLoadIcon = 0;
		appInfo.customIconName = "drawer.png";
		saveOrUpdateApp(appInfo);


		// Arguments are name, comma-separated category list, screen, cellX and cellY; this first
		// folder lands on screen 0 at cell (0, 3).
		createFolder(this.getString(R.string.appclass_shejiao), "social,dating,communication", 0, 0, 3);
		createFolder(this.getString(R.string.appclass_sheying), "photography", 0, 1, 3);
		createFolder(this.getString(R.string.appclass_gouwu), "shopping,food_and_drink", 0, 2, 3);
		createFolder(this.getString(R.string.appclass_yule), "entertainment", 1, 1, 0);
		createFolder(this.getString(R.string.appclass_xinwenzhazhi), "news_and_magazines,comics,books_and_reference", 0, 3, 3);
		createFolder(this.getString(R.string.appclass_gongju), "tools,personalization,art_and_design,libraries_and_demo", 1, 0, 0);
		createFolder(this.getString(R.string.appclass_shangwubangong), "productivity,business", 1, 2, 0);
		createFolder(this.getString(R.string.appclass_meitiyinyue), "music_and_audio,video_players", 1, 0, 1);
		createFolder(this.getString(R.string.appclass_shenghuoyushishang),
				"lifestyle,finance,beauty,house_and_home,parenting,events,weather,auto_and_vehicles,travel_and_local,maps_and_navigation,education,medical,health_and_fitness,sports",
				1, 3, 0);

		return null;


	}
	
	/**
	 * saveOrUpdateApp
	 * @param appInfo void
	 */
	public static synchronized void saveOrUpdateApp(AppInfo appInfo) {
		// Looks the row up by id. If one exists, the given object is written over it with update;
		// otherwise it is inserted with saveBindingId. Errors are printed and not rethrown. Being
		// static synchronized, it shares the class lock with deleteApp and loadAppsFromDb.
		if (appInfo == null) {
			return;
		}
		DbManager db = DbHelper.AppDatabase;
		try {
			AppInfo existingAppInfo = db.selector(AppInfo.class)
					.where("id", "=", appInfo.id)
					.findFirst();
			if (existingAppInfo != null) {//更新
				appInfo.id = existingAppInfo.id;
				db.update(appInfo);
			} else {
				db.saveBindingId(appInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	* check package is installed
	* @param context
	* @param pkgName
	* @return boolean
	*/
	public static boolean isPackageInstalled(Context context, String pkgName) {
		// Scans every installed package in turn; pkgName must be non-null since it is the receiver
		// of equals.
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				if (pkgName.equals(installedPackages.get(i).packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * deleteApp
	 * @param appInfo void
	 */
	public static synchronized void deleteApp(AppInfo appInfo) {
		// Null is ignored, and database errors are printed and not rethrown.
		if (appInfo == null) {
			return;
		}
		DbManager db = DbHelper.AppDatabase;
		try {
			db.delete(appInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	* 判断该AppInfo是否是文件夹中的项目
	* @param app
	* @return boolean 是否存在文件夹 
	*/
	public static boolean isInFolderItem(AppInfo app){
		// Only items of type -200 can be folder children. For them, the container field is taken
		// as a row id and checked against rows of type -201, the type createFolder gives folders.
		// A failed query counts as not in a folder.
		if (app.type != -200) {
			return false;
		}
	    int fid = app.container ;
	    DbManager db = DbHelper.AppDatabase;
	    AppInfo info = null;
	    try {
			info = db.selector(AppInfo.class)
					.where("id", "=", fid)
					.and("type", "=", -201)
					.findFirst();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    if (info != null) {
			return true;
		}
	    return false;
	}
	/**
	 * getFolder
	 * @param app
	 * @return AppInfo
	 */
	public static AppInfo getFolder(AppInfo app){
		// Same lookup as isInFolderItem but without the type -200 guard; it returns null when no
		// folder row matches or the query fails.
		int fid = app.container;
		DbManager db = DbHelper.AppDatabase;
		AppInfo info = null;
		try {
			info = db.selector(AppInfo.class)
					.where("id", "=", fid)
					.and("type", "=", -201)
					.findFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	
	/**
	* 获取数据库中保存的桌面项目, 语言变化时更新名称
	* @return List<AppInfo>
	*/
	public synchronized static List<AppInfo> loadAppsFromDb() {
		// Returns every saved item ordered by screen, or null if anything throws.
		DbManager db = DbHelper.AppDatabase;
		try {
			final String currentLanguage = LauncherPrefs.getLocale();
			final String systemLanguage = SystemUtils.getCurrentLocale(Launcher.getInstance().getApplicationContext());
			boolean languageChanged = false;
			// The stored locale is updated before relabeling, so only the first load after a
			// language switch pays for the label lookups. A null system locale never triggers it.
			if (systemLanguage != null && !systemLanguage.equals(currentLanguage)) {
				LauncherPrefs.setLocale(systemLanguage); //保存更改了语言的设置
				languageChanged = true;
			}

			List<AppInfo> list = db.selector(AppInfo.class)
					.orderBy("screen")
			.findAll();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					AppInfo app = list.get(i);
					app.initIntent();

					// Only items with both a package and a class name are relabeled; folders and
					// other custom items keep their saved names. Each new label is written back so
					// the next load reads it directly.
					if (languageChanged && app.packageName != null && app.className != null) {
						String label = AppLabelUtils.getLabel(Launcher.getInstance().getApplication(), app.packageName, app.className);
						if (label != null) {
							app.appName = label;
							db.saveOrUpdate(app);
						}
					}
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	
	public AppInfo createFolder(String appName, String packageName, int screen , int cellX, int cellY){
		// The packageName field carries the folder's comma-separated category list rather than a
		// package, and every folder made here gets container -100. The folder is saved before it
		// is returned.
		final AppInfo afolder = new AppInfo();
		afolder.appName = appName;
		afolder.type = -201;
		afolder.packageName = packageName;
		afolder.screen = screen;
		afolder.container = -100;
		afolder.cellX = cellX;
		afolder.cellY = cellY;
		afolder.spanX = 1;
		afolder.spanY = 1;
		afolder.minSpanX = 1;
		afolder.minSpanY = 1;

		saveOrUpdateApp(afolder);
		return afolder;
	}
	
	
	
	public String getString(int id){
		return Launcher.getInstance().getString(id);
	}

	/**
	 * Returns the store's own list, which loadApps and PackageChangeTask change under the appStore
	 * lock.
	 */
	public List<AppInfo> getApps() {
		return appStore.allApps;
	}
	
	
	public interface LauncherCallback {
		// 开始载入过程
		void onLoadStarted();
		//在桌面上已经悬挂的App
		void onAppsLoaded(List<AppInfo> loadedApps);
		//全部加载完成
		void onAllAppsLoaded(List<AppInfo> displayApps);
		//加载结束
		void onLoadCompleted();
		//新安装了apps
		void onAppsRemoved(List<AppInfo> removedApps);
		//更新
		void onAppsUpdated(List<AppInfo> updatedApps);
		//包改变了
		void onPackagesChanged(List<String> pkgs, boolean isAddOrChange);
		//本地语言发生变化
		void onLocaleChanged();
	}
	
	public void setCallback(LauncherCallback callback) {
		this.callback = callback;
	}
	
	
	/**
	 * Clears the store and drops the callback; a load or package task still running then finds
	 * callback null and reports nothing.
	 */
	public void release() {
		appStore.clearAll();
		callback = null;
	}

	/**
	 * onLoadStarted runs on the calling thread. The query runs on Schedulers.io(), and results are
	 * delivered on the main thread.
	 */
	public void loadApps() {
		if (callback != null) {
			callback.onLoadStarted();
		}
		Observable.create(
		new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
				if (subscriber.isUnsubscribed()) {
					return ;
				}
				// The whole rebuild holds the appStore lock so a PackageChangeTask cannot edit the
				// store halfway through.
				synchronized (appStore) {
				appStore.clearAll();
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				final PackageManager mPackageManager = Launcher.getInstance().getApplicationContext().getPackageManager();

				List<ResolveInfo> apps = Launcher.getInstance().getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, 0);

				for (int i = 0; i < apps.size(); i++) {  //构造APP列表
					appStore.addApp(new AppInfo(mPackageManager, apps.get(i)));
				}
				// displayApps is handed out and replaced with a fresh empty list, so the next
				// PackageChangeTask drains only its own changes.
				List<AppInfo> displayApps = appStore.displayApps;
				appStore.displayApps = new ArrayList<AppInfo>();
				if (displayApps != null && displayApps.size()> 0) {
					// Defaults are written before loadAppsFromDb so that a first launch already
					// finds them among the saved items.
					if (LauncherPrefs.isFirstLaunch()) {
						addSystemWidgets(displayApps);
						LauncherPrefs.setNotFirstLaunch();
					}

					List<AppInfo> folders = loadAppsFromDb();
					if (folders != null) {
						// Tag 1 routes the saved desktop items to onAppsLoaded; tag 2 below routes
						// the launchable apps to onAllAppsLoaded, in that order.
						Object[] result = new Object[2];
						result[0] = 1;
						result[1] = folders;
						subscriber.onNext(result);
					}
					Object[] result = new Object[2];
					result[0] = 2;
					result[1] = displayApps;
					subscriber.onNext(result);
				} else {
					// An empty query result ends the stream with an error, which the observer
					// reports as onAllAppsLoaded(null), and onLoadCompleted is then not called.
					throw new IllegalStateException("error get apps");
				}
				}
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Observer<Object>() {
			@Override
			public void onNext(Object result) {
				// results[0] is the tag set by the producer; values other than 1 and 2 are
				// ignored.
				Object[] results = (Object[]) result;
				switch ((int)results[0]) {
					case 1:
						if (callback != null) {
							callback.onAppsLoaded((List)results[1]);
						}
						break;
					case 2:
						if (callback != null) {
							callback.onAllAppsLoaded((List)results[1]);
						}
						break;
				}
			}

			@Override
			public void onError(Throwable e) {
				if (callback != null) {
					callback.onAllAppsLoaded(null);
				}
			}

			@Override
			public void onCompleted() {
				if (callback != null) {
					callback.onLoadCompleted();
				}
			}
		});
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_CHANGED.equals(action) ||
				Intent.ACTION_PACKAGE_REMOVED.equals(action) ||
				Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			final String packageName = intent.getData().getSchemeSpecificPart();
			final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if (packageName == null || packageName.length() == 0) {
				return;
			}
			// Change codes for PackageChangeTask: a plain add gives 1, and a change or an add that
			// replaces an existing install gives 2. A plain removal gives 3. A removal that is
			// part of a replace gives 0 and is dropped, since the matching add with
			// EXTRA_REPLACING follows.
			int op = 0;
			if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
				op = 2;
			} else {
				if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					op = (!replacing) ? 3 : 0;
				} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					op = (!replacing) ? 1 : 2;
				}
			}
			if (op != 0) {
				// Each broadcast gets its own thread, and tasks serialize on the appStore lock.
				new Thread(new PackageChangeTask(op, new String[]{packageName})).start();
			}

		} else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
			// Locale changes are only forwarded here; saved labels are refreshed by
			// loadAppsFromDb, which compares the stored locale.
			if (callback != null) {
				callback.onLocaleChanged();
			}
		}
	}

	/**
	 * Applies one change code to a batch of packages, then reports what the store collected.
	 * Everything, including the callbacks, runs on this worker thread with the appStore lock held.
	 */
	private class PackageChangeTask implements Runnable {

		int changeType;
		String[] packageNames;

		public PackageChangeTask(int changeType, String[] packageNames) {
			this.changeType = changeType;
			this.packageNames = packageNames;
		}

		@Override
		public void run() {
			Context context = Launcher.getInstance().getApplicationContext();
			String[] packages = packageNames;
			int N = packages.length;
			synchronized (appStore) {
			switch (changeType) {
				case 1:
					for (int i = 0; i < N; i++) {
						appStore.addPackageApps(context, packages[i]);
					}
					break;
				case 2:
					for (int i = 0; i < N; i++) {
						appStore.refreshPackageApps(context, packages[i]);
					}
					break;
				case 3:
				// Codes 3 and 4 both remove; they differ only in the flag passed to
				// onPackagesChanged.
				case 4:
					for (int i = 0; i < N; i++) {
						appStore.removePackageApps(packages[i]);
					}
					break;
				default:
					break;
			}

			List<AppInfo> displayApps = null;
			List<AppInfo> updatedApps = null;
			List<String>  removedPkgs = new ArrayList<String>();

			// Each pending list is copied and then cleared, so the next task reports only its own
			// results; empty lists are not reported.
			if (appStore.displayApps.size() > 0) {
				displayApps = new ArrayList<AppInfo>(appStore.displayApps);
				appStore.displayApps.clear();
			}
			if (appStore.updatedApps.size() > 0) {
				updatedApps = new ArrayList<AppInfo>(appStore.updatedApps);
				appStore.updatedApps.clear();
			}
			// removedApps serves only as a signal: when it is non-empty, every package in this
			// task is reported by name.
			if (appStore.removedApps.size() > 0) {
				appStore.removedApps.clear();
				for (int i = 0; i < N; i++) {
					removedPkgs.add(packages[i]);
				}
			}

			// The pending lists are already cleared at this point, so with no callback the changes
			// are dropped.
			if (callback == null) return;
			if (displayApps != null && callback != null) {
				// The copied displayApps list is delivered through onAppsRemoved.
				callback.onAppsRemoved(displayApps);
			}

			if (updatedApps != null && callback != null) {
				callback.onAppsUpdated(updatedApps);
			}

			if (!removedPkgs.isEmpty()) {
				// The flag is true for codes 1 to 3 and false only for code 4.
				final boolean packageRemoved = (changeType != 4);
				if (callback != null) {
					callback.onPackagesChanged(removedPkgs, packageRemoved);
				}
			}
			}

		}
	}


	/**
	 * Compares by display name with the default locale's Collator, created anew on each call; a
	 * null AppInfo ties with anything.
	 */
	public static class NameComparator implements Comparator<AppInfo> {

		@Override
		public final int compare(AppInfo a, AppInfo b) {
			if(a == null || b == null){
				return 0;
			}
			String aName = a.appName;
			String bName = b.appName;
			Collator collator = Collator.getInstance();
			return collator.compare(aName, bName);
		}
	}


	/**
	 * Compares widget providers and resolve infos by their labels.
	 * Uses a cache to load label only once.
	 */
	public static class LabelComparator implements Comparator<Object> {
		private final AppWidgetHelper widgetLoader;
		private final PackageManager packageManager;
		private final HashMap<Object, String> labelCache;
		private final Collator collator;

		/**
		 * Each instance builds its own cache, so labels are reused only within one comparator's
		 * lifetime.
		 */
		LabelComparator(Context context) {
			widgetLoader = AppWidgetHelper.getInstance(context);
			packageManager = context.getPackageManager();
			labelCache = new HashMap<Object, String>();
			collator = Collator.getInstance();
		}

		@Override
		public final int compare(Object o1, Object o2) {
			String label1;
			if (labelCache.containsKey(o1)) {
				label1 = labelCache.get(o1);
			} else {
				if (o1 instanceof AppWidgetProviderInfo) {
					label1 = widgetLoader.getLabel((AppWidgetProviderInfo) o1);
				} else {
					label1 = ((ResolveInfo) o1).loadLabel(packageManager).toString().trim();
				}
				labelCache.put(o1, label1);
			}
			String label2;
			if (labelCache.containsKey(o2)) {
				label2 = labelCache.get(o2);
			} else {
				if (o2 instanceof AppWidgetProviderInfo) {
					label2 = widgetLoader.getLabel((AppWidgetProviderInfo) o2);
				} else {
					label2 = ((ResolveInfo) o2).loadLabel(packageManager).toString().trim();
				}
				labelCache.put(o2, label2);
			}
			return collator.compare(label1, label2);
		}
	}
	
}
