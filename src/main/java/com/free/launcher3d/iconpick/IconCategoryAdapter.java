/*
 * Builds each category page in code as a vertical LinearLayout holding a title TextView above a
 * nested four-column RecyclerView. Binding a page gives its grid a new IconGridAdapter over that
 * category's icons, and every grid shares the one pick listener. Each grid adapter keeps the
 * listener it was built with, so call setListener before pages are bound; otherwise grids already
 * shown keep the old listener until they are bound again.
 */
package com.free.launcher3d.iconpick;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One full-size page per icon category: its title over a grid of its icons. A picked icon goes
 * to the listener.
 */
public class IconCategoryAdapter extends RecyclerView.Adapter<IconCategoryAdapter.ViewHolder> {

    /**
     * Stays null until setItems runs, and getItemCount then reports zero pages.
     */
    private List<IconPack.IconCategory> items;
    private IconGridAdapter.IconPickListener listener;

    public void setItems(List<IconPack.IconCategory> items) {
        this.items = items;
        // Rebinds every page, so each one gets a new grid adapter for its category.
        notifyDataSetChanged();
    }

    /**
     * Only pages bound after this call use the new listener.
     */
    public void setListener(IconGridAdapter.IconPickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Converts dp to pixels; at density 2.0, 16 dp becomes 32 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView title = new TextView(context);
        int padding = (int) (16 * density);
        title.setPadding(padding, padding, padding, (int) (8 * density));
        // The plain setTextSize overload takes scaled pixels (sp).
        title.setTextSize(18);
        page.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 4));
        // A height of 0 with weight 1 gives the grid all the height left under the title, so the
        // grid scrolls inside the page rather than growing it.
        page.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return new ViewHolder(page, title, grid);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IconPack.IconCategory category = items.get(position);
        holder.title.setText(category.title);
        // A recycled page may have shown another category, so a fresh adapter is set on every
        // bind.
        holder.grid.setAdapter(new IconGridAdapter(category.icons, listener));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final RecyclerView grid;

        ViewHolder(View itemView, TextView title, RecyclerView grid) {
            super(itemView);
            this.title = title;
            this.grid = grid;
        }
    }
}
