/*
 * Fills each related-product tile from the Product at that position. Photos load in the background
 * through Ion, and the price text is taken from getFSellPrice as it is.
 */
package com.zalmetra.olseramobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.zalmetra.olseramobile.R;
import com.zalmetra.olseramobile.model.Product;

import java.util.List;

/**
 * One tile per related product: photo, name and price. Position i is item i of the given list.
 */
public class ProductRelatedAdapter extends ArrayAdapter<Product> {

    public ProductRelatedAdapter(Context context, List<Product> items) {
        super(context, R.layout.product_related_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled tiles keep their inflated layout; every field is set again below.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.product_related_item, parent, false);
        }

        Product product = getItem(position);
        ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
        // The photo is scaled to 240x240 and centre-cropped before it is shown.
        Ion.with(ivPhoto)
                .resize(240, 240)
                .centerCrop()
                .load(product.getPhotoUrl());
        ((TextView) view.findViewById(R.id.tvName)).setText(product.getName());
        ((TextView) view.findViewById(R.id.tvPrice)).setText(product.getFSellPrice());

        return view;
    }
}
