/*
 * Fills one page's grid with IconItems, one ImageView cell each. Binding loads the item's drawable
 * from its pack through IconItem.loadDrawable and sets a click that passes that item to the
 * listener. Both the icon list and the listener are fixed at construction.
 */
package com.free.launcher3d.iconpick;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * A grid of one category's icons, each drawn from its pack. A tap picks the icon.
 */
public class IconGridAdapter extends RecyclerView.Adapter<IconGridAdapter.ViewHolder> {

    public interface IconPickListener {
        void onIconPicked(IconPack.IconItem item);
    }

    /**
     * Kept as given and must not be null, since getItemCount reads its size directly.
     */
    private final List<IconPack.IconItem> icons;
    private final IconPickListener listener;

    public IconGridAdapter(List<IconPack.IconItem> icons, IconPickListener listener) {
        this.icons = icons;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = (int) (12 * density);
        icon.setPadding(padding, padding, padding, padding);
        // Each cell fills its column's width and is 72 dp tall, with 12 dp padding on all sides
        // around the icon.
        icon.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (72 * density)));
        return new ViewHolder(icon);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final IconPack.IconItem item = icons.get(position);
        // The pack lookup runs on every bind. If the pack has no drawable of that name, this gets
        // null and the cell shows no image.
        holder.icon.setImageDrawable(item.loadDrawable());
        // Set on every bind because holders are recycled. The anonymous class captures this
        // position's item.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap does nothing.
                if (listener != null) {
                    listener.onIconPicked(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        ViewHolder(ImageView icon) {
            super(icon);
            this.icon = icon;
        }
    }
}
