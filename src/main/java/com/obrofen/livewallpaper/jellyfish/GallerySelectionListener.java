/*
 * Keeps PicselectActivity's selectedIndex in step with the gallery: each selection clears the
 * current image, shows the image at that position and records the position.
 */
package com.obrofen.livewallpaper.jellyfish;

import android.view.View;
import android.widget.AdapterView;

class GallerySelectionListener implements AdapterView.OnItemSelectedListener {
    final PicselectActivity activity;

    GallerySelectionListener(PicselectActivity a) {
        this.activity = a;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        this.activity.ResetImage();
        this.activity.setImage(position);
        this.activity.selectedIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        // Falls back to index 0, so OkClickListener still has an entry to map.
        this.activity.selectedIndex = 0;
    }
}
