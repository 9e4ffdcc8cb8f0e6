/*
 * A spinner that lists icon themes loaded by IconThemeLoader and reports the chosen one to its
 * host screen. onFinishInflate starts loadIcons, which fills items on a background thread and then
 * installs IconAdapter on the main thread. When an entry is selected, the host, which must be a
 * ThemePickActivity, gets the selection, and the item gets the info string and subscriber set
 * through setInfo and setListem. release tears this state down.
 */
package com.free.launcher3d.iconpick;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.Toast;

import com.free.launcher3d.R;

import java.util.ArrayList;

public class IconSpinner extends Spinner {

    LayoutInflater inflater;
    private ArrayList<IconInfo> items;
    private Context context;
    /**
     * Must be set before the user selects an entry, or the selection shows an "error" toast
     * instead of being applied.
     */
    String info;
    /**
     * Subscriber handed to each selected IconInfo and unsubscribed in release.
     */
    rx.Subscriber<IconInfo> listener;

    public IconSpinner(Context context) {
        super(context);
        init();
    }

    public IconSpinner(Context context, int mode) {
        super(context, mode);
        init();
    }

    public IconSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        context = getContext();
        inflater = LayoutInflater.from(getContext());

        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections are ignored while items is null or empty.
                if (items != null && items.size() > 0) {
                    // getContext is cast to ThemePickActivity, so this spinner only works inside
                    // that activity; the host is told of the change before the item receives info
                    // and listener.
                    if (info != null) {
                        ((ThemePickActivity) getContext()).selectedIcon = items.get(position);
                        ((ThemePickActivity) getContext()).onSelectionChanged();
                        items.get(position).setInfo(info);
                        items.get(position).setListener(listener);
                    } else {
                        Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The task takes no parameters; loadItems writes the items field directly and returns null, so
     * the String result carries nothing. showItems then builds a fresh IconAdapter, which reads
     * items through getCount and getIcon.
     */
    public void loadIcons() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                return loadItems(params);
            }

            @Override
            protected void onPostExecute(String result) {
                showItems(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String loadItems(String... params) {
                // Runs on the worker thread; the adapter that reads items is created afterwards,
                // in onPostExecute on the main thread.
                items = IconThemeLoader.load(context);
                return null;
            }

            protected void showItems(String result) {
                super.onPostExecute(result);
                setAdapter(new IconAdapter());
            }
        }.execute();
    }

    /**
     * Releases every IconInfo and drops all references. Afterwards getCount reports 0. The
     * listener's unsubscribe is called once, only if one was set.
     */
    public void release() {
        if (items != null) {
            for (IconInfo iconInfo : items) {
                iconInfo.release();
            }
            items.clear();
        }
        items = null;
        // With context and inflater cleared, release should be the last call on this spinner;
        // getView needs inflater to create new rows.
        context = null;
        inflater = null;
        if (listener != null) listener.unsubscribe();
        listener = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Loading starts only on inflation from XML; spinners built with the code constructors
        // must call loadIcons themselves.
        loadIcons();
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setListem(rx.Subscriber<IconInfo> listener) {
        this.listener = listener;
    }

    class IconAdapter extends BaseAdapter {

        public IconInfo getIcon(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            // Reports 0 while items is null, such as before loading completes.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getIcon(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since items carry no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            // Recycled rows reuse the holder stored as the view's tag; the row layout's root must
            // be a CheckedTextView because the inflated view is cast directly.
            if (convertView == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.change_app_icon_spainner_item, null);
                holder.text = (CheckedTextView) v;
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            holder.text.setText(getIcon(position).getLabel());

            return v;
        }

        class ViewHolder {
            public CheckedTextView text;

        }
    }


}
