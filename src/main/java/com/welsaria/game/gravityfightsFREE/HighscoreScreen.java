/*
 * Shows the ten stored high scores, asks for a name when the last game's score qualifies, and
 * returns to MainScreen about four seconds later. onCreate either opens the name dialog, whose OK
 * listener saves the entry, refreshes the list and starts the timer, or starts the timer at once.
 * The timer thread posts to a UI-thread handler, which calls Term. A static field holding the
 * current screen links these steps.
 */
package com.welsaria.game.gravityfightsFREE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class HighscoreScreen extends Activity implements Runnable {

	/**
	 * Set in onCreate. onDestroy clears it only if it still points to that same instance, so a
	 * newer screen's registration is kept.
	 */
	public static HighscoreScreen mglbHighScoreScreen = null;
	private Highscore hs = null;
	
	
    /**
     * Loads the custom font from assets and fills the ten fixed TextViews with entries 0 to 9,
     * each as the name, spaces, then the score. It runs again after a new score is saved so the
     * list shows it.
     */
    private void showScores() {
		Typeface font = Typeface.createFromAsset(getAssets(),
                "ParaAminobenzoic.ttf");

		TextView mt = (TextView) findViewById(R.id.Highscores);
		mt.setTypeface(font);
		
		mt = (TextView) findViewById(R.id.TextView01);
		mt.setTypeface(font);
		mt.setText(hs.getName(0) + "       " + hs.getScore(0));
		mt = (TextView) findViewById(R.id.TextView02);
		mt.setTypeface(font);
		mt.setText(hs.getName(1) + "       " + hs.getScore(1));
		mt = (TextView) findViewById(R.id.TextView03);
		mt.setTypeface(font);
		mt.setText(hs.getName(2) + "       " + hs.getScore(2));
		mt = (TextView) findViewById(R.id.TextView04);
		mt.setTypeface(font);
		mt.setText(hs.getName(3) + "       " + hs.getScore(3));
		mt = (TextView) findViewById(R.id.TextView05);
		mt.setTypeface(font);
		mt.setText(hs.getName(4) + "       " + hs.getScore(4));

		mt = (TextView) findViewById(R.id.TextView06);
		mt.setTypeface(font);
		mt.setText(hs.getName(5) + "       " + hs.getScore(5));
		mt = (TextView) findViewById(R.id.TextView07);
		mt.setTypeface(font);
		mt.setText(hs.getName(6) + "       " + hs.getScore(6));
		mt = (TextView) findViewById(R.id.TextView08);
		mt.setTypeface(font);
		mt.setText(hs.getName(7) + "       " + hs.getScore(7));
		mt = (TextView) findViewById(R.id.TextView09);
		mt.setTypeface(font);
		mt.setText(hs.getName(8) + "       " + hs.getScore(8));
		mt = (TextView) findViewById(R.id.TextView10);
		mt.setTypeface(font);
		mt.setText(hs.getName(9) + "       " + hs.getScore(9));
  	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hs = new Highscore(this.getApplicationContext());
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.highscore_layout);
		
		
		showScores();

		// The newest instance registers. The timer, the handler and the dialog all act on this
		// static instance, and its own onDestroy clears it.
		HighscoreScreen.mglbHighScoreScreen = this;

		// The dialog opens only for a positive score that inHighscore accepts. A score of 0 always
		// skips it and starts the return timer directly.
		if ((GameStatus.globalGameStatus.mScore > 0) && 
			(hs.inHighscore(GameStatus.globalGameStatus.mScore)))
			showDialog(0);
		else 
			new Thread(HighscoreScreen.mglbHighScoreScreen).start();

	}
	
    @Override
    protected void onDestroy() {
    	if (HighscoreScreen.mglbHighScoreScreen == this)
    		HighscoreScreen.mglbHighScoreScreen = null;
        super.onDestroy();
    }		

    /**
     * The handler is created on the UI thread, so Term() runs there and not on the timer thread.
     * The check makes a timer that fires after onDestroy, or for an older screen, do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (HighscoreScreen.mglbHighScoreScreen == HighscoreScreen.this)
        		HighscoreScreen.mglbHighScoreScreen.Term();
        }
    };
    
	/**
	 * Opens MainScreen, then finishes this screen. In this code it is reached only through the
	 * handler, on the UI thread.
	 */
	public void Term() {
		Log.w(this.getClass().getName(), "Ending. Requesting main screen.");
		Intent myIntent = new Intent(this, MainScreen.class);
		startActivity(myIntent);
		
		this.finish();
	}

	@Override
	public void run() {
		// Waits four seconds on the timer thread, then wakes the UI-thread handler. An interrupt
		// is printed and the message is still sent.
		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		handler.sendEmptyMessage(0);
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		  // The dialog is built on the registered screen, which onCreate sets before it calls
		  // showDialog.
		  final Context context = HighscoreScreen.mglbHighScoreScreen;
		  Dialog dialog = new Dialog(context);
		  dialog.setContentView(R.layout.highscoreinput);
		  dialog.setTitle("New High Score!");
		  
		  EditText text = (EditText) dialog.findViewById(R.id.EditTextHighScore);
		  text.setText("");
		  
			Typeface font = Typeface.createFromAsset(getAssets(),
	                "ParaAminobenzoic.ttf");
			
		  text.setTypeface(font);
		  TextView label = (TextView) dialog.findViewById(R.id.text);
		  label.setTypeface(font);

		  Button okButton = (Button) dialog.findViewById(R.id.ButtonHighScoreOK);
		  okButton.setOnClickListener(new OKListener(dialog));

		  return dialog;
	}
	
	
	/**
	 * Saves the typed name with the current game score, refreshes the list and starts the return
	 * timer. When GameStatus is missing or the score is not positive, the save is skipped but the
	 * screen still closes.
	 */
	protected class OKListener implements android.view.View.OnClickListener {
		private Dialog dialog;
		public OKListener(Dialog dialog) {
			this.dialog = dialog;
		}
		public void onClick(View v) {
			if (GameStatus.globalGameStatus != null) { 
				if (GameStatus.globalGameStatus.mScore > 0) {
					EditText t = (EditText) dialog.findViewById(R.id.EditTextHighScore);
					hs.addScore(t.getText().toString(), 
							GameStatus.globalGameStatus.mScore);
				}
			}
			showScores();
			new Thread(HighscoreScreen.mglbHighScoreScreen).start();
			dialog.dismiss();
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first Back press (not auto-repeat), finishes this screen and opens MainScreen
        // directly. A timer that fires after onDestroy does nothing, because of the handler's
        // check.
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

	
}
