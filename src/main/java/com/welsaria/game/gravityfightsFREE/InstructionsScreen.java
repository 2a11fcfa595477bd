/*
 * Shows the controls picture full screen in landscape. Back returns to MainScreen, and onClick
 * starts a new game in MainAct. The background drawable is set only while the window has focus and
 * is removed when focus is lost, with explicit garbage-collection requests around these steps.
 */
package com.welsaria.game.gravityfightsFREE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class InstructionsScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Runtime rt = Runtime.getRuntime();
        rt.gc();

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.instructions_layout);
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	this.finish();
        	Runtime rt = Runtime.getRuntime();
            rt.gc();
        	Intent myIntent = new Intent(this, MainScreen.class);
    		startActivity(myIntent);
    		rt.gc();
   	                	
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }	
    
    /**
     * Has the public void (View) signature Android needs for a layout onClick handler. newGame
     * resets GameStatus before MainAct starts so the game begins fresh, then this screen finishes.
     */
    public void onClick(View v) {
    	Runtime rt = Runtime.getRuntime();
        rt.gc();

    	GameStatus.globalGameStatus.newGame();
		Intent myIntent = new Intent(this, MainAct.class);
		startActivity(myIntent);
		this.finish();
		
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	LinearLayout ll = (LinearLayout) findViewById(R.id.ll_instructions);
    	
		Runtime rt = Runtime.getRuntime();
        rt.gc();

        // Resource 0 removes the background, dropping the view's reference to the controls
        // drawable while the window lacks focus. The drawable is set again when focus returns.
        if (hasFocus ) {
        	ll.setBackgroundResource(R.drawable.controls);
        	rt.gc();
        }
        else {
        	ll.setBackgroundResource(0);
        	rt.gc();
        }
        super.onWindowFocusChanged( hasFocus );
    }

 	
}
