/*
 * Fills a RecyclerView with one row per Shortcuticon from a list passed in by the caller,
 * inflating each row from a layout resource the caller chooses. createHolder looks up the title
 * and icon views once per row, and bindHolder fills them and sets the click. Both icon loading and
 * the click action go to the ShorcutIconUtils singleton, and the click first goes through
 * Launcher.toggleBottomPanel.
 */
package com.free.launcher3d.view;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;
import com.free.launcher3d.bean.Shortcuticon;

import java.util.List;

public class ShortcutIconAdapter extends RecyclerView.Adapter{

    private int layoutRes;
    /**
     * Kept by reference, so the caller's list is what gets shown; a null list gives zero rows
     * instead of failing.
     */
    private List<Shortcuticon> items;
    private boolean showTitle = false;

    class ShortcutViewHolder extends RecyclerView.ViewHolder {

        Shortcuticon item;
        TextView titleView;
        ImageView iconView;

        ShortcutViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_item);
            iconView = (ImageView) itemView.findViewById(R.id.img_item);
        }

    }

    public ShortcutIconAdapter(int itemLayout, List<Shortcuticon> items) {
        this.layoutRes = itemLayout;
        this.items = items;
    }

    public ShortcutIconAdapter(int itemLayout, List<Shortcuticon> items, boolean showHeader) {
        this(itemLayout, items);
        this.showTitle = showHeader;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ShortcutViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                layoutRes, parent, false);
        ShortcutViewHolder viewHolder = new ShortcutViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because every holder this adapter gets back was built by createHolder
        // through onCreateViewHolder.
        bindHolder((ShortcutViewHolder) viewHolder, position);
    }

    public void bindHolder(final ShortcutViewHolder holder, int position) {
        final Shortcuticon shortcut = items.get(position);
        holder.item = shortcut;
        holder.titleView.setTextColor(Color.WHITE);
        holder.titleView.setText(shortcut.getTitle());
        // The utility gets the application context and both views, so it can set the icon and may
        // also change the title view.
        ShorcutIconUtils.getInstance(holder.iconView.getContext().getApplicationContext()).updateShortcutIcon(shortcut, holder.iconView, holder.titleView);
        // A new listener is set on each bind, so a recycled row acts on the shortcut now bound to
        // it, captured in the final local above.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The shortcut action is not run right away: it is wrapped in a Runnable and
                // passed to toggleBottomPanel with false, and it uses the Launcher instance as its
                // context.
                Launcher.getInstance().toggleBottomPanel(false, new Runnable() {
                    @Override
                    public void run() {
                        ShorcutIconUtils.getInstance(Launcher.getInstance()).onShortcutClick(view, shortcut);
                    }
                });
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }
}
