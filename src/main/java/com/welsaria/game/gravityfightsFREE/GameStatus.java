/*
 * Holds the player's score, lives, level and mode, and advances the player ship's physics on each
 * frame. Animate adds pending score a little at a time, walks a destroyed ship back to its base
 * and re-docks it, otherwise applies rotation, gravity and thrust to the ship at GameEnts index 0,
 * and flags a loss. SchemaWin starts the end of a level by hiding the ship and adding a stargate
 * animation entity, and mJustGoingToWin keeps Animate out of the death branch meanwhile. Only
 * level, score and lives go through the Bundle save and restore.
 */
package com.welsaria.game.gravityfightsFREE;

import android.os.Bundle;
import android.util.Log;

public class GameStatus {
	public static final String KEY_LEVEL = "Level";

	public static final String KEY_LIVES = "Lives";
	public static final String KEY_SCORE = "Score";
	public static final String KEY_RES_ID = "DefaultResid";
	public static final String KEY_CLASSNAME = "Classname";
	public static final String KEY_X = "X";
	public static final String KEY_Y = "Y";

	public static final String KEY_NENTS = "Nents";

	public static final String KEY_HEADING = "mHeading";

	public static final int STATE_LOSE = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_READY = 3;
	public static final int STATE_RUNNING = 4;
	public static final int STATE_WIN = 5;

	public static final float	PHYS_BULLETS_TTL = 2000;	// 2 secondi
	public static final float	PHYS_BULLET1_SPEED = 70;
	public static final float	PHYS_BULLET2_SPEED = 90;


	public static final int		PHYS_SPEED_MAX = 50;
	public static final float	PHYS_DOWN_ACCEL_SEC = 10;
	/**
	 * Thrust is 8 times gravity, that is 80 per second.
	 */
	public static final float	PHYS_FIRE_ACCEL_SEC = 8 * PHYS_DOWN_ACCEL_SEC;
	public static final int		PHYS_SLEW_SEC = 160;
	public static final int		PHYS_FUEL_MAX = 100;
	public static final int		PHYS_FUEL_INIT = 60;
	public static final int		PHYS_FUEL_SEC = 10;
	
	public static final int		UI_BAR_HEIGHT = 10;
	public static final int UI_BAR = 100;

	public static GameStatus globalGameStatus = null;

	public int mScore = 0; // Player's score.
	public int mScoreToGet = 0;
	public int mLives = 3;
	public int mLevel = 1;
	public int mMode;
	public long mModeLastChange;
	public long mLastKillTime = 0;
	public float mRotating;
	public boolean mTeleportActive = false;

	public boolean mJustGoingToWin = false;
	public boolean mJustWon = false;
	public boolean mJustLost = false;

	public long mLastLevelTime;
	float mFuel;

	public float mLastWantedHeading = 0;
	public float mLastWantedXDir = 0;
	public float mLastWantedYDir = 0;

