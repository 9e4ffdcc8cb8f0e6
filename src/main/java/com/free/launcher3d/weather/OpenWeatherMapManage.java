package com.free.launcher3d.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.api.UserUseCase;
import com.free.launcher3d.bean.OpenWeatherBean;

import rx.Subscriber;
import rx.Subscription;

/**
 * Current weather for the clock, from OpenWeatherMap's weather call: for the city chosen in
 * CityEditorActivity, else for the device's last known location (whose city id is then saved as
 * the location city), else for the last location city. temperature ("23°C") and
 * weatherDescription stay null until the first answer; each answer refreshes the clock listeners.
 * While updates run they repeat every UPDATE_INTERVAL. The public methods may be called from any
 * thread; the work runs on the main thread.
 */
public class OpenWeatherMapManage {

    static final String WEATHER_URL = "https://openweathermap.org/data/2.5/weather?";
    static final long UPDATE_INTERVAL = 30 * 60 * 1000;

    public String temperature;
    public String weatherDescription;

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    Subscription subscription;
    boolean updating = false;

    final Runnable update = new Runnable() {
        @Override
        public void run() {
            requestWeather();
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public OpenWeatherMapManage(Context context) {
        this.context = context;
    }

    /**
     * Asks for the weather now and then every UPDATE_INTERVAL.
     */
    public void startUpdates() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    /**
     * Stops the repeats and drops an answer still on its way.
     */
    public void stopUpdates() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }

    /**
     * Starts the updates again if they were stopped, for example after a new city was chosen.
     */
    public void resume() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!updating) {
                    start();
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        stop();
    }

    void start() {
        updating = true;
        handler.removeCallbacks(update);
        update.run();
    }

    void stop() {
        updating = false;
        handler.removeCallbacks(update);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    void requestWeather() {
        String query;
        final boolean located;
        String cityCode = LauncherPrefs.getWeatherCityCode();
        Location location = TextUtils.isEmpty(cityCode) ? lastKnownLocation() : null;
        if (!TextUtils.isEmpty(cityCode)) {
            query = "id=" + cityCode;
            located = false;
        } else if (location != null) {
            query = "lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
            located = true;
        } else if (!TextUtils.isEmpty(LauncherPrefs.getWeatherLocationCityCode())) {
            query = "id=" + LauncherPrefs.getWeatherLocationCityCode();
            located = false;
        } else {
            return;
        }
        final String units = LauncherPrefs.getWeatherUnits();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = UserUseCase.getWeather(WEATHER_URL + query + "&appid=YOUR_OPENWEATHERMAP_APP_ID&units=" + units)
                .subscribe(new Subscriber<OpenWeatherBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // the last weather stays
                    }

                    @Override
                    public void onNext(OpenWeatherBean value) {
                        if (value == null || value.main == null) {
                            return;
                        }
                        temperature = formatTemperature(value.main.temp, units);
                        weatherDescription = value.weather != null && value.weather.size() > 0 ? value.weather.get(0).description : "";
                        if (located) {
                            LauncherPrefs.setWeatherLocationCityCode("" + value.id);
                        }
                        if (Launcher.getInstance() != null) {
                            Launcher.getInstance().updateClockListeners();
                        }
                    }
                });
    }

    /**
     * The newest fix of the enabled providers; null without one or without the location
     * permission.
     */
    Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * OpenWeatherMap answers in kelvin unless units is "metric" (Celsius) or "imperial"
     * (Fahrenheit); the launcher's "kelvin" is shown in Celsius.
     */
    static String formatTemperature(double temp, String units) {
        if ("imperial".equals(units)) {
            return Math.round(temp) + "°F";
        }
        if ("metric".equals(units)) {
            return Math.round(temp) + "°C";
        }
        return Math.round(temp - 273.15) + "°C";
    }
}
