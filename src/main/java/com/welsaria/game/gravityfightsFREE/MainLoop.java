package com.welsaria.game.gravityfightsFREE;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * MainLoop is a class implementing main game loop thread.
 */
public class MainLoop extends Thread {

    /** Whether the loop keeps running */
    private volatile boolean mRun = false;
    public GameView mGameView;

    /** Handle to the surface manager object we interact with */
    private SurfaceHolder mSurfaceHolder;
    public Handler mHandler;
    
	public long mLastTime;
	private Matrix mScreenMatrix = new Matrix();

	public MainLoop(SurfaceHolder surfaceHolder, Handler handler) {
        // get handles to some important objects
        this.mSurfaceHolder = surfaceHolder;
        this.mHandler = handler;

 		// Starting 100 ms ahead delays the first update. Created at t=1000, updates are skipped
 		// until now passes 1090.
 		mLastTime = System.currentTimeMillis() + 100;
    }

    /* Starts or stops the loop. */
    public void setRunning(boolean b) {
    	mRun = b;
    }
    
    /** we change physics in here */
    private boolean updatePhysics() {
    	long now = System.currentTimeMillis();
        boolean r = false;
    	
        // If condition is satisfied return immediately (no updating)
        if (mLastTime >= now + 10) return r;
        
        //Calculate time fraction since last frame
    	float timefraction = (float) ((double) (now - mLastTime) / 1000);

        GameStatus.globalGameStatus.Animate(now, timefraction);
        GameGraph.globalGameGraph.Animate(now, timefraction);
        
        // Only during play: with no lives left, STATE_LOSE follows 4 s after the last kill; a win
        // switches to STATE_WIN.
        if (GameStatus.globalGameStatus.mMode == GameStatus.STATE_RUNNING) 
        {
        	if ((GameStatus.globalGameStatus.mLives == 0) &&
     		   	 (GameStatus.globalGameStatus.mLastKillTime + 4000 < now))
     			 mGameView.setState(GameStatus.STATE_LOSE);
	    	if (GameStatus.globalGameStatus.mJustWon)
				 mGameView.setState(GameStatus.STATE_WIN);
        }
        
        mLastTime = now;
        return true;
    }

