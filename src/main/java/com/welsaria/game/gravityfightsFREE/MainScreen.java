/*
 * Shows the landscape, full-screen main menu and routes its Start, Help, Quit and Scores buttons
 * through onClick, which vibrates briefly and then opens the matching screen or closes the app. On
 * creation it builds the shared GameStatus and GameSounds objects only if they don't already
 * exist, so other screens find them ready. onWindowFocusChanged loads the background, the logo and
 * the logo animation and starts the intro music when the window gains focus. When the window loses
 * focus it stops the music, detaches those drawables and hides the buttons, so the images are held
 * only while the menu is visible.
 */
package com.welsaria.game.gravityfightsFREE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MainScreen extends Activity implements android.view.View.OnClickListener  {

	Vibrator myVib=null;
	
    /**
     * Invoked when the activity is initialized or reloaded
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //Set the view flags
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);			
	    // requestWindowFeature must run before setContentView, or the framework throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
	    setContentView(R.layout.mainscreen_layout);
	    
	    // Kept for onClick, which vibrates through it on every click without a null check.
	    myVib=(Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
	    
	    Runtime runtime =Runtime.getRuntime();
        runtime.gc();
        
	    
        // All four buttons send their clicks to this activity; onClick tells them apart by view
        // id.
        Button it = (Button)findViewById(R.id.ImgBut_Start);
		it.setOnClickListener(this);		
		it.setVisibility(View.VISIBLE);
		it = (Button)findViewById(R.id.ImgBut_Help);
		it.setOnClickListener(this);		
		it.setVisibility(View.VISIBLE);
		it = (Button)findViewById(R.id.ImgBut_Quit);
		it.setOnClickListener(this);		
		it.setVisibility(View.VISIBLE);
		it = (Button)findViewById(R.id.ImgBut_Scores);
		it.setOnClickListener(this);
		it.setVisibility(View.VISIBLE);
		
		
		// Created only when absent, so coming back to the menu reuses the existing status instead
		// of replacing it.
		if (GameStatus.globalGameStatus == null)
		{
			GameStatus.globalGameStatus = new GameStatus(); 
		}
		
		//Avvio musica di sottofondo
		if (GameSounds.globalGameSounds == null)
		{
			// Built with the application context rather than this activity, so the sound object
			// isn't tied to the menu's lifetime.
			GameSounds.globalGameSounds = new GameSounds(getApplicationContext()); 
		}
		runtime.gc();

	}

	/**
	 * Invoked when a user clicks one of the buttons on the screen.
	 */
	public void onClick(View v) {
				
	    Runtime runtime =Runtime.getRuntime();
        runtime.gc();
        
        // Every button gives a 50 ms vibration before the switch runs.
        myVib.vibrate(50);
        
		switch (v.getId()){
		
		case R.id.ImgBut_Start:
			
	        runtime.gc();
			
	        // The status is reset before the instructions screen opens, and finish() drops the
	        // menu from the back stack.
	        GameStatus.globalGameStatus.newGame();
			
			// Passo alla prossima attivita' di gioco.
			Intent myIntent = new Intent(this, InstructionsScreen.class);
			startActivity(myIntent);
			finish();
									
			break;
			
			
		case R.id.ImgBut_Quit:		
			// Clearing the shared status makes the next onCreate build a fresh GameStatus; the
			// graph is only cleared here.
			GameGraph.globalGameGraph=null;		
			GameStatus.globalGameStatus=null;				
			if (GameSounds.globalGameSounds != null)
				GameSounds.globalGameSounds.Term(true);
			//Chiudo l'applicazione
			finish();
			break;
						
		// Unlike Start, Help leaves the menu on the stack, so returning from help comes back here.
		case R.id.ImgBut_Help:		
			if (GameStatus.globalGameStatus!=null)
				GameStatus.globalGameStatus.newGame();
			// Passo alla prossima attivita' di gioco.
			Intent myIntent2 = new Intent(this, HelpScreen.class);
			startActivity(myIntent2);		
			break;
		
		case R.id.ImgBut_Scores:	
			// The score is zeroed before the high-score screen opens.
			if (GameStatus.globalGameStatus!=null)
				GameStatus.globalGameStatus.mScore=0;
			// Passo alla prossima attivita' per vedere l'highscore
			Intent myIntent3 = new Intent(this, HighscoreScreen.class);
			startActivity(myIntent3);		
			break;
		}
	}

	/**
	 * Quando viene mostrata a schermo la finestra, 
	 * faccio partire l'animazione;
	 * Se viene coperta, blocco l'animazione. 
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Button it = null;
		ImageView if1;
		ImageView if2;
		LinearLayout ll;

		AnimationDrawable a;
		BitmapDrawable b2;
		BitmapDrawable b3;
		
		if1=(ImageView)findViewById(R.id.ImageView01);
		if2=(ImageView)findViewById(R.id.ImageView02);
		ll=(LinearLayout)findViewById(R.id.Mainsfondo);

        Runtime runtime =Runtime.getRuntime();
        runtime.gc();

		// The drawables are loaded again each time focus returns, because the else branch drops
		// them.
		if (hasFocus) {
			it = (Button)findViewById(R.id.ImgBut_Start);
			it.setVisibility(View.VISIBLE);
			it = (Button)findViewById(R.id.ImgBut_Help);
			it.setVisibility(View.VISIBLE);
			it = (Button)findViewById(R.id.ImgBut_Quit);
			it.setVisibility(View.VISIBLE);
			it = (Button)findViewById(R.id.ImgBut_Scores);
			it.setVisibility(View.VISIBLE);		
			
			ll.setBackgroundResource(R.drawable.startscreenvuoto);			
			
			if2.setBackgroundResource(R.drawable.logo_welsaria_micro);
			
	        runtime.gc();

			if1.setBackgroundResource(R.anim.logoanim);
			
	        runtime.gc();
	        
			// The cast depends on the logoanim resource being a frame animation; it has to be
			// started after the view holds it.
			a =(AnimationDrawable) if1.getBackground();
	        a.start();
	        
	        runtime.gc();
	        
	        // Avvio musica di sottofondo
	        if (GameSounds.globalGameSounds != null)
	        	GameSounds.globalGameSounds.StartMusic(R.raw.intro, false);		
		}
		else{
			
			// The current backgrounds are read before they are cleared, so each can still be
			// stopped and unhooked with setCallback(null) and no longer points back to its view.
			if (GameSounds.globalGameSounds != null)
				GameSounds.globalGameSounds.EndMusic();			
			
        	a =(AnimationDrawable) if1.getBackground();
        	if1.setBackgroundResource(0);
        	if1.setBackgroundDrawable(null);
    		a.stop();
    		a.setCallback(null);

    		b2 = (BitmapDrawable)if2.getBackground();
        	if2.setBackgroundResource(0);
        	if2.setBackgroundDrawable(null);
    		b2.setCallback(null);
    		
    		// This cast and the two above depend on the backgrounds set in the focus branch.
    		b3 = (BitmapDrawable)ll.getBackground();
        	ll.setBackgroundResource(0);
        	ll.setBackgroundDrawable(null);
    		b3.setCallback(null);

    		// Tutto ciò al fine di liberare un po' di memoria ram
    		// e riuscire a caricare i livelli successivi di gioco


			it = (Button)findViewById(R.id.ImgBut_Start);
			// The buttons stay hidden while the window is covered and are shown again when focus
			// returns.
			it.setVisibility(View.INVISIBLE);
			it = (Button)findViewById(R.id.ImgBut_Help);
			it.setVisibility(View.INVISIBLE);
			it = (Button)findViewById(R.id.ImgBut_Quit);
			it.setVisibility(View.INVISIBLE);
			it = (Button)findViewById(R.id.ImgBut_Scores);
			it.setVisibility(View.INVISIBLE);
			
	        runtime.gc();

		}
        // The superclass is called after either branch has run.
        super.onWindowFocusChanged(hasFocus);
	}

	 /**
     * Called when the configuration, e.g. the orientation, is changed.
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Only delegates; the orientation is already fixed to landscape in onCreate.
        super.onConfigurationChanged(newConfig);
    }
	
}
