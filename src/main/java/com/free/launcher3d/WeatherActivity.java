/*
 * Screen that shows weather in an embedded web view and offers a shortcut to a clock app.
 * setupViews runs from onCreate after the layout is set. It picks a page from the stored city
 * code, then the location-based code, then the site's start page. onResume reloads only when the
 * stored city code has changed to a non-empty value since the last load, such as after returning
 * from the city editor. The cancel button opens a clock app by trying the stock desk clock, then
 * the alarms screen, then a scan of launcher activities.
 */
package com.free.launcher3d;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.free.launcher3d.utils.AppFilterConfig;
import com.free.launcher3d.webview.NewsWebView;

import java.util.List;

public class WeatherActivity extends AppCompatActivity implements View.OnClickListener {
    private View cancelButton = null;
    private View backButton=null;
    private TextView cityInput;
    private NewsWebView webView;
    /**
     * Remembers the code behind the last loaded page so onResume can tell whether it changed.
     */
    String cityCode;
    /**
     * Must run after setContentView, because every view here is looked up by id.
     */
    private void setupViews() {
        webView = (NewsWebView) findViewById(R.id.search_result_list);
        cityInput = (TextView) findViewById(R.id.city_input);
        cityInput.setOnClickListener(this);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        cityCode=LauncherPrefs.getWeatherCityCode();
        String url;
        // A user-chosen code wins over the location code. An empty or null code counts as unset.
        if(!TextUtils.isEmpty(cityCode)){
            Log.d("OpenWeatherMapManage","code");
            url="https://openweathermap.org/city/"+cityCode;
        }else{
            String cityCodelocation=LauncherPrefs.getWeatherLocationCityCode();
            if(!TextUtils.isEmpty(cityCodelocation)){
                url="https://openweathermap.org/city/"+cityCodelocation;
            }else{
                url="https://openweathermap.org/";
            }
        }

        webView.loadUrl(url);
    }
    /**
     * Three fallbacks, each tried only when the one before cannot resolve. The method returns
     * after the first activity it starts.
     */
    public void openClockApp() {
        PackageManager packageManager=this.getApplication().getPackageManager();
        // An explicit component for the stock desk clock. resolveActivity returns null when that
        // package or class is not installed.
        Intent resolveIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setComponent(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"));
        if (packageManager.resolveActivity(resolveIntent, 0x10000) != null) {
            startActivity(resolveIntent);
        } else {
            // ACTION_SHOW_ALARMS exists from API 19, so older devices go straight to the scan.
            if (Build.VERSION.SDK_INT >= 19) {
                Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                    return;
                }
            }

            // Last fallback is to scan every launcher activity. The first one that
            // AppFilterConfig.isClockApp accepts and that still resolves is started. If none
            // match, nothing opens.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> rInfos = packageManager.queryIntentActivities(intent, 0);
            if (rInfos != null && rInfos.size() > 0) {
                for (ResolveInfo reInfo : rInfos) {
                    String pkgName = reInfo.activityInfo.packageName;
                    String className = reInfo.activityInfo.name;
                    if (AppFilterConfig.isClockApp(pkgName, className)) {
                        ComponentName componentName = new ComponentName(reInfo.activityInfo.packageName, reInfo.activityInfo.name);
                        Intent intents = new Intent(Intent.ACTION_MAIN);
                        intents.addCategory(Intent.CATEGORY_LAUNCHER);
                        intents.setComponent(componentName);
                        // Starts the clock in its own task, as a launcher would.
                        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                        if (intents.resolveActivity(packageManager) != null) {
                            startActivity(intents);
                            return;
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.back) {
            finish();
        } else if (id == R.id.cancel) {
            openClockApp();
        }else if (id == R.id.city_input) {
            startActivity(new Intent(this, CityEditorActivity.class));
            // Called right after startActivity so the editor appears without the default
            // transition animation.
            overridePendingTransition(0, 0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weahter_page);
        setupViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        String cityCodelocation=LauncherPrefs.getWeatherCityCode();
        // webView is null only if setupViews has not run.
        if(webView!=null){

            // An empty or unchanged code keeps the current page. Only the user-chosen code is
            // checked, so a change to the location code alone never reloads.
            if(TextUtils.isEmpty(cityCodelocation)||cityCodelocation.equals(cityCode)){

            }else{
                String  url="https://openweathermap.org/city/"+cityCodelocation;
                cityCode=cityCodelocation;
                webView.loadUrl(url);
            }
        }
    }


}
