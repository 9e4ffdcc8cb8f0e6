/*
 * A plugin view that shows the current time as five images (two hour digits, a separator, two
 * minute digits) and a localized date line. Inflation binds the child views and loads the month
 * and week name arrays, then refreshTime posts a UI-thread redraw built from getTime and getDate.
 * A time receiver, registered only while the view is attached, triggers refreshTime each minute
 * and whenever the clock is set. A host bound through event receives an "openClock" event when the
 * group is clicked.
 */
package com.free.launcher3d.clockview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.free.launcher.iwidget.IHost;
import com.free.launcher.iwidget.IPlugin;
import com.free.launcher3d.R;
import com.free.launcher3d.services.ClockThemeManager;
import com.free.launcher3d.services.ThemeManager;

import java.util.Calendar;
import java.util.Locale;

public class ClockViewGroup extends FrameLayout implements IPlugin {


    ImageView hour1Image, hour2Image, minute1Image, minute2Image, dotImage ;


    TextView dateView;
    FrameLayout bgLayout;

    View contentView = null;

    private String[] weekNames;
    private String [] monthNames;

    IHost host;

    String weatherCity,weatherDesc,weatherTemp;

    public ClockViewGroup(Context context) {
        super(context);
        initView(context);
    }

    public ClockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClockViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Orders the parts by locale language: outside "zh" the month name and day run together, then
     * a space and the weekday; for "zh" the weekday comes first and 日 follows the day. Empty
     * pieces simply drop out of the result.
     */
    private String formatDate(String month, String day, String week) {
        StringBuilder s = new StringBuilder();
        Locale ln = getResources().getConfiguration().locale;
        if (!ln.getLanguage().equals("zh")) {
            s.append(month).append(day).append(" ").append(week);
        }else {
            s.append(week).append(" ").append(month).append(day).append("日");
        }
        return s.toString();
    }

    /**
     * The work is posted to the view's message queue and runs later on the UI thread; it quits
     * silently until bindViews has found the four digit views and the date view.
     */
    private void refreshTime() {
        post(new Runnable() {
            @Override
            public void run() {
                if (hour1Image == null||hour2Image == null||minute1Image == null||minute2Image == null) {
                    return;
                }
                if (dateView == null){
                    return;
                }
                // Without a ClockThemeManager the digit images keep their previous content, but
                // the date text below is still updated.
                ClockThemeManager manager = ThemeManager.getInstance(ClockThemeManager.class);
                if (manager != null) {
                    char[] charArray = getTime().toCharArray();
                    // expected layout "HH:mm": one image per character
                    if (charArray.length == 5) {
                        // Each index feeds one image view: 0 and 1 are hour digits, 2 is the
                        // separator and always loads time_dot.png whatever the character, 3 and 4
                        // are minute digits; "09:45" loads time_0, time_9, time_dot, time_4 and
                        // time_5.
                        for (int i = 0; i < charArray.length; i++) {
                            char a = charArray[i];
                            if (i == 0) {
                                // Glide is given the application context, so the request follows
                                // the application's lifecycle rather than a screen's; dontAnimate
                                // and dontTransform show the theme file as-is.
                                Glide.with(getContext().getApplicationContext())
                                        .load(ClockThemeManager.getClockFile("time_" + a + ".png"))
                                        .dontAnimate()
                                        .dontTransform()
                                        .into(hour1Image);
                            }else if (i == 1) {
                                Glide.with(getContext().getApplicationContext())
                                        .load(ClockThemeManager.getClockFile("time_" + a + ".png"))

                                        .dontAnimate()
                                        .dontTransform()
                                        .into(hour2Image);
                            }else if (i == 2){
                                Glide.with(getContext().getApplicationContext())
                                        .load(ClockThemeManager.getClockFile("time_dot.png"))
                                        .dontAnimate()
                                        .dontTransform()
                                        .into(dotImage);
                            }else if (i == 3) {
                                Glide.with(getContext().getApplicationContext())
                                        .load(ClockThemeManager.getClockFile("time_" + a + ".png"))

                                        .dontAnimate()
                                        .dontTransform()
                                        .into(minute1Image);
                            }else if (i == 4) {
                                Glide.with(getContext().getApplicationContext())
                                        .load(ClockThemeManager.getClockFile("time_" + a + ".png"))

                                        .dontAnimate()
                                        .dontTransform()
                                        .into(minute2Image);
                            }
                        }
                    }
                }
                String formatDate = getDate();
                // An empty date string leaves the previous text in place.
                if (!TextUtils.isEmpty(formatDate)){
                    dateView.setText(formatDate);
                }
                requestLayout();
            }
        });
    }

    /**
     * Takes a 1-based month and uses it directly as the array index, so the array must hold more
     * than month entries; out-of-range input or a short or missing array gives "".
     */
    public String getMonthName(int month) {
        if (month < 1 || month > 12) {
            return "";
        }
        if (monthNames == null || monthNames.length <= month) {
            return "";
        }
        return monthNames[month];
    }

