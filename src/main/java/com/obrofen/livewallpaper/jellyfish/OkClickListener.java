/*
 * On confirm, hands the chosen sample back to the calling activity under the extra "return_IMG"
 * with RESULT_OK, then closes the activity.
 */
package com.obrofen.livewallpaper.jellyfish;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class OkClickListener implements View.OnClickListener {
    final PicselectActivity activity;

    OkClickListener(PicselectActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        // selectedIndex must be a valid index into sampleIndices, or the lookup throws.
        Intent intent = new Intent();
        // Returns the mapped sample value, not the gallery position.
        intent.putExtra("return_IMG", PicselectActivity.sampleIndices[this.activity.selectedIndex]);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
