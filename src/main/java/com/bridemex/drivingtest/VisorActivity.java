/*
 * Shows a titled web page in a WebView, taking the title and URL from saved state when present and
 * from the launch extras otherwise.
 */
package com.bridemex.drivingtest;

import android.os.Bundle;
import android.webkit.WebView;

import com.bridemex.motorcycleusafreemium.R;

public class VisorActivity extends BaseActivity
{
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.visor);
		
		Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		String title = extras.getString("title");
		String url = extras.getString("url");
		
		setTitle(title);
		
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(url);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("title", getTitle().toString());
		// Saves the page currently shown, so after recreation the WebView reloads the page the
		// user navigated to rather than the first URL.
		outState.putString("url", webView.getUrl());
	}
}
