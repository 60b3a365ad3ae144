/*
 * Feeds an AdapterView with previews built from a list of drawable ids, using PicselectActivity's
 * inflater and resources. getCount and getView read the same list that setImages installs, getItem
 * returns the drawable id, and each item's id is its position.
 */
package com.obrofen.livewallpaper.jellyfish;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

class ImageAdapter extends BaseAdapter {
    final PicselectActivity activity;
    /**
     * Starts empty, so getCount is 0 until setImages supplies a list.
     */
    ArrayList<Integer> images = new ArrayList<Integer>();

    ImageAdapter(PicselectActivity a) {
        this.activity = a;
    }

    /**
     * Replaces the list reference. Entries are drawable ids.
     */
    public void setImages(ArrayList<Integer> ima) {
        this.images = ima;
    }

    @Override
    public int getCount() {
        return this.images.size();
    }

    @Override
    public Object getItem(int position) {
        return this.images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates preview_item and shows the drawable whose id sits at this position.
        View view = this.activity.layoutInflater.inflate(R.layout.preview_item, null);
        ((ImageView) view.findViewById(R.id.preview_item)).setImageDrawable(this.activity.getResources().getDrawable(this.images.get(position)));
        return view;
    }
}
