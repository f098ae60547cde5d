/*
 * Adapts a list of HashMap items with name, url and filename keys to grid cells, reusing inflated
 * cells through a GoodItemViewHolder kept as each cell's tag. Images come from ImageLoader in one
 * of two ways. loadDrawable may return a drawable at once; otherwise onDrawableLoaded later finds
 * the cell by searching the grid for a view tagged with the url.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

/**
 * The goods grid. Each item shows the goods name and its picture, loaded through ImageLoader;
 * the picture view is tagged with its URL so the loaded image finds it.
 */
public final class GoodsGridAdapter extends BaseAdapter implements DrawableCallback {
    private final Activity activity;
    private final List items;
    private final GridView gridView;
    private final ImageLoader imageLoader = new ImageLoader();

    public GoodsGridAdapter(Activity activity, List items, GridView gridView) {
        this.activity = activity;
        this.items = items;
        this.gridView = gridView;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The items carry no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A cell is inflated only when no recycled one is offered.
        if (itemView == null) {
            itemView = activity.getLayoutInflater().inflate(R.layout.goods_grid_item, parent, false);
            itemView.setTag(new GoodItemViewHolder(itemView));
        }
        GoodItemViewHolder holder = (GoodItemViewHolder) itemView.getTag();
        HashMap item = (HashMap) items.get(position);
        String url = (String) item.get("url");
        holder.getTitleView().setText((String) item.get("name"));
        ImageView icon = holder.getImageView();
        // A recycled cell takes the new url here, so a late image for its old url no longer finds
        // it.
        icon.setTag(url);
        Drawable drawable = imageLoader.loadDrawable((String) item.get("filename"), url, this);
        if (drawable == null) {
            // The default image replaces any picture left over from a recycled cell until the real
            // one arrives.
            icon.setImageResource(R.drawable.img_default);
        } else {
            icon.setImageDrawable(drawable);
        }
        return itemView;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable, String url) {
        // Returns null when no cell currently carries this url, for example after scrolling away
        // or recycling.
        ImageView imageView = (ImageView) gridView.findViewWithTag(url);
        // a picture that failed to load keeps the default one
        if (imageView != null && drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }
}
