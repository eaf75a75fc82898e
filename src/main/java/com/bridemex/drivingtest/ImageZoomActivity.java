/*
 * Shows one image full screen, loaded by name through ContentRepository; a touch or Back plays a
 * click and leaves. In landscape it first requests portrait and finishes only once
 * onConfigurationChanged reports portrait, with returningToPortrait linking those two steps.
 * animationDisabled chooses between a plain finish and a transition finish.
 */
package com.bridemex.drivingtest;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.motorcycleusafreemium.R;

public class ImageZoomActivity extends BaseActivity {

	ImageView imageView;
	/**
	 * Set to the newest instance in onCreate; the touch listener uses it as the context for the
	 * click sound.
	 */
	public static ImageZoomActivity instance;
	public String imageName;
    boolean returningToPortrait, animationDisabled;
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Saved so a recreated instance reloads the same image from the saved bundle instead of
    	// the launch intent.
    	outState.putString("Image_Zoom", imageName);
    	outState.putBoolean("disableAnimation", true);
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagezoom);
		instance = this;
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        imageName = extras.getString("Image_Zoom");
        animationDisabled = getSavedExtras().getBoolean("disableAnimation");
        
        imageView = (ImageView) findViewById(R.id.IMG_ZOOM);
        imageView.setImageBitmap(ContentRepository.loadImage(imageName));
        imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    // Only the press starts an exit; returning true still consumes the move and
			    // release events too.
			    if(event.getAction() == MotionEvent.ACTION_DOWN){
			    	SoundPlayer.playSound(R.raw.click, instance);
			    	requestPortraitOrExit();
			    }
				return true;
			}
		});
	}
    
    void requestPortraitOrExit() {
    	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
    		finishOrReturn();
    	else
    	{
    		// Set before the request, so the coming portrait change is known to be one this
    		// activity asked for.
    		returningToPortrait = true;
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
    }
    
    private void finishOrReturn(){
    	if(animationDisabled)
    		finish();
    	else
    		finishAfterTransition();
    }
    
    @Override
	public void onBackPressed() {
		requestPortraitOrExit();
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if(returningToPortrait && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    		new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					finishOrReturn();
				}
    			
    		}, 1);
    }
        
}
