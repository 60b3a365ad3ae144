/*
 * Finishes the owning PicselectActivity on click, setting no result of its own.
 */
package com.obrofen.livewallpaper.jellyfish;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final PicselectActivity activity;

    CancelClickListener(PicselectActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
