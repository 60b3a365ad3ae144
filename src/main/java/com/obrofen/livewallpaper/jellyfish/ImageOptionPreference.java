/*
 * Shows a preference row with an image and optional text, picked by resource ids read from the
 * unnamespaced "img" and "txt" XML attributes. The row stores no value.
 */
package com.obrofen.livewallpaper.jellyfish;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageOptionPreference extends Preference
{
	private int imageResId = R.drawable.no_image;
	private int textResId = 0;

	public ImageOptionPreference(Context context)
	{
		super(context);
	}
	
	public ImageOptionPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// A missing or zero "img" attribute falls back to no_image, so onBindView always has a
		// drawable to set.
		imageResId = attrs.getAttributeResourceValue(null, "img", 0);
		if(0 == imageResId){
			imageResId = R.drawable.no_image;
		}
		// 0 here means no text, and onBindView then leaves the text view alone.
		textResId = attrs.getAttributeResourceValue(null, "txt", 0);
	}
	
	public ImageOptionPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		imageResId = attrs.getAttributeResourceValue(null, "img", 0);
		if(0 == imageResId){
			imageResId = R.drawable.no_image;
		}
		textResId = attrs.getAttributeResourceValue(null, "txt", 0);
	}
	
	@Override
	public boolean isPersistent()
	{
		// Returning false keeps this row from writing anything to shared preferences.
		return false;
     }
	
	@Override protected void onBindView(View view)
	{
		super.onBindView(view);
		// The bound layout must contain image_option_imageview; image_option_textview is only
		// looked up when textResId is nonzero.
		ImageView imageView = (ImageView)view.findViewById(R.id.image_option_imageview);
		imageView.setImageResource(imageResId);
		if(textResId != 0){
			TextView textView = (TextView)view.findViewById(R.id.image_option_textview);
			textView.setText(textResId);			
		}
	}

}
