/*
 * Hosts a game session in a full-screen landscape window holding the GameView and a status
 * TextView, which it hands to the shared GameGraph. A dim-screen wake lock is held from onResume
 * to onPause, and these lifecycle calls also set the view's state: ready on resume, paused on
 * pause. Saved state goes through the shared GameStatus and GameGraph. Term moves to SummaryScreen
 * when a round ends, while Back and the stop menu item pause play, unload graphics and return to
 * MainScreen.
 */
package com.welsaria.game.gravityfightsFREE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class MainAct extends Activity {

	/**
	 * Menu item ids passed to menu.add and matched in onOptionsItemSelected.
	 */
	private static final int MENU_PAUSE = 1;
	private static final int MENU_RESUME = 2;
	private static final int MENU_STOP = 3;
	private static final int MENU_SETROLL = 4;

	/**
	 * Created in onCreate. Acquired in every onResume and released in every onPause, so the calls
	 * stay paired.
	 */
	PowerManager.WakeLock mWakeLock;

	/** The view the game is drawn on. */
	private GameView mGameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_layout);
        
        TextView mt = (TextView) findViewById(R.id.text);
		Typeface font = Typeface.createFromAsset(getAssets(),
                "ParaAminobenzoic.ttf");
        mt.setTypeface(font);
        GameGraph.globalGameGraph.mStatusText = mt;

	    final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "GravityFights");


	    // When the activity is recreated, restores the saved game and graph state during creation.
	    if (savedInstanceState != null)
        	onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
    	super.onResume();

    	mWakeLock.acquire();

        // The view is looked up only once and given a back-reference to this activity, which
        // MainLoop uses to call Term.
        if (mGameView == null) {
        	mGameView = (GameView) findViewById(R.id.gameview);
        	mGameView.mMainActivity = this;
        }
        // Every resume enters STATE_READY; onPause switches to STATE_PAUSE.
        mGameView.setState(GameStatus.STATE_READY);

    }


    @Override
    protected void onDestroy() {
        GameGraph.globalGameGraph.unloadResources();
        super.onDestroy();

        Runtime rt = Runtime.getRuntime();
        rt.gc();

		mWakeLock = null;
    }

	/**
	 * MainLoop calls this two seconds after a win or loss, from its own thread while holding the
	 * surface lock. It opens SummaryScreen and finishes.
	 */
	public void Term() {
		Log.w(this.getClass().getName(), "Ending. Requesting summary screen.");
	    Runtime rt = Runtime.getRuntime();
	    rt.gc();
		Intent myIntent = new Intent(this, SummaryScreen.class);
		startActivity(myIntent);
		rt.gc();

		this.finish();
	}

    @Override
    public void onPause() {
        super.onPause();

        mWakeLock.release();

        // Stops the music and the thrust sound so nothing plays while paused. The view then goes
        // to STATE_PAUSE, and onResume later moves it to STATE_READY.
        GameSounds.globalGameSounds.EndMusic();
        GameSounds.globalGameSounds.Thrust(false);

        if (mGameView != null)
        	mGameView.setState(GameStatus.STATE_PAUSE);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	Log.w(this.getClass().getName(), "SIS called");
    	super.onSaveInstanceState(outState);
    	// Game status is saved before the graph, the same order onRestoreInstanceState reads them
    	// back.
    	GameStatus.globalGameStatus.saveState(outState);
        GameGraph.globalGameGraph.saveState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
    	Log.w(this.getClass().getName(), "RIS called");
    	super.onRestoreInstanceState(inState);
    	if (inState != null) {
    		GameStatus.globalGameStatus.restoreState(inState);
    		// The graph rebuilds its entities from the level's bitmaps, so these are loaded first.
    		GameGraph.globalGameGraph.loadResources(GameStatus.globalGameStatus.mLevel, this);
    		GameGraph.globalGameGraph.restoreState(inState);
    	}
    	
    }
    
	/*
	 * Callback invoked when the options menu is triggered.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_STOP, 0, R.string.menu_stop);
		menu.add(0, MENU_PAUSE, 0, R.string.menu_pause);
		menu.add(0, MENU_RESUME, 0, R.string.menu_resume);
		menu.add(0, MENU_SETROLL, 0, R.string.menu_setroll);


		return true;
	}

	/*
	 * Callback invoked when a menu item is clicked. We just parse the ID
	 * and then dispatch to other routines.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		case MENU_PAUSE:
			mGameView.pause();
			break;
		case MENU_RESUME:
			mGameView.unpause();
			break;
		// Pauses the view first. Then, holding the view's surface-holder lock, which the game loop
		// also takes around its update and draw pass, it unloads graphics and starts MainScreen,
		// so unloading does not overlap a pass locking the same holder. The view reference is
		// dropped after that.
		case MENU_STOP:
			mGameView.setState(GameStatus.STATE_PAUSE);
			this.finish();
        	Runtime rt = Runtime.getRuntime();
            rt.gc();
        	synchronized(mGameView.mSurfaceHolder) {
        		GameGraph.globalGameGraph.unloadResources();
            	Intent myIntent = new Intent(this, MainScreen.class);
        		startActivity(myIntent);
        		rt.gc();
        	}
        	mGameView = null;
			break;
		case MENU_SETROLL:
			mGameView.ResetOri();
			break;
		default:
			retval = false;
			break;
		}

		return retval;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs the same shutdown as the stop menu item, on the first Back press only. Returning
        // true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	mGameView.setState(GameStatus.STATE_PAUSE);
            synchronized(mGameView.mSurfaceHolder) {
            	this.finish();
            	Runtime rt = Runtime.getRuntime();
                rt.gc();

                GameGraph.globalGameGraph.unloadResources();
            	Intent myIntent = new Intent(this, MainScreen.class);
        		startActivity(myIntent);
               	rt.gc();
            }
            mGameView = null;
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    
    //React to changes in configuration
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	//Just ignore
    	super.onConfigurationChanged(newConfig);
    }


}
