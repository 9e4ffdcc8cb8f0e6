/*
 * Lets the user pick one icon from an icon pack and returns the choice to the caller as an
 * activity result. onCreate reads the pack and the target app from the launching intent, shows an
 * empty horizontal paging list of categories, and starts CategoryLoadTask, which fetches the
 * categories off the main thread and hands them to the adapter. The adapter calls back
 * onIconPicked, which puts the chosen icon's package and resource into the result and closes the
 * screen.
 */
package com.free.launcher3d.iconpick;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.MenuItem;

import com.free.launcher3d.R;

import java.util.Collections;
import java.util.List;

public class IconPickerActivity extends AppCompatActivity implements IconGridAdapter.IconPickListener {
    private EditIconActivity.IconPackEntry editInfo;
    private IconCategoryAdapter adapter;

    /**
     * Returns false only when there is no intent; missing extras still build an entry, with a null
     * packageName given to IconPackLoader.load or a null resolveInfo given to the entry.
     */
    private boolean initFromIntent() {
        if (getIntent() == null) {
            return false;
        }

        ResolveInfo resolveInfo = getIntent().getParcelableExtra("resolveInfo");
        String packageName = getIntent().getStringExtra("packageName");
        editInfo = new EditIconActivity.IconPackEntry(IconPackLoader.load(this, packageName), resolveInfo, getPackageManager());

        return true;
    }

    @Override
    public void onIconPicked(IconPack.IconItem item) {
        // The caller reads the "packageName" and "resource" extras from this result; the result is
        // set before finish so it is delivered.
        Intent data = new Intent();
        data.putExtra("packageName", item.getPackageName());
        data.putExtra("resource", item.resource);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_picker);

        // Without an intent editInfo stays null and the steps below use it, so the screen closes
        // early.
        if (!initFromIntent()) {
            finish();
            return;
        }

        setTitle(editInfo.label);

        RecyclerView list = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        adapter = new IconCategoryAdapter();
        // Starts empty so the list has data to bind before the background load finishes.
        adapter.setItems(Collections.<IconPack.IconCategory>emptyList());
        adapter.setListener(this);

        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);

        // Snaps the horizontal list so each swipe settles on one whole category page.
        new PagerSnapHelper().attachToRecyclerView(list);

        // Runs after adapter is assigned, since onPostExecute writes to activity.adapter.
        new CategoryLoadTask(this).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    static class CategoryLoadTask extends AsyncTask<Void, Void, List<IconPack.IconCategory>> {
        private final IconPickerActivity activity;

        CategoryLoadTask(IconPickerActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<IconPack.IconCategory> doInBackground(Void... params) {
            // Runs on a background thread so category loading does not block the UI; the list goes
            // to onPostExecute on the main thread.
            return activity.editInfo.iconPack.getCategories();
        }

        @Override
        protected void onPostExecute(List<IconPack.IconCategory> items) {
            activity.adapter.setItems(items);
        }
    }
}
