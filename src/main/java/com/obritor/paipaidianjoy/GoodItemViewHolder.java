/*
 * Holds one goods grid item's view and finds its title text and image children on first request,
 * keeping each so later calls skip findViewById.
 */
package com.obritor.paipaidianjoy;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class GoodItemViewHolder {
    private View itemView;
    private TextView titleView;
    private ImageView imageView;

    public GoodItemViewHolder(final View view) {
        super();
        itemView = view;
    }
    public final TextView getTitleView() {
        // The lookup is repeated on later calls only while the stored view is still null.
        if (titleView == null) {
            titleView = (TextView) itemView.findViewById(R.id.good_text_item);
        }
        return titleView;
    }

    public final ImageView getImageView() {
        if (imageView == null) {
            imageView = (ImageView) itemView.findViewById(R.id.good_image_item);
        }
        return imageView;
    }
}
