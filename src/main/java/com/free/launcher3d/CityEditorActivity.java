/*
 * Lets the user search for a city by name and pick one as the weather location. Each edit to the
 * input resets the list to a waiting row and schedules a search two seconds later, cancelling any
 * earlier pending search, so only the last text typed is sent. searchCity queries the weather find
 * service through UserUseCase and feeds the result into CityAdapter. The adapter's state field
 * chooses between a waiting row, the city rows and a no-match row. Tapping a city saves its id to
 * LauncherPrefs, stops the launcher's weather updates if the launcher exists, and closes the
 * screen.
 */
package com.free.launcher3d;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.free.launcher3d.api.UserUseCase;
import com.free.launcher3d.bean.OpenWeatherBean;
import com.free.launcher3d.bean.OpenWeatherSearchBean;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class CityEditorActivity extends AppCompatActivity implements View.OnClickListener {
    private View backButton;
    private View cancelButton;
    private EditText cityInput;
    private ListView resultList;
    private CityAdapter resultAdapter;
    /**
     * Subscription of the latest search. It is kept so that a newer search, an emptied query or
     * onDestroy can cancel it before its result reaches the adapter.
     */
    Subscription weatherSubscription;
    /**
     * Main-thread handler that carries the delayed search; removeCallbacksAndMessages(null) on it
     * drops any search not yet started.
     */
    Handler handler = new Handler();

    public CityEditorActivity() {
        this.backButton = null;
        this.cancelButton = null;
        this.cityInput = null;
        this.resultList = null;
        this.resultAdapter = null;
    }

    private void initViews() {
        this.backButton = findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.cancelButton = findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(this);
        this.cityInput = (EditText) findViewById(R.id.city_input);
        this.cityInput.addTextChangedListener(new CityTextWatcher());
        this.resultList = (ListView) findViewById(R.id.search_result_list);
        this.resultAdapter = new CityAdapter(this);
        this.resultList.setAdapter(this.resultAdapter);
        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for the waiting and no-match rows, so tapping a placeholder
                // only hides the keyboard and keeps the screen open.
                Object item = resultAdapter.getItem(position);
                if (item == null || !(item instanceof OpenWeatherBean)) {
                    ((InputMethodManager) CityEditorActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return;
                }
                // The numeric city id is stored as text.
                LauncherPrefs.setWeatherCityCode("" + ((OpenWeatherBean) item).id);
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().stopWeatherUpdates();
                }
                ((InputMethodManager) CityEditorActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                CityEditorActivity.this.finish();
            }
        });
    }

    public void searchCity(final String city) {
        String units = LauncherPrefs.getWeatherUnits();

        // Unsubscribing the previous request first means a slower, older query cannot overwrite
        // the list after a newer one arrives.
        if (weatherSubscription != null) weatherSubscription.unsubscribe();
        weatherSubscription = UserUseCase.getWeatherSearch("https://openweathermap.org/data/2.5/find?q=" + city + "&type=like&sort=population&cnt=30&appid=YOUR_OPENWEATHERMAP_APP_ID&units=" + units + "&_=1525399131433")
                .subscribe(new Subscriber<OpenWeatherSearchBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    public void onNext(OpenWeatherSearchBean value) {
                        // A null value, a null list or an empty list all fall through to the
                        // no-match state, as an error does below.
                        if (value != null && value.list != null && value.list.size() > 0) {
                            resultList.setVisibility(View.VISIBLE);
                            resultAdapter.setCities(value.list);
                            return;
                        }
                        resultAdapter.setState(2);
                    }

                    public void onError(Throwable e) {
                        resultAdapter.setState(2);
                    }
                });
    }

    /**
     * Passing 0 for both animations closes the screen without a transition on every finish call,
     * whether from the back button or after a city is picked.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.back) {
            finish();
        } else if (vId == R.id.cancel) {
            // Clearing the text fires afterTextChanged with an empty string, which cancels any
            // pending search and hides the list.
            this.cityInput.getEditableText().clear();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_editor);
        initViews();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending search and the live subscription stops either of them from touching
        // views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (weatherSubscription != null) weatherSubscription.unsubscribe();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    class CityItemHolder {
        public TextView nameView;

        CityItemHolder() {
        }
    }

    /**
     * Adapter for the search list. The state field, set through setState or setCities, decides
     * both the row count and which layout each row uses.
     */
    private class CityAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        List<OpenWeatherBean> cities;
        // 0 = waiting, 1 = results, 2 = no match
        private int state = 0;

        /**
         * Any state other than results empties the city list, so getItem cannot return stale
         * cities later.
         */
        public void setState(int targetState) {
            state = targetState;
            if (state != 1 && cities != null) {
                cities.clear();
            }
            notifyDataSetChanged();
        }

        public void setCities(List<OpenWeatherBean> list) {
            // The previous list is emptied before it is replaced, and a null or empty new list
            // switches to the no-match state.
            if (cities != null) {
                cities.clear();
            }
            if (list != null && list.size() > 0) {
                cities = list;
                state = 1;
            } else {
                state = 2;
            }
            notifyDataSetChanged();
        }

        public CityAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * The waiting and no-match states each show exactly one placeholder row, while the results
         * state shows one row per city.
         */
        public int getCount() {
            if (state == 1) {
                if (cities != null) {
                    return cities.size();
                }
                return 0;
            }
            return 1;
        }

        public Object getItem(int position) {
            if (state != 1 || cities == null || position < 0 || position >= cities.size()) {
                return null;
            }
            return cities.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * There is one view type per state. Because getItemViewType returns the state, a recycled
         * convertView always comes from the layout of the current state.
         */
        public int getViewTypeCount() {
            return 3;
        }

        public int getItemViewType(int position) {
            return state;
        }

        public View getView(int position, View convertView, ViewGroup container) {
            View v = convertView;
            if (v == null) {
                if (state == 1) {
                    v = inflater.inflate(R.layout.item_city_selected, container, false);
                    CityItemHolder holder = new CityItemHolder();
                    holder.nameView = (TextView) v.findViewById(R.id.city_item_name);
                    v.setTag(holder);
                } else if (state == 0) {
                    v = inflater.inflate(R.layout.item_city_waiting, container, false);
                } else {
                    v = inflater.inflate(R.layout.item_city_no_match, container, false);
                }
            }
            // Placeholder layouts need no binding and are returned as inflated.
            if (state != 1 || cities == null || position >= cities.size()) {
                return v;
            }
            // Row text joins the city name and the country with a hyphen; for example, London and
            // GB give London-GB.
            String c = cities.get(position).name + "-" + cities.get(position).sys.country;
            Object tag = v.getTag();
            // Only rows created in the results branch carry a CityItemHolder tag; any other view
            // is returned without text.
            if (tag == null || !(tag instanceof CityItemHolder)) {
                return v;
            }
            ((CityItemHolder) tag).nameView.setText(c);
            return v;
        }
    }

    private class CityTextWatcher implements TextWatcher {
        private CityTextWatcher() {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int i, int count) {
            // The clear button is visible only while there is text to clear.
            if (s.length() > 0) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }

        public void afterTextChanged(Editable s) {
            final String query = s.toString();
            // Example: typing P, a and r within two seconds posts three searches, but each one
            // removes the one before it. Only Par is sent, two seconds after the last key.
            if (query.length() > 0) {
                resultList.setVisibility(View.VISIBLE);
                resultAdapter.setState(0);
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        searchCity(query);
                    }
                }, 2000);
                return;
            }
            // An empty query cancels both the pending search and the running one, and hides the
            // list.
            handler.removeCallbacksAndMessages(null);
            if (weatherSubscription != null) weatherSubscription.unsubscribe();
            resultList.setVisibility(View.GONE);
        }
    }
}
