/*
 * Binds EditIconActivity.IconPackEntry values to rows built in code, each a horizontal
 * LinearLayout with a 40 dp icon and a label that takes the remaining width. The context given at
 * construction, not the parent's, creates the views and supplies the density. The click handler
 * reads the listener field only when tapped, so setOnIconPackSelectedListener can be called or
 * replaced at any time, even for rows already bound.
 */
package com.free.launcher3d.iconpick;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The list of installed icon packs, each with its icon and name. A tap hands the pack to the
 * listener, which opens the pack's icons.
 */
public class IconPackAdapter extends RecyclerView.Adapter<IconPackAdapter.ViewHolder> {

    /**
     * Called once per tap with the entry of the tapped row.
     */
    public interface OnIconPackSelectedListener {
        void onResolveEntrySelected(EditIconActivity.IconPackEntry entry);
    }

    private final Context context;
    /**
     * Kept as given. Changes to it reach the list only through the RecyclerView notify calls.
     */
    private final List<EditIconActivity.IconPackEntry> iconPacks;
    /**
     * Stays null until set; taps before then are ignored.
     */
    private OnIconPackSelectedListener listener;

    public IconPackAdapter(Context context, List<EditIconActivity.IconPackEntry> iconPacks) {
        this.context = context;
        this.iconPacks = iconPacks;
    }

    public void setOnIconPackSelectedListener(OnIconPackSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * density);
        // 16 dp at the sides and 8 dp above and below; at density 3.0 that is 48 px and 24 px.
        layout.setPadding(padding, (int) (8 * density), padding, (int) (8 * density));
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A fixed 40 dp square. FIT_CENTER keeps each pack icon's aspect ratio inside it.
        layout.addView(icon, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        TextView label = new TextView(context);
        // Left padding only, to space the label from the icon.
        label.setPadding(padding, 0, 0, 0);
        label.setTextSize(16);
        // Width 0 with weight 1 lets the label take whatever width the icon leaves.
        layout.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return new ViewHolder(layout, icon, label);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final EditIconActivity.IconPackEntry entry = iconPacks.get(position);
        holder.icon.setImageDrawable(entry.icon);
        holder.label.setText(entry.label);
        // The whole row is the touch target, not just the icon.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the listener that is current then receives the entry.
                if (listener != null) {
                    listener.onResolveEntrySelected(entry);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return iconPacks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        ViewHolder(View itemView, ImageView icon, TextView label) {
            super(itemView);
            this.icon = icon;
            this.label = label;
        }
    }
}