	public void Animate (long timenow, double elapsed) {
		GameGraph gg = GameGraph.globalGameGraph;
		if (mScoreToGet > 0) {
			// Pays out pending points at least 37 per call. With 100 pending and elapsed 0.1: q is
			// 10 raised to 37, then 37 again, then 37 leaves -11, which is added back so the last
			// step gives 26 and the total is exactly 100.
			int q = (int) Math.min(mScoreToGet, mScoreToGet*elapsed);
			if (q < 37) q = 37;
			mScoreToGet -= q;
			if (mScoreToGet < 10) {
				q += mScoreToGet;
				mScoreToGet = 0;
			}
			mScore += q;
			gg.PrepareStatusBar();
		}
		GameEnt_Ship ship;
        try {
        	// Any failure to fetch or cast entity 0 skips the physics for this call.
        	ship = (GameEnt_Ship) gg.GameEnts.get(0);
        }
        catch (Exception e) {
        	return;
        }
        // Kill times are read through globalGameStatus, not this instance.
        if (!ship.mVisible && !mJustGoingToWin) {
        	// Sta morendo
        	ship.mvX = 0;
			ship.mvY = 0; 
			GameEnt_Base b = GameGraph.globalGameGraph.FindBase();
			// Dopo 2 secondi la nave rientra verso la base, dopo 5 riappare agganciata.
			if (globalGameStatus.mLastKillTime + 2000 < timenow)
				ship.DisplaceXY((b.GetDockedShipX(ship) - ship.mX) / 10.0F, (b.GetDockedShipY(ship) - ship.mY) / 10.0F);
			if (globalGameStatus.mLastKillTime + 5000 < timenow) {
				ship.SetCenterXY(b.GetDockedShipX(ship), b.GetDockedShipY(ship));
				ship.mVisible = true;
				ship.mHeading = 0;
				ship.mvX = 0;
				ship.mvY = 0;
			}
        } else {
	        if (mRotating != 0) {
		        ship.mHeading 
		        	= (float)(ship.mHeading + mRotating*(PHYS_SLEW_SEC * elapsed));
		        // One wrap keeps the heading in 0 to 360 only while a step turns less than a full
		        // circle.
		        if (ship.mHeading < 0) ship.mHeading += 360;
		        else if (ship.mHeading >= 360) ship.mHeading -= 360;
	        }
	        // Positive mvY points down, so gravity adds to it.
	        ship.mvY = (float)(ship.mvY+(PHYS_DOWN_ACCEL_SEC*elapsed));
	        if (ship.mEngineFiring) {				
		        // Math.sin e Math.cos prendono il parametro in radianti, quindi..
		        double v = 2. * Math.PI * ship.mHeading / 360;
		        
		         	// Se e` attivo il motore, accelera nella direzione in cui guarda la testa.
		        ship.mvX = (float) (ship.mvX + (PHYS_FIRE_ACCEL_SEC*Math.sin(v)*elapsed));
		        // Heading 0 thrusts straight up (mvY falls) and heading 90 thrusts to +X.
		        ship.mvY = (float) (ship.mvY - (PHYS_FIRE_ACCEL_SEC*Math.cos(v)*elapsed));
				// mvX is clamped only while the engine fires; mvY is clamped on every call.
				if (ship.mvX > PHYS_SPEED_MAX) ship.mvX=PHYS_SPEED_MAX;
				if (ship.mvX < -PHYS_SPEED_MAX) ship.mvX=-PHYS_SPEED_MAX;
	        }
			if (ship.mvY > PHYS_SPEED_MAX) ship.mvY=PHYS_SPEED_MAX;
			if (ship.mvY < -PHYS_SPEED_MAX) ship.mvY=-PHYS_SPEED_MAX;        			        
			if(mMode != STATE_RUNNING) {
				ship.mvX=0;
				ship.mvY=0;
			}
        }
        
        // The loss flag waits 4 seconds after the last kill, once no lives remain.
        if (globalGameStatus.mLives == 0 && globalGameStatus.mLastKillTime + 4000 < timenow)
        	mJustLost = true;
        
	}

	// Resets the status to start a new game.
	public void newGame() {
		mLives = 3;
		mLevel = 1;
		mScore = 0;
		mScoreToGet = 0;
		mRotating = 0;
	    mLastKillTime = 0;
	    mJustWon = false;
		mJustLost = false;
		mTeleportActive = false;
	}

	/**
	 * Restores game state from the indicated Bundle.
	 * 
	 * @param savedState
	 *            Bundle containing the game state
	 */
	public synchronized void restoreState(Bundle savedState) {
		mLevel = savedState.getInt(KEY_LEVEL);
		mScore = savedState.getInt(KEY_SCORE);
		mLives = savedState.getInt(KEY_LIVES);
	}

	/**
	 * A null map is returned as null, with nothing written.
	 */
	public Bundle saveState(Bundle map) {
		if (map != null) {
			map.putInt(KEY_LEVEL, mLevel);
			map.putInt(KEY_SCORE, mScore);
			map.putInt(KEY_LIVES, mLives);
		}

		return map;
	}

	public void SchemaWin(GameEnt_Stargate stg) {
		Log.w("Schemawin","SchemaWin");
		GameEntity e = GameGraph.globalGameGraph.GameEnts.get(0);
		e.mVisible=false;
		// This keeps Animate from treating the now hidden ship as dying.
		mJustGoingToWin = true;
		GameGraph gg = GameGraph.globalGameGraph;
		
		GameSounds.globalGameSounds.Ipersp(0);
		// The new entity starts at the ship's center and heading and heads for the stargate's
		// position.
		GameEnt_ShipIntoStargate b = new GameEnt_ShipIntoStargate(gg.mContext,false);
		b.mHeading = e.mHeading;
		b.mGotoX = (int) stg.mX;
		b.mGotoY = (int) stg.mY;
		b.SetCenterXY((int)e.mX,(int)e.mY);
		gg.GameEnts.add(b);
	}
}
