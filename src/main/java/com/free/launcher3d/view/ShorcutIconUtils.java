/*
 * Provides the launcher's quick-tool actions. Static helpers read or change device state
 * (brightness mode, ringer, airplane mode, Bluetooth, vibration), and others open system or app
 * screens (dialer, messaging, browser, store page, settings). loadShortcuts builds one
 * Shortcuticon per entry of R.array.tools. onShortcutClick dispatches a tap on that item's type,
 * and updateShortcutIcon uses the same type plus the current device state to pick the icon and
 * title color. Instance methods read the Context held by the singleton from getInstance. Many
 * actions go through Launcher.getInstance() and its startIntentSafely, so a Launcher instance must
 * exist before they run.
 */
package com.free.launcher3d.view;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherModel;
import com.free.launcher3d.R;
import com.free.launcher3d.bean.Shortcuticon;
import com.free.launcher3d.feedback.FeedBackActivity;
import com.free.launcher3d.permission.PermissionLauncher;
import com.free.launcher3d.settings.SettingActivity;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ShorcutIconUtils {

    /**
     * Created lazily by getInstance and kept for the rest of the process.
     */
    static ShorcutIconUtils instance;

    /**
     * Context used by the instance methods when they call the static helpers; it is set once, at
     * construction.
     */
    Context context;

    public ShorcutIconUtils(Context contex) {
        this.context = contex;
    }

    /**
     * Expects infos[0] to be a package name and infos[1] an activity class name, the same shape
     * resolveLauncherActivity returns. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static Intent createLauncherIntent(String[] infos) {
        Intent result = new Intent(Intent.ACTION_MAIN);
        result.addCategory(Intent.CATEGORY_LAUNCHER);
        result.setComponent(new ComponentName(infos[0], infos[1]));
        // The action and category were set just above, so this test passes and the new-task and
        // reset flags are added every time.
        if (result.getAction() != null && result.getCategories() != null && result.getAction().equals(Intent.ACTION_MAIN) && result.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return result;
    }

    /**
     * Double-checked locking, so the lock is taken only while no instance exists yet. The Context
     * passed on the first call is the one kept; later calls return that same instance and ignore
     * their argument.
     */
    public static ShorcutIconUtils getInstance(Context contex) {
        if (instance == null) {
            synchronized (ShorcutIconUtils.class) {
                if (instance == null) {
                    instance = new ShorcutIconUtils(contex);
                }
            }
        }
        return instance;
    }

    /**
     * Writes the raw brightness value into the system settings table. No range check is done here.
     */
    public static void setScreenBrightness(final Context context, int brightness) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        // Notifying on the brightness URI tells any ContentObserver registered for it to re-read
        // the value right away.
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * getLaunchIntentForPackage gives null when the package is not installed or has no launcher
     * activity. In that case nothing starts and no error is raised.
     */
    public static void launchApp(Context context, String pkg) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * A SecurityException is printed and the airplane mode settings screen is opened instead, so
     * the user can switch it there.
     */
    public static void setAirplaneMode(final Context context, boolean is) {
        try {
            // Stores 1 for on and 0 for off, the same encoding isAirplaneModeOn reads back with
            // its == 1 test.
            Settings.System.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, is ? 1 : 0);
            // 广播飞行模式信号的改变，让相应的程序可以处理。
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", is);
            context.sendBroadcast(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
            Launcher.getInstance().startIntentSafely(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        }


    }

    /**
     * The explicit package and class pair plus the launcher category resolves to null when that
     * activity is missing. findMmsIntent relies on this to probe its candidates in turn.
     */
    public static boolean isActivityAvailable(Context context, String pkg, String cls) {
        Intent intent = new Intent();
        intent.setClassName(pkg, cls);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Only the first match is used when several activities answer the intent. An empty result
     * gives null, which callers treat as "not found".
     */
    private static String[] resolveLauncherActivity(PackageManager pm, Intent tempItent) {
        String[] result = null;
        List<ResolveInfo> resolves = pm.queryIntentActivities(tempItent, 0);

        // The array is built only when at least one activity matched, so callers always get either
        // null or two non-null-slot entries.
        if (resolves.size() != 0) {
            result = new String[2];
            result[0] = resolves.get(0).activityInfo.applicationInfo.packageName;
            result[1] = resolves.get(0).activityInfo.name;
        }
        return result;
    }

    /**
     * Builds a MAIN intent with the given category. For example, findAppMessagingIntent passes
     * CATEGORY_APP_MESSAGING to find the default messaging app.
     */
    private static String[] resolveActivityForCategory(PackageManager pm, String category) {
        Intent tempItent = new Intent(Intent.ACTION_MAIN, null);
        tempItent.addCategory(category);
        return resolveLauncherActivity(pm, tempItent);
    }

    public static void setAutoBrightness(Context context, boolean is) {
        if (is) {
            enableAutoBrightness(context);
        } else {
            disableAutoBrightness(context);
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Flips the adapter based on its state at the time of the call. enable and disable are
     * asynchronous, so isBluetoothEnabled may still report the old state right after this returns.
     */
    public static void toggleBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        } else {
            bluetoothAdapter.enable();
        }
    }

    /**
     * True selects the silent ringer mode; false returns to normal ringing.
     */
    public static void setSilentMode(Context context, boolean is) {
        if (is) {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            // Re-applies the current ring volume to itself with no flags, so no volume UI is shown
            // and the level does not change.
            mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mAudioManager.getStreamVolume(AudioManager.STREAM_RING), 0);
        }
    }

    /**
     * The dialer opens only after Launcher reports that the phone permission was granted;
     * otherwise a short toast is shown. ACTION_DIAL with no data opens an empty dial pad.
     */
    public static void openDialer(final Context context) {
        Launcher.getInstance().requestPhonePermission(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Launcher.getInstance().startIntentSafely(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(Launcher.getInstance(), "permission failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Offers two choices. Index 0 opens the store page through openMarket; any other index opens
     * FeedBackActivity, posted to the UI thread.
     */
    private void showStarDialog() {
        String[] items = new String[]{Launcher.getInstance().getString(R.string.menu_launcher_star_like), Launcher.getInstance().getString(R.string.menu_launcher_star_unlike)};
        AlertDialog.Builder builder = new AlertDialog.Builder(Launcher.getInstance());
        builder.setTitle(Launcher.getInstance().getString(R.string.menu_launcher_star_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (i == 0) {
                    openMarket();
                } else {
                    Launcher.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Launcher.getInstance(), FeedBackActivity.class);
                            Launcher.getInstance().startIntentSafely(intent);
                        }
                    });
                }
            }
        });
        builder.create().show();
    }

    /**
     * Once the SMS permission is granted, this first asks the package manager for the default
     * messaging app by category. Only if that yields null does it fall back to the fixed candidate
     * list in findMmsIntent.
     */
    public static void openSms(final Context context) {
        Launcher.getInstance().requestSmsPermission(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    try {
                        // A null result here means no activity declared CATEGORY_APP_MESSAGING.
                        Intent intent = findAppMessagingIntent(context);
                        if (intent == null) {
                            intent = findMmsIntent(context);
                        }
                        Launcher.getInstance().startIntentSafely(intent);
                    } catch (ActivityNotFoundException e1) {

                    }
                } else {
                    Toast.makeText(Launcher.getInstance(), "sms permission failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens the store entry through a market scheme URI. It starts the activity only if something
     * resolves the intent, and shows a toast when nothing does.
     */
    private void openMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + "com.phone.launcher.android_live_HD_wallpaper_efficiency_customize_apsu"));
            if (intent.resolveActivity(Launcher.getInstance().getPackageManager()) != null) {
                Launcher.getInstance().startIntentSafely(intent);
            } else {
                intent.setData(Uri.parse("market://details?id=" + "com.phone.launcher.android_live_HD_wallpaper_efficiency_customize_apsu"));
                if (intent.resolveActivity(Launcher.getInstance().getPackageManager()) != null) {
                    Launcher.getInstance().startIntentSafely(intent);
                } else {
                    Toast.makeText(Launcher.getInstance(), "您没安装应用市场，连浏览器也没有", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (ActivityNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Opens the browser chosen for CATEGORY_APP_BROWSER. If starting it throws for any reason, it
     * falls back to the first app that handles web links.
     */
    public static void openBrowser(final Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_BROWSER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Launcher.getInstance().startIntentSafely(intent);
        } catch (ActivityNotFoundException e1) {
            launchDefaultBrowser(context);
        } catch (Exception ex) {
            launchDefaultBrowser(context);
        }
    }


    /**
     * Opens the group or page in the social app only when its package is installed. The URI format
     * comes from getFacebookUrl; without the app a toast is shown instead.
     */
    private void openFacebook() {
        if (LauncherModel.isPackageInstalled(Launcher.getInstance(), "com.facebook.katana")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getFacebookUrl(Launcher.getInstance())));
            Launcher.getInstance().startIntentSafely(intent);
        } else {
            Toast.makeText(Launcher.getInstance(), "app not installed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries fixed package and activity pairs in order and stops at the first one
     * isActivityAvailable resolves. Earlier entries therefore take priority when several exist. It
     * returns null when none is present.
     */
    public static Intent findMmsIntent(Context context) {
        Intent result = null;
        if (isActivityAvailable(context, "com.android.mms", "com.android.mms.ui.ConversationList")) {
            String[] infos = new String[2];
            infos[0] = "com.android.mms";
            infos[1] = "com.android.mms.ui.ConversationList";
            result = createLauncherIntent(infos);
        } else if (isActivityAvailable(context, "com.android.contacts", "com.android.mms.ui.BootActivity")) {
            String[] infos = new String[2];
            infos[0] = "com.android.contacts";
            infos[1] = "com.android.mms.ui.BootActivity";
            result = createLauncherIntent(infos);
        } else if (isActivityAvailable(context, "com.android.mms", "com.android.mms.ui.ConversationComposer")) {
            String[] infos = new String[2];
            infos[0] = "com.android.mms";
            infos[1] = "com.android.mms.ui.ConversationComposer";
            result = createLauncherIntent(infos);
        } else if (isActivityAvailable(context, "com.android.mms", "com.android.mms.ui.MmsTabActivity")) {
            String[] infos = new String[2];
            infos[0] = "com.android.mms";
            infos[1] = "com.android.mms.ui.MmsTabActivity";
            result = createLauncherIntent(infos);
        } else if (isActivityAvailable(context, "com.htc.sense.mms", "com.htc.sense.mms.ui.ConversationList")) {
            String[] infos = new String[2];
            infos[0] = "com.htc.sense.mms";
            infos[1] = "com.htc.sense.mms.ui.ConversationList";
            result = createLauncherIntent(infos);
        } else if (isActivityAvailable(context, "com.htc.sense.mms", "com.htc.sense.mms.ui.MessageTabActivity")) {
            String[] infos = new String[2];
            infos[0] = "com.htc.sense.mms";
            infos[1] = "com.htc.sense.mms.ui.MessageTabActivity";
            result = createLauncherIntent(infos);
        } else if (isActivityAvailable(context, "com.lenovo.ideafriend", "com.lenovo.ideafriend.alias.MmsActivity")) {
            String[] infos = new String[2];
            infos[0] = "com.lenovo.ideafriend";
            infos[1] = "com.lenovo.ideafriend.alias.MmsActivity";
            result = createLauncherIntent(infos);
        } else if (isActivityAvailable(context, "com.motorola.messaging", "com.motorola.messaging.activity.ConversationListActivity")) {
            String[] infos = new String[2];
            infos[0] = "com.motorola.messaging";
            infos[1] = "com.motorola.messaging.activity.ConversationListActivity";
            result = createLauncherIntent(infos);
        } else if (isActivityAvailable(context, "com.sonyericsson.conversations", "com.sonyericsson.conversations.ui.ConversationListActivity")) {
            String[] infos = new String[2];
            infos[0] = "com.sonyericsson.conversations";
            infos[1] = "com.sonyericsson.conversations.ui.ConversationListActivity";
            result = createLauncherIntent(infos);
        } else if (isActivityAvailable(context, "com.google.android.talk", "com.google.android.talk.SigningInActivity")) {
            String[] infos = new String[2];
            infos[0] = "com.google.android.talk";
            infos[1] = "com.google.android.talk.SigningInActivity";
            result = createLauncherIntent(infos);
        } else if (isActivityAvailable(context, "com.android.mms", "com.android.mms.ui.BootActivity")) {
            String[] infos = new String[2];
            infos[0] = "com.android.mms";
            infos[1] = "com.android.mms.ui.BootActivity";
            result = createLauncherIntent(infos);
        }
        return result;
    }

    /**
     * Returns a launcher intent for the first activity declaring CATEGORY_APP_MESSAGING, or null
     * when none exists.
     */
    public static Intent findAppMessagingIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        String category = Intent.CATEGORY_APP_MESSAGING;

        final String[] infos = resolveActivityForCategory(pm, category);
        // resolveLauncherActivity returns either null or a two-element array, so this test accepts
        // exactly the found case.
        if (infos != null && infos.length == 2) {
            return createLauncherIntent(infos);
        }
        return null;
    }

    /**
     * Finds apps that can view a bare http URI and takes the first match. It starts that package's
     * launch activity through launchApp, not the resolved viewer activity itself. If nothing
     * matches, nothing happens.
     */
    public static void launchDefaultBrowser(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent defaultBrowserIntent = new Intent(Intent.ACTION_VIEW);
        defaultBrowserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        defaultBrowserIntent.setData(Uri.parse("http://"));
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(defaultBrowserIntent, 32);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            ResolveInfo resolveInfo = resolveInfos.get(0);
            if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null) {
                // Only the package name is passed on, so the package's own launcher entry decides
                // which screen opens.
                launchApp(context, resolveInfo.activityInfo.packageName);
            }
        }
    }


    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * A missing setting defaults to 0, so this reports off when the value was never written.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Reports false both for manual mode and when the mode setting cannot be found.
     */
    public static boolean isAutoBrightnessOn(Context context) {
        boolean automicBrightness = false;
        final ContentResolver resolver = context.getContentResolver();
        try {
            automicBrightness = Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return automicBrightness;
    }

    /**
     * Switches the brightness mode to automatic, then notifies observers of the brightness URI so
     * they re-read the screen state.
     */
    public static void enableAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Mirror of enableAutoBrightness: sets manual mode and sends the same brightness-URI
     * notification.
     */
    public static void disableAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Returns one of the AudioManager RINGER_MODE_* constants. onShortcutClick and
     * updateShortcutIcon compare against these for the silent and vibrate tools.
     */
    public static int getRingerMode(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager.getRingerMode();
    }

    /**
     * Returns -1 when the setting is not found, so callers can tell a failed read from a stored
     * value.
     */
    public static int getScreenBrightness(Context context) {
        int value = -1;
        try {
            value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e)

        {
            e.printStackTrace();
        }
        return value;
    }

    private static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // In the platform pattern format the first entry is a delay and the second a vibration
        // length. This waits 1000 ms, then vibrates for 1400 ms; the repeat index of -1 plays it
        // once.
        long[] pattern = {1000, 1400};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Stops any vibration in progress, such as the one started by vibrate. A null vibrator service
     * is tolerated.
     */
    private static void cancelVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Called for tool type 19; it does nothing.
     */
    public void onNoAction() {
    }

    /**
     * The type matches the index assigned in loadShortcuts. Toggle tools read the current state
     * and set the opposite, so repeated taps alternate. Types 12 and 13, and any type above 20,
     * reach the default branch and do nothing.
     */
    public void onShortcutClick(View v, Shortcuticon item) {
        // type is the index of the entry in R.array.tools
        switch (item.type) {
            case 0:
                Launcher.getInstance().getWorkspace().openDrawerAt(107);
                break;
            case 1:
                PermissionLauncher.launchWallpaperAfterPermission();
                break;
            case 2:
                Launcher.getInstance().getWorkspace().handleItemAction(null, 19);
                break;
            case 3:
                Launcher.getInstance().getWorkspace().handleItemAction(null, 23);
                break;
            case 4:
                Intent intent = new Intent(Launcher.getInstance(), SettingActivity.class);
                Launcher.getInstance().startIntentSafely(intent);
                break;
            case 5:
                Launcher.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Launcher.getInstance(), FeedBackActivity.class);
                        Launcher.getInstance().startIntentSafely(intent);
                    }
                });
                break;
            case 6:
                openFacebook();
                break;
            case 7:
                Launcher.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Launcher.getInstance().pickAppWidget();
                    }
                });
                break;
            case 8:
                Launcher.getInstance().showTagLayout();
                break;
            case 9:
                showStarDialog();
                break;
            case 10:
                Intent intent2 = new Intent(Launcher.getInstance(), SettingActivity.class);
                Launcher.getInstance().startIntentSafely(intent2);
                break;
            case 11:
                openSettings();
                break;
            // Example: with automatic mode on, isAutoBrightnessOn returns true and the switch goes
            // to manual; the next tap switches it back.
            case 14:
                if (isAutoBrightnessOn(context)) {
                    setAutoBrightness(context, false);
                } else {
                    setAutoBrightness(context, true);
                }
                break;
            // Any mode other than silent, vibrate included, is treated as "not silent", so this
            // tap switches to silent.
            case 15:
                if (getRingerMode(context) == AudioManager.RINGER_MODE_SILENT) {
                    setSilentMode(context, false);
                } else {
                    setSilentMode(context, true);
                }
                break;
            case 16:
                if (isAirplaneModeOn(context)) {
                    setAirplaneMode(context, false);
                } else {
                    setAirplaneMode(context, true);
                }
                break;
            case 17:
                // Leaving vibrate mode stops any running vibration first, then restores normal
                // ringing. Entering it plays one short buzz as feedback before switching the
                // ringer mode.
                if (getRingerMode(context) == AudioManager.RINGER_MODE_VIBRATE) {
                    cancelVibrate(context);
                    ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                } else {
                    vibrate(context);
                    ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }
                break;
            // Location cannot be toggled from here, so this opens the system location settings
            // screen.
            case 18:
                Intent intentGps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                Launcher.getInstance().startIntentSafely(intentGps);
                break;
            case 19:
                onNoAction();
                break;
            case 20:
                toggleBluetooth();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same type numbering as onShortcutClick. For stateful tools, a white title means the
     * feature is on and a gray one means off. The view is not updated on its own after a toggle,
     * so call this again to refresh it.
     */
    public void updateShortcutIcon(Shortcuticon item, ImageView iconView, TextView titleView) {
        switch (item.type) {
            case 0:
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_launcher_effect));
                break;
            case 1:
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_theme));
                break;
            case 2:
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_launcher_edit));
                break;
            case 3:
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_launcher_iconsize));
                break;
            case 4:
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_launcher_gridsize));
                break;
            case 5:
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_launcher_feedback));
                break;
            case 6:
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_launcher_feedback_facebook));
                break;
            case 7:
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_launcher_add_tools));
                break;
            case 8:
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_launcher_new_folder));
                break;
            case 9:
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_launcher_star));
                break;
            case 10:
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_launcherset));
                break;
            case 11:
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_systemset));
                break;
            case 14:
                if (isAutoBrightnessOn(context)) {
                    titleView.setTextColor(Color.WHITE);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_brightness_auto));
                } else {
                    titleView.setTextColor(Color.GRAY);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_brightness_off));
                }
                break;
            case 15:
                if (getRingerMode(context) == AudioManager.RINGER_MODE_SILENT) {
                    titleView.setTextColor(Color.WHITE);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_mute_on));
                } else {
                    titleView.setTextColor(Color.GRAY);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_mute_off));
                }
                break;
            case 16:
                if (isAirplaneModeOn(context)) {
                    titleView.setTextColor(Color.WHITE);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_flight_mode_on));
                } else {
                    titleView.setTextColor(Color.GRAY);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_flight_mode_off));
                }
                break;
            case 17:
                if (getRingerMode(context) == AudioManager.RINGER_MODE_VIBRATE) {
                    titleView.setTextColor(Color.WHITE);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_vibrate_on));
                } else {
                    titleView.setTextColor(Color.GRAY);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_vibrate_off));
                }
                break;
            case 18:
                if (isGpsEnabled(context)) {
                    titleView.setTextColor(Color.WHITE);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_gps_on));
                } else {
                    titleView.setTextColor(Color.GRAY);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_gps_off));
                }
                break;
            case 19:
                // isTorchAvailable always returns true, so this tool always shows the on icon with
                // a white title.
                if (isTorchAvailable(context)) {
                    titleView.setTextColor(Color.WHITE);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_torch_on));
                } else {
                    titleView.setTextColor(Color.GRAY);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_torch_off));
                }
                break;
            case 20:
                if (isBluetoothEnabled()) {
                    titleView.setTextColor(Color.WHITE);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_bluetooth_on));
                } else {
                    titleView.setTextColor(Color.GRAY);
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.status_bar_toggle_bluetooth_off));
                }
                break;
            default:
                break;
        }
    }


    /**
     * Makes one item per string in R.array.tools, in array order. Each item's location and type
     * both equal its index; for example, the third string gets type 2. The context argument is
     * used here instead of the stored field.
     */
    public List<Shortcuticon> loadShortcuts(Context context) {
        List<Shortcuticon> items = new ArrayList<Shortcuticon>();

        String[] shortcuicon = context.getResources().getStringArray(R.array.tools);
        for (int i = 0; i < shortcuicon.length; i++) {
            Shortcuticon item = new Shortcuticon();
            item.setTitle(shortcuicon[i]);
            item.location = i;
            item.setType(i);
            items.add(item);
        }
        return items;
    }

    /**
     * Returns true for every context.
     */
    public boolean isTorchAvailable(Context context) {
        return true;
    }

    /**
     * The new-task flag allows the start from a non-activity context, and the reset flag brings an
     * existing settings task to its root.
     */
    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Launcher.getInstance().startIntentSafely(intent);
    }

    /**
     * Chooses the URI form from the installed app's version code. Versions at or above the
     * threshold get the facewebmodal link that wraps a web address; older ones get a page URI.
     * When the package is absent, NameNotFoundException leads to the plain web address.
     */
    public String getFacebookUrl(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + "https://www.facebook.com/groups/example-launcher-group/";
            } else {
                return "fb://page/" + "example.page";
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "https://www.facebook.com/groups/example-launcher-group/";
        }
    }

}
