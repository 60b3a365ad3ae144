package com.obrofen.livewallpaper.jellyfish;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

class ImageAdapter extends BaseAdapter {
    final PicselectActivity activity;
    ArrayList images = new ArrayList();

    ImageAdapter(PicselectActivity a) {
        this.activity = a;
    }

    /**
     * Replaces the list reference. Entries must be Integer drawable ids, or getView throws
     * ClassCastException.
     */
    public void setImages(ArrayList ima) {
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
        // Inflates a new view on every call and ignores convertView, so no view is reused.
        View view = this.activity.layoutInflater.inflate(R.layout.preview_item, (ViewGroup) null);
        ((ImageView) view.findViewById(R.id.preview_item)).setImageDrawable(this.activity.getResources().getDrawable(((Integer) this.images.get(position)).intValue()));
        return view;
    }
}