	/* Code run in the main loop. */
    @Override
    public void run() {
    	boolean mDraw;
        while (mRun) {
        	// Outside of play (and after the first moments of a win) only wait and handle mode changes
        	if ((GameStatus.globalGameStatus.mMode != GameStatus.STATE_RUNNING) &&
        		((GameStatus.globalGameStatus.mMode != GameStatus.STATE_WIN) || 
        			(System.currentTimeMillis() - GameStatus.globalGameStatus.mModeLastChange >= 2000))) {
        		
        		try {
					sleep(100);
	                // Two seconds after entering STATE_LOSE or STATE_WIN, the activity is ended under
	                // the surface lock. References are then dropped and the loop stops.
	                if ((GameStatus.globalGameStatus.mMode == GameStatus.STATE_LOSE) &&
	              		(System.currentTimeMillis() - GameStatus.globalGameStatus.mModeLastChange > 2000)) {
	              		 synchronized (mSurfaceHolder) {
	              			 mGameView.mMainActivity.Term();
	              		 }
	              		 mGameView.mMainActivity = null;
	                     mGameView = null;
	                     mRun = false;
	                }
	                
	                if ((GameStatus.globalGameStatus.mMode == GameStatus.STATE_WIN) &&
	                  		(System.currentTimeMillis() - GameStatus.globalGameStatus.mModeLastChange > 2000)) {
	                	 synchronized (mSurfaceHolder) {
	                		 mGameView.mMainActivity.Term();
	                	 }
	                	 mGameView.mMainActivity = null;
	                	 mGameView = null;
	                     mRun = false;
	                }
	                // STATE_READY is a two-second lead-in before play (STATE_RUNNING).
	                if ((GameStatus.globalGameStatus.mMode == GameStatus.STATE_READY) &&
	                  		(System.currentTimeMillis() - GameStatus.globalGameStatus.mModeLastChange > 2000)) {
	                	mGameView.setState(GameStatus.STATE_RUNNING);                	
	                }
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                // Waiting modes never lock or draw the canvas.
                continue;
        	}
            
        	Canvas c = null;
            try {
                // lockCanvas returns null when the surface is unavailable; the finally block posts
                // only a canvas that was actually locked.
                c = mSurfaceHolder.lockCanvas(null);
                synchronized (mSurfaceHolder) {
                	mDraw = updatePhysics();
                	// Two seconds after a warning appears, the handler is sent an empty text with
                	// viz INVISIBLE and warntime goes back to 0.
                	if (mGameView.warntime != 0) {
	                	if (System.currentTimeMillis() - mGameView.warntime > 2000) {
	                		mGameView.warntime = 0;
	                    	Message msg = mHandler.obtainMessage();
	                    	Bundle b = new Bundle();
	                    	b.putString("text", "");
	                    	b.putInt("viz", View.INVISIBLE);
	                    	msg.setData(b);
	                    	mHandler.sendMessage(msg);
	                	}
                	}
                	// Nothing is drawn when updatePhysics skipped the frame.
                	if (mDraw) {
						try {
							doDraw(c);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
                	}	
                }            	
            }
            finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (c != null) {
                    mSurfaceHolder.unlockCanvasAndPost(c);
                }
            }
            // Runs outside the surface lock after every drawn pass. Each detected collision costs
            // a life, shown at once in the status bar, and restarts the four-second game-over delay.
            try {
        		if (CheckCollisions()) {
                	GameStatus.globalGameStatus.mLives--;
                	GameStatus.globalGameStatus.mLastKillTime = System.currentTimeMillis();
                	GameGraph.globalGameGraph.PrepareStatusBar();
        		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}

        }
        
        // Drops the view, holder and handler so the finished thread no longer holds them.
        mHandler = null;
        mSurfaceHolder = null;
        mGameView = null;
    }

	/**
	 * The background scrolls at the fraction small_x of the camera's speed. Example: background
	 * 1200, map 2000, canvas 800 gives 400/1200 = 0.33, so a camera at x=600 shifts the background
	 * by 200.
	 */
	private void doDraw(Canvas canvas) {
		GameGraph gg = GameGraph.globalGameGraph;

		float small_x = (float) (gg.mBackgroundImage.getWidth() - gg.mCanvasWidth) /
						(gg.mSchemaImage.getWidth() - gg.mCanvasWidth);
		float small_y = (float) (gg.mBackgroundImage.getHeight() - gg.mCanvasHeight) /
				          (gg.mSchemaImage.getHeight() - gg.mCanvasHeight);

		//Draws background based on camera location
		mScreenMatrix.setScale(gg.mCanvasDrawScale, gg.mCanvasDrawScale);
		canvas.setMatrix( mScreenMatrix );
		canvas.drawBitmap(gg.mBackgroundImage, -gg.mCanvasXcoord * small_x, 
				-gg.mCanvasYcoord * small_y, null);
		
		//Draws schema image (visible map)
		mScreenMatrix.setTranslate(-gg.mCanvasXcoord, -gg.mCanvasYcoord);
		mScreenMatrix.postScale(gg.mCanvasDrawScale, gg.mCanvasDrawScale);
		canvas.setMatrix( mScreenMatrix );
		canvas.drawBitmap(gg.mSchemaImage, 0, 0, null);

		//Draws targets, ship, missiles, fuels
		gg.DrawEntities(canvas);

		//Draws status bar with all data
		mScreenMatrix.reset();
		canvas.setMatrix( mScreenMatrix );
		gg.DrawStatusBar(canvas);
	}

	/**
	 * True only in STATE_RUNNING when the ship collides; in that case HandleCollisions is skipped
	 * for the pass.
	 */
	private boolean CheckCollisions() {
		boolean exploded = false;
        if ((GameStatus.globalGameStatus.mMode == GameStatus.STATE_RUNNING) &&
        	(GameGraph.globalGameGraph.ShipCollides())) {
            exploded = true;
	    } 
	    else {
	    	GameGraph.globalGameGraph.HandleCollisions();
	    }

        return exploded;
	}
}
