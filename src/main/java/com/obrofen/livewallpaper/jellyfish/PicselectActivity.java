/*
 * Shows a Gallery of six drawables, six slot indicators and OK and Cancel buttons. The listeners
 * OkClickListener, CancelClickListener and GallerySelectionListener are each given this activity.
 * ResetImage and setImage together mark one slot, numbered 0 to 5, as active. When a result with
 * request code 1 and RESULT_OK arrives, its data URI goes back as a string under return_IMG and
 * the activity finishes.
 */
package com.obrofen.livewallpaper.jellyfish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public class PicselectActivity extends Activity {
	
	/**
	 * Extra key for the returned value. JellyfishSettingActivity reads results under the same key.
	 */
	public static final String return_IMG = "return_IMG";
	
	/**
	 * The six slots match indices 0 to 5 in setImage and are filled from image1 to image6 in
	 * onCreate.
	 */
	ImageView slotImage1 = null;
	ImageView slotImage2 = null;
	ImageView slotImage3 = null;
	ImageView slotImage4 = null;
	ImageView slotImage5 = null;
	ImageView slotImage6 = null;
	
	Gallery gallery = null;
	Button okButton = null;
	Button cancelButton = null;
	
	int selectedIndex = 0;
	
	LayoutInflater layoutInflater = null;
	
	/**
	 * Call this before setImage so only the newly chosen slot shows as active. setImage never
	 * clears the other slots.
	 */
	public void ResetImage(){
		//すべてのスロット画像を非選択状態に戻す
		slotImage1.setImageDrawable( getResources().getDrawable(R.drawable.slot_inactive) );
		slotImage2.setImageDrawable( getResources().getDrawable(R.drawable.slot_inactive) );
		slotImage3.setImageDrawable( getResources().getDrawable(R.drawable.slot_inactive) );
		slotImage4.setImageDrawable( getResources().getDrawable(R.drawable.slot_inactive) );
		slotImage5.setImageDrawable( getResources().getDrawable(R.drawable.slot_inactive) );
		slotImage6.setImageDrawable( getResources().getDrawable(R.drawable.slot_inactive) );
	}
	
	/**
	 * An index outside 0 to 5 changes nothing.
	 */
	public void setImage(int index){
		if( index == 0 ){
			slotImage1.setImageDrawable( getResources().getDrawable(R.drawable.slot_active) );
		}
		else if( index == 1 ){
			slotImage2.setImageDrawable( getResources().getDrawable(R.drawable.slot_active) );
		}
		else if( index == 2 ){
			slotImage3.setImageDrawable( getResources().getDrawable(R.drawable.slot_active) );
		}
		else if( index == 3 ){
			slotImage4.setImageDrawable( getResources().getDrawable(R.drawable.slot_active) );
		}
		else if( index == 4 ){
			slotImage5.setImageDrawable( getResources().getDrawable(R.drawable.slot_active) );
		}
		else if( index == 5 ){
			slotImage6.setImageDrawable( getResources().getDrawable(R.drawable.slot_active) );
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled. Any other result leaves this activity
		// open.
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
			Uri photoUri = data.getData();
			Intent result = new Intent();
			result.putExtra(return_IMG, photoUri.toString());
			setResult(Activity.RESULT_OK, result);
			finish();
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		setContentView(R.layout.gallery_activity_layout);
	  
	  	slotImage1 = (ImageView) findViewById(R.id.image1);
	  	slotImage2 = (ImageView) findViewById(R.id.image2);
	  	slotImage3 = (ImageView) findViewById(R.id.image3);
	  	slotImage4 = (ImageView) findViewById(R.id.image4);
	  	slotImage5 = (ImageView) findViewById(R.id.image5);
	  	slotImage6 = (ImageView) findViewById(R.id.image6);
	  	
	  	gallery = (Gallery) findViewById(R.id.gallery);
	  	
	  	okButton = (Button)findViewById(R.id.okButton);
	  	okButton.setOnClickListener(new OkClickListener(this));
	  	
	  	cancelButton = (Button)findViewById(R.id.cancelButton);
	  	cancelButton.setOnClickListener(new CancelClickListener(this));
	    
	  	// The order in this list sets each picture's gallery position, from 0 for matrix to 5 for
	  	// matrix6.
	  	ImageAdapter adapter = new ImageAdapter(this);  
	  	ArrayList<Integer> images = new ArrayList<Integer>();  
	  	images.add(new Integer(R.drawable.matrix));
	  	images.add(new Integer(R.drawable.matrix2));
	  	images.add(new Integer(R.drawable.matrix3));
	  	images.add(new Integer(R.drawable.matrix4));
	  	images.add(new Integer(R.drawable.matrix5));
	  	images.add(new Integer(R.drawable.matrix6));
	  	adapter.setImages(images);  
	  	gallery.setAdapter(adapter);  
	  	gallery.setOnItemSelectedListener(new GallerySelectionListener(this));  
	  	
	}
	  
	/**
	 * Holds six entries, the same count as the gallery images and the slots.
	 */
	static final int[] sampleIndices = {1, 11, 9, 5, 7, 8};
	
	
}
