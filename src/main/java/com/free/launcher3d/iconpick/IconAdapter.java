/*
 * Collects the icon choices once, in the constructor, by asking each pack in turn to draw one app.
 * Each choice is shown as a cell built in code, icon over label, held by IconPackAdapter's
 * ViewHolder. The listener may be set or replaced at any time, since it is read only when a cell
 * is tapped.
 */
package com.free.launcher3d.iconpick;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.launcher3d.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of this app's icon as each installed pack draws it, labelled with the pack's name.
 * Packs with no icon for the app are left out. A tap hands the item to the listener.
 */
public class IconAdapter extends RecyclerView.Adapter<IconPackAdapter.ViewHolder> {

    public interface OnEntrySelectedListener {
        void onIconItemSelected(IconItem iconItem);
    }

    private final Context context;
    /**
     * Written only by the constructor and never changed later, so positions and getItemCount stay
     * fixed for the adapter's life.
     */
    private final List<IconItem> items = new ArrayList<>();
    private OnEntrySelectedListener listener;

    /**
     * Loads every icon synchronously on the calling thread and keeps the order of iconPacks, minus
     * the packs with no icon: with three packs where the second has none, the first and third land
     * at positions 0 and 1.
     */
    public IconAdapter(Context context, AppInfo appInfo, List<EditIconActivity.IconPackEntry> iconPacks) {
        this.context = context;
        for (EditIconActivity.IconPackEntry entry : iconPacks) {
            Drawable icon = entry.getIconPack().loadIcon(appInfo);
            if (icon != null) {
                items.add(new IconItem(entry, icon));
            }
        }
    }

    public void setOnEntrySelectedListener(OnEntrySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public IconPackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sizes are dp times density: at density 2 the cell is 176 px wide, with 16 px padding
        // around a 112 px square icon.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (8 * density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setLayoutParams(new RecyclerView.LayoutParams((int) (88 * density), ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(icon, new LinearLayout.LayoutParams((int) (56 * density), (int) (56 * density)));

        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setSingleLine(true);
        layout.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The ViewHolder takes the root, the image and the label in this order; onBindViewHolder
        // fills the image and the label.
        return new IconPackAdapter.ViewHolder(layout, icon, label);
    }

    @Override
    public void onBindViewHolder(IconPackAdapter.ViewHolder holder, int position) {
        final IconItem item = items.get(position);
        holder.icon.setImageDrawable(item.icon);
        holder.label.setText(item.entry.label);
        // A fresh click listener is set on each bind and captures this position's item, so a
        // recycled cell never reports what it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap is ignored.
                if (listener != null) {
                    listener.onIconItemSelected(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One pack's icon for the app. toString gives its reference, "iconPacks/<pack package>".
     */
    public static class IconItem {
        final EditIconActivity.IconPackEntry entry;
        final Drawable icon;

        IconItem(EditIconActivity.IconPackEntry entry, Drawable icon) {
            this.entry = entry;
            this.icon = icon;
        }

        /**
         * Uses the entry's packageName, not its label, so a pack whose packageName is p gives
         * iconPacks/p whatever name it shows.
         */
        @Override
        public String toString() {
            return "iconPacks/" + entry.packageName;
        }
    }
}