    /**
     * With no bound host a click does nothing.
     */
    void openClock() {
        if (host != null) {
            host.event("openClock");
        }
    }

    /**
     * Inflating with this group as the root attaches the layout as a child and returns the group,
     * so bindViews finds the children through contentView.
     */
    void initView(Context context) {
        contentView = View.inflate(context, R.layout.plugin_sample_clock_group, this);
        bindViews();
    }

    public void setWeather(String city,String weatherDesc,String temp) {
        this.weatherDesc = weatherDesc;
        this.weatherTemp = temp;
        this.weatherCity  = city;
        refreshTime();
    }

    /**
     * Same indexing rule as getMonthName; weekDay is the Calendar DAY_OF_WEEK value, 1 for Sunday
     * through 7 for Saturday, used directly as the index.
     */
    public String getWeekName(int weekDay) {
        if (weekDay < 1 || weekDay > 7) {
            return "";
        }
        if (weekNames == null || weekNames.length <= weekDay) {
            return "";
        }
        return weekNames[weekDay];
    }

    /**
     * Views and name arrays must be bound before the refreshTime call at the end, otherwise that
     * first redraw would quit early.
     */
    void bindViews() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openClock();
            }
        });
        bgLayout = contentView.findViewById(R.id.fl_bg);
        hour1Image = contentView.findViewById(R.id.iv_hour01);
        hour2Image = contentView.findViewById(R.id.iv_hour02);
        dotImage = contentView.findViewById(R.id.iv_dot);
        minute1Image = contentView.findViewById(R.id.iv_minute01);
        minute2Image = contentView.findViewById(R.id.iv_minute02);

        dateView = contentView.findViewById(R.id.tv_date_week);

        monthNames = getContext().getResources().getStringArray(R.array.mounth);
        weekNames = getContext().getResources().getStringArray(R.array.week);
        refreshTime();
    }

    /**
     * Accepts 1 to 31 and returns the number without padding, so 5 becomes "5"; anything else
     * gives "".
     */
    public String formatDay(int day) {
        if (day < 1 || day > 31) {
            return "";
        }
        return String.valueOf(day);
    }


    public void unbindHost() {
        this.host = null;
    }

    /**
     * args[0] must be a String naming the action, otherwise the cast or the switch throws;
     * "bindHost" takes an IHost in args[1], "updateWeather" takes city, description and
     * temperature in args[1] to args[3], and unknown names are ignored.
     */
    @Override
    public void event(Object... args) {
        String method = (String) args[0];
        switch (method) {
            case "bindHost":
                host = (IHost) args[1];
                break;
            case "clear":
                // Unbinding is queued behind any work already posted to the view, such as a
                // pending refresh.
                post(new Runnable() {
                    @Override
                    public void run() {
                        unbindHost();
                    }
                });
                break;
            case "updateWeather":
                setWeather((String) args[1],(String) args[2],(String) args[3]);
                break;
        }
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added to match getMonthName; March gives 2 + 1 = 3.
     */
    protected String getDate() {
        Calendar calendar = Calendar.getInstance();
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int month = 1 + calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return formatDate(getMonthName(month), formatDay(day), getWeekName(week));
    }

    /**
     * Yields two hour digits, a colon and two minute digits. In 24-hour mode 9:05 gives "09:05".
     * In 12-hour mode HOUR runs 0 to 11 and 0 is shown as 12, so 00:30 gives "12:30" and 13:07
     * gives "01:07".
     */
    protected String getTime() {
        StringBuilder b = new StringBuilder();
        boolean is24h = DateFormat.is24HourFormat(getContext());
        Calendar instance = Calendar.getInstance();
        int hour = instance.get(Calendar.HOUR);
        int hour24 = instance.get(Calendar.HOUR_OF_DAY);
        if (is24h) {
            b.append(hour24 < 10 ? "0" + hour24 + "" : hour24 + "" + "");
        } else {
            b.append(hour == 0 ? 12 + "" : (hour < 10 ? "0" + hour + "" : hour + "" + ""));
        }
        b.append(":").append(instance.get(Calendar.MINUTE) < 10 ? "0" + instance.get(Calendar.MINUTE) + "" : instance.get(Calendar.MINUTE) + "" + "");
        return b.toString();
    }

    /**
     * TIME_TICK arrives once a minute and TIME_CHANGED when the clock is set; both only redraw.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                refreshTime();
            } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                refreshTime();
            }
        }
    };

    /**
     * Registration follows window attachment and onDetachedFromWindow unregisters the same
     * receiver; the two must stay paired, since unregistering a receiver that is not registered
     * throws.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        getContext().registerReceiver(timeReceiver, intentFilter);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(timeReceiver);
    }

}
