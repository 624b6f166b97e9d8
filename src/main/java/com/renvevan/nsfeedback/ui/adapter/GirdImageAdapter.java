/*
 * Shows image files, given by path, as cropped thumbnails in a grid view; setArrImg swaps in a new
 * list of paths and getView loads each one through Glide.
 */
package com.renvevan.nsfeedback.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked image paths, each shown as a square thumbnail.
 */
public class GirdImageAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> arrImg = new ArrayList<>();

    public GirdImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the paths into the adapter's own list, so later changes to the caller's list do not
     * show until the next call.
     */
    public void setArrImg(List<String> list) {
        arrImg.clear();
        arrImg.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrImg.size();
    }

    @Override
    public String getItem(int position) {
        return arrImg.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide scales and crops the file to 400 by 400 pixels, so a large photo is not held at
        // full size for a grid cell.
        Glide.with(context).load(new File(getItem(position))).override(400, 400).centerCrop().into(imageView);
        return imageView;
    }
}
