/*
 * A dialog preference that edits an integer between min and max with a seek bar, showing the value
 * plus an optional unit suffix in large text. The bar itself runs from 0 to max minus min, so
 * values are shifted by offset on the way in and out. Moves are persisted while the user drags.
 * Closing the dialog either confirms the value and notifies listeners, or restores the value held
 * when the dialog opened.
 */
package com.obrofen.livewallpaper.jellyfish;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private Context context;
    private String dialogMessage;
    private int max;
    private int min;
    private String unitSuffix;
    private TextView messageView = null;
    private TextView valueView = null;
    private SeekBar seekBar = null;
    /**
     * progress is in preference units, not bar units; originalProgress is the value restored when
     * the dialog is cancelled.
     */
    private int progress = 1;
    private int originalProgress = 1;
    private int defaultValue = 0;
    /**
     * Bar position equals value plus offset; with the defaults min -100 and max 100, range is 200
     * and offset 100, so a stored 50 shows at position 150.
     */
    private int offset;
    private int range;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        int dialogMessageId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
        if (dialogMessageId != 0) {
            this.dialogMessage = context.getResources().getString(dialogMessageId);
        } else {
            this.dialogMessage = "";
        }
        this.unitSuffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        this.max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        // min is read without a namespace, unlike the other attributes.
        this.min = attrs.getAttributeIntValue(null, "min", -100);
        this.range = this.max - this.min;
        this.offset = 0 - this.min;
        this.defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);
    }

    public int getMax() {
        return this.max;
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // Reapplies the range and the shifted position once the dialog view is bound.
        this.seekBar.setMax(this.range);
        this.seekBar.setProgress(this.progress + this.offset);
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6, 6, 6, 6);
        this.messageView = new TextView(this.context);
        if (this.dialogMessage != null) {
            this.messageView.setText(this.dialogMessage);
        }
        layout.addView(this.messageView);
        // Reloads the stored value each time the dialog opens, so the cancel snapshot in
        // originalProgress matches storage.
        if (shouldPersist()) {
            this.progress = getPersistedInt(this.defaultValue);
        }
        this.originalProgress = this.progress;
        this.valueView = new TextView(this.context);
        this.valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        this.valueView.setTextSize(32.0f);
        String t = String.valueOf(this.progress);
        if (this.unitSuffix != null) {
            t = t.concat(this.unitSuffix);
        }
        this.valueView.setText(t);
        layout.addView(this.valueView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.seekBar = new SeekBar(this.context);
        // The max is set before the listener: a new max reports the bar's position 0, which would
        // otherwise replace the stored value with min.
        this.seekBar.setMax(this.range);
        this.seekBar.setOnSeekBarChangeListener(this);
        layout.addView(this.seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.seekBar.setProgress(this.progress + this.offset);
        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Makes the confirmed value the new baseline, writes it under the preference key and
            // passes it to the change listener.
            this.originalProgress = this.progress;
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(getKey(), this.progress);
            editor.commit();
            callChangeListener(new Integer(this.progress));
        } else {
            // Reverting moves the bar back to the original position, which fires onProgressChanged
            // and re-persists the original value, overwriting what was persisted while dragging.
            this.progress = this.originalProgress;
            setProgress(this.progress);
        }
        super.onDialogClosed(positiveResult);
    }

    @Override
    public void onProgressChanged(SeekBar seek, int newProgress, boolean fromTouch) {
        // Converts the bar position back to preference units: position 0 with offset 100 gives
        // -100.
        this.progress = newProgress - this.offset;
        String t = String.valueOf(newProgress - this.offset);
        if (this.unitSuffix != null) {
            t = t.concat(this.unitSuffix);
        }
        this.valueView.setText(t);
        // Writes on every move, before the user confirms.
        if (shouldPersist()) {
            persistInt(this.progress);
        }
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object initialValue) {
        super.onSetInitialValue(restore, initialValue);
        if (restore) {
            // Restoring uses the stored value, or 1 when not persisting; otherwise initialValue
            // must be an Integer, or the cast throws.
            this.progress = shouldPersist() ? getPersistedInt(this.defaultValue) : 1;
        } else {
            this.progress = ((Integer) initialValue).intValue();
        }
        this.originalProgress = this.progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Repositions the bar from the current progress field; it has no effect before the dialog view
     * exists.
     */
    public void setProgress(int value) {
        if (this.seekBar != null) {
            this.seekBar.setProgress(this.progress + this.offset);
        }
    }
}
