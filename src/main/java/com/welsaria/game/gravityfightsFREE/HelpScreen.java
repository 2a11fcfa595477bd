/*
 * Shows the help page full screen and title-less in landscape. The layout's WebView loads
 * help.html from the app's assets over a transparent background, so the layout's own background
 * shows through.
 */
package com.welsaria.game.gravityfightsFREE;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

public class HelpScreen extends Activity {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.helpscreen_layout);
		
		WebView webView = (WebView) findViewById(R.id.webview);
    	
    	//Load transparent background
    	webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl("file:///android_asset/help.html");
    }
}
