/*
 * Base activity for the app's screens. It records the most recently created, started or resumed
 * instance in a static field, and it blocks touches on its window from the moment it launches
 * another activity until it is resumed again. It also keeps a merged copy of the launch extras and
 * saved state. Lifecycle callbacks set the destroyed and first-launch flags that callers can
 * query, and the menu inflater wraps the platform one so that items with action views are routed
 * through onOptionsItemSelected.
 */
package com.bridemex.drivingtest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity
{
	private boolean destroyed;
    private boolean firstLaunch;
    private Bundle savedExtras;

	/**
	 * Overwritten in onCreate, onStart and onResume, so it holds whichever instance ran one of
	 * those last; nothing in this class resets it.
	 */
	static BaseActivity current;
	static public BaseActivity getCurrent() { return current; }
	
	/**
	 * Posts to the UI thread so it can be called from any thread; FLAG_NOT_TOUCHABLE makes the
	 * window ignore taps, so repeated taps cannot reach this screen while the next activity opens.
	 */
	public void addWindowFlag()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		});
	}

	public void clearWindowFlag()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		});
	}
    
    public Bundle getSavedExtras()
    {
    	return savedExtras;
    }
    
    public boolean isActivityDestroyed()
    {
    	return destroyed;
    }

    public boolean isFirstLaunch()
    {
    	return firstLaunch;
    }    
    
    private MenuInflaterWrapper menuInflater;
    
    @Override
    public MenuInflater getMenuInflater()
    {
    	// Created on the first request and cached, so every later call returns the same wrapper
    	// around the framework inflater.
    	if (menuInflater == null)
    		menuInflater = new MenuInflaterWrapper(this, super.getMenuInflater());
    	return menuInflater;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	current = this;
    	destroyed = false;
    	
    	super.onCreate(savedInstanceState);

    	// Intent extras go in first and saved state second, so a key present in both takes the
    	// saved value; the bundle is non-null even when both sources are absent.
    	savedExtras = new Bundle();
    	if (getIntent() != null && getIntent().getExtras() != null)
    		savedExtras.putAll(getIntent().getExtras());
    	if (savedInstanceState != null)
    		savedExtras.putAll(savedInstanceState);
    	
    	// True only when the activity is not being recreated from saved state.
    	firstLaunch = savedInstanceState == null;
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	// Set after super.onDestroy, so code running during the superclass teardown still sees
    	// false.
    	destroyed = true;
    }
    
    @Override
    protected void onResume()
    {
    	current = this;
    	super.onResume();
    	
    	// Undoes the flag set by the start methods when the user returns to this screen.
    	clearWindowFlag();
    }

    @Override
    protected void onStart()
    {
    	current = this;
    	super.onStart();
    }
    
    @Override
    public void startActivity(Intent intent)
    {
    	addWindowFlag();
    	// A launch that finds no activity never pauses this one, so taps are let through again here.
    	try {
    		super.startActivity(intent);
    	} catch (ActivityNotFoundException e) {
    		clearWindowFlag();
    		throw e;
    	}
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
    	addWindowFlag();
    	super.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode,
    		Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
    		throws IntentSender.SendIntentException
    		{
    	addWindowFlag();
    	super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    		}

    static class MenuInflaterWrapper extends MenuInflater
    {
    	private MenuInflater inflater;
    	private Activity activity;
    	
    	MenuInflaterWrapper(Activity activity, MenuInflater base)
    	{
    		super(activity);
    		this.activity = activity;
    		this.inflater = base;
    	}
    	
    	/**
    	 * Only top-level items are scanned, so items inside submenus get no listener here.
    	 */
    	@Override public void inflate(int menuRes, final Menu menu)
    	{
    		inflater.inflate(menuRes, menu);
    		
    		// Action views forward their clicks to the options item handler
    		for (int index = 0; index < menu.size(); ++index)
    		{
    			final MenuItem item = menu.getItem(index);
    			View actionView = item.getActionView();
    			if (actionView != null)
    				actionView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							activity.onOptionsItemSelected(item);
						}
					});
    		}
    	}
    }
}
