/*
 * Gives a RecyclerView one square ImageView per drawable id in the array. onCreateViewHolder
 * builds a bare view sized in dp, with no inflated layout. onBindViewHolder then sets the id at
 * that position. The item count is the array's length.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Sticker thumbnails: one ImageView showing each drawable.
 */
public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.ViewHolder> {
    private final Context context;
    private final int[] thumbnails;
    private final boolean isLarge;

    public StickersAdapter(Context context, int[] thumbnails, boolean isLarge) {
        this.context = context;
        this.thumbnails = thumbnails;
        this.isLarge = isLarge;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Size is in dp: density times 64 for the large list, otherwise 48. At density 2.0 a large
        // cell is 128 by 128 px; the int cast truncates any fraction.
        int size = (int) (context.getResources().getDisplayMetrics().density * (isLarge ? 64 : 48));
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Valid positions run 0 to thumbnails.length - 1, matching getItemCount.
        holder.imageView.setImageResource(thumbnails[position]);
    }

    @Override
    public int getItemCount() {
        return thumbnails.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView view) {
            super(view);
            imageView = view;
        }
    }
}
