/*
 * Binds an int array of ARGB colours to round swatches, one CircleView per entry, so position n
 * shows colors[n]. The screens that own the array index it with the clicked position. The array is
 * stored as given, not copied.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Colour swatches: one CircleView painted in each colour.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    private final Context context;
    private final int[] colors;
    private final boolean isLarge;

    public ColorAdapter(Context context, int[] colors, boolean isLarge) {
        this.context = context;
        this.colors = colors;
        this.isLarge = isLarge;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts dp to px: at density 2.0 a swatch is 96 px, or 128 px when isLarge.
        int size = (int) (context.getResources().getDisplayMetrics().density * (isLarge ? 64 : 48));
        CircleView view = new CircleView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Changing the paint alone requests no redraw, so invalidate follows.
        holder.circleView.paint.setColor(colors[position]);
        holder.circleView.invalidate();
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CircleView circleView;

        ViewHolder(CircleView view) {
            super(view);
            circleView = view;
        }
    }
}
