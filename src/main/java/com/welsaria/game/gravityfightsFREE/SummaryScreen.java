/*
 * Shows the end-of-level summary, counts a time bonus on a worker thread and then moves that bonus
 * into the score before leaving. run() never touches views. It posts messages to handler, which
 * runs on the main thread and calls UpdateTexts (what 1) or Term (what 0) on the static
 * mglbSummaryScreen instance. onDestroy sets mStopped and clears that instance, so the counting
 * loops stop and later messages are ignored. Term opens the high-score screen after a loss, or
 * advances the level and restarts the game after a win.
 */
package com.welsaria.game.gravityfightsFREE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class SummaryScreen extends Activity implements Runnable{

	/**
	 * Set in onCreate only when null and cleared in onDestroy; handler acts only through this
	 * reference.
	 */
	public static SummaryScreen mglbSummaryScreen = null;
	
	/**
	 * Grows during the count-up phase, then drains one point at a time into the score.
	 */
	private int mBonus = 0;
	/**
	 * Starts as the whole seconds since the level began and counts up to 300.
	 */
	private int mElapsed = 0;
	// Set when the screen is destroyed, so that its counting thread stops.
	private volatile boolean mStopped = false;
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs where the
	 * views may be changed.
	 */
	private Handler handler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
    	  if (mglbSummaryScreen != null)
    	  {
    		  // Se sto terminando è quello il momento di uscire.
    		  if (msg.what==0)
    		  {
    			  mglbSummaryScreen.Term();
    		  }
    		  else
    		  {
    			  mglbSummaryScreen.UpdateTexts();
    		  }
    	  }
      }
    };
	    
	
	/**
	 * Invoked when the activity is initialized or reloaded
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Runtime runtime =Runtime.getRuntime();
        runtime.gc();
        
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		//Set the view flags
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);			
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		setContentView(R.layout.summary_layout);
		   
	    TextView tv1 = (TextView)findViewById(R.id.TextView01);
	    TextView tv2 = (TextView)findViewById(R.id.TextView02);
	    TextView tv3 = (TextView)findViewById(R.id.TextView03);
	    TextView tv4 = (TextView)findViewById(R.id.TextView04);
	    
	    Typeface myTypeface = Typeface.createFromAsset(getAssets(), "ParaAminobenzoic.ttf");
	    tv1.setTypeface(myTypeface);
	    tv2.setTypeface(myTypeface);
	    tv3.setTypeface(myTypeface);
	    tv4.setTypeface(myTypeface);

	    GameStatus gs = GameStatus.globalGameStatus;
	    	    
	    // The same mJustWon flag later decides in Term which screen comes next.
	    if (gs.mJustWon){
	    	tv4.setText("Level UP!");	    	
	    }
	    else{
		    tv4.setText("Game Over");	    	
	    }	
	    // Integer division truncates; for example 45,700 ms gives 45 seconds.
	    mElapsed = (int)((System.currentTimeMillis() - gs.mLastLevelTime)/(1000));
	    
	    if (mglbSummaryScreen == null)
	    	mglbSummaryScreen = this;
	    
	    // Avvia il conteggio del bonus
	    Thread thread = new Thread(this);
	    // Started after mElapsed is set, because run() begins counting from it.
	    thread.start();
	}

		
	public void UpdateTexts()
	{
		TextView tv1 = (TextView)findViewById(R.id.TextView01);
	    TextView tv2 = (TextView)findViewById(R.id.TextView02);
	    TextView tv3 = (TextView)findViewById(R.id.TextView03);
	    
	    GameStatus gs = GameStatus.globalGameStatus;	    	    
	    
	    // The score is read live from GameStatus, which run() increases during the drain phase.
	    String str = "Score: " + gs.mScore; 
		tv1.setText(str);
		str = "Bonus: " + mBonus; 
		tv3.setText(str);
		str = "Time elapsed: " + mElapsed; 
	    tv2.setText(str);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker loops check mStopped on each step, and the cleared instance turns pending
		// messages into no-ops.
		mStopped = true;
		mglbSummaryScreen = null;
	}

	
	public void Term()
	{	    
	    // After a loss the high-score screen opens; after a win the level is raised and the
	    // win/loss flags are reset before the graph unloads.
	    if (!GameStatus.globalGameStatus.mJustWon){
			Log.w(this.getClass().getName(), "Ending. Requesting highscore screen.");
			
			Intent myIntent2 = new Intent(this, HighscoreScreen.class);
			startActivity(myIntent2);		
	    }
	    else{
			Log.w(this.getClass().getName(), "Ending. Requesting next level.");
			GameStatus.globalGameStatus.mLevel++;
			GameStatus.globalGameStatus.mJustWon =false;
			GameStatus.globalGameStatus.mJustLost = false;
			GameStatus.globalGameStatus.mJustGoingToWin = false;

			GameGraph.globalGameGraph.unloadResources();
			
			Intent myIntent3 = new Intent(this, MainAct.class);
			startActivity(myIntent3);				    	
	    }
	    
	    // Runs in both branches, so this screen never stays on the back stack.
	    finish();
	}
	
	
	private void ReqUpdateTexts() 
	{
		Message msg = handler.obtainMessage(1);
		handler.sendMessage(msg);
		
		return ;
	}
	

	public void run()
	{
		// One step every 10 ms from mElapsed up to 300, each adding a second and a bonus point;
		// for example 45 elapsed gives 255 steps, ending at mElapsed 300 and mBonus 255, and 300
		// or more gives no bonus.
		for(int i=mElapsed;i<300 && !mStopped; i++){
			mElapsed++;
			mBonus++;
		  
			GameSounds.globalGameSounds.Punti(true);
		  
			ReqUpdateTexts();
			  
			try {			  
				Thread.sleep(10); 
			} catch (InterruptedException e) {			  
				e.printStackTrace();			  
			}
		}		
		
		GameSounds.globalGameSounds.Punti(false);
		
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {			  
			e.printStackTrace();
		}
		  
		// A snapshot is taken because mBonus falls inside the loop; testing i < mBonus would stop
		// after about half the steps, 128 of 255.
		int aux = mBonus; 
		for(int i=0;i<aux && !mStopped; i++){
			GameSounds.globalGameSounds.Punti(true);
			mBonus--;
			GameStatus.globalGameStatus.mScore++;		  
			ReqUpdateTexts();
				  
			try {			  
				Thread.sleep(10); 
			} catch (InterruptedException e) {			  
				e.printStackTrace();			  
			}
		}		
		
		GameSounds.globalGameSounds.Punti(false);
		
		try {			  
			Thread.sleep(2000); 
		} catch (InterruptedException e) {			  
			e.printStackTrace();			  
		}
		
		// Sent after the 2 s pause, unless the screen is gone; Term then picks the next screen.
		if (!mStopped) handler.sendEmptyMessage(0);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, returns to the main menu; held repeats
		// go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			
			
			Runtime runtime =Runtime.getRuntime();
	        runtime.gc();

	        // Torno alla schermata principale.
			Intent myIntent = new Intent(this, MainScreen.class);
			startActivity(myIntent);
	        
	        runtime.gc();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
