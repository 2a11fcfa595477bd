/*
 * Holds the level's bitmaps, the list of live game entities and the visible window onto the level
 * image, and runs each frame's entity animation, scrolling, collision checks, drawing and
 * save/restore. Entity 0 in GameEnts is treated as the player's ship, so most loops start at index
 * 1 and handle the ship apart. Shared game state lives in GameStatus.globalGameStatus: score,
 * lives, mode, steering input and the win flags. loadResources must run before drawing or
 * animating, since frames use the level image and button bitmaps it decodes. setSurfaceSize must
 * run before scrolling works, and CountSwitchesTeleports must run before the switch-based win
 * checks can fire.
 */
package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.util.Vector;

public class GameGraph {
	/**
	 * Static shared instance; Animate reads it in its switch win check instead of going through
	 * this object.
	 */
	public static GameGraph globalGameGraph=null;

	public Context mContext;
	/**
	 * mCanvasXcoord and mCanvasYcoord are the top-left corner of the visible window in level-image
	 * pixels, and mCanvasDrawScale is screen pixels per level pixel, set by setSurfaceSize.
	 */
	public float mCanvasXcoord, mCanvasYcoord, mCanvasDrawScale;
	/**
	 * Size of the visible window in level pixels, not screen pixels, because setSurfaceSize
	 * divides the screen size by the draw scale.
	 */
	public int mCanvasWidth, mCanvasHeight;

	//resource bitmaps/images
	public Bitmap mBackgroundImage, mSchemaImage;
	/**
	 * Gyroscope dial and cursor bitmaps; mGyroPaint's alpha controls how visible they are.
	 */
	public Bitmap mGyroBmp, mGyroCursorBmp;
	public Bitmap mFireBtnBmp;
	public Bitmap mThrustBtnBmp;
	public Vector<BitmapDrawable> mTurretBmp;
	
	public Vector<Bitmap> mShipBmp;
	public Vector<Bitmap> mExplosionBmp, mShipExplosionBmp, mPulseExplosionBmp;
	public Vector<Bitmap> mPulseBmp, mInsectBmp, mFloatingBmp, mBaseBmp, mSwitchBmp, mStargateBmp;
	public Vector<Bitmap> mShipIntoStargateBmp;
	public Bitmap mFreeEnemyBmp;
	public BitmapDrawable mBulletBmp,mBullet2Bmp;

	//to draw on the upper status bar
	public Paint mScorePaint;
	/**
	 * Off-screen bitmap holding the score and lives text, redrawn by PrepareStatusBar and copied
	 * to the screen by DrawStatusBar.
	 */
	public Bitmap mUpperStBarBitmap;
	public Canvas mUpperStBarCanvas;
	public Paint mGyroPaint;

	public TextView mStatusText;

	/**
	 * Index 0 holds the ship; removal loops and most scans begin at 1 so the ship is never removed
	 * or counted as an enemy.
	 */
	public Vector<GameEntity> GameEnts;

	//if all schema switches are on, activate the stargate (or win if there is none),
	//otherwise deactivate it
	public void CheckAllSchemaSwitches() {
		// AllSwitchesON is also true when the level has no switches, so a level with neither
		// switches nor a stargate is won on the first call.
		if (AllSwitchesON()) {
			GameStatus.globalGameStatus.mTeleportActive=true;
			boolean found=false;
			GameEnt_Stargate Stargate;
			// Only the first stargate found is switched on, because of the break.
			for (int i=1; i<GameEnts.size(); i++)
				if (GameEnts.get(i).getClass()==GameEnt_Stargate.class) {

					Stargate=(GameEnt_Stargate)GameEnts.get(i);
					Stargate.mActivated=true;
					found=true;
					break;
				} // end if
			// With every switch on and no stargate to fly into, the level is won at once.
			if (!found) GameStatus.globalGameStatus.mJustWon=true;
		} // end if
		else {
			GameEnt_Stargate Stargate;
			for (int i=1; i<GameEnts.size(); i++)
				if (GameEnts.get(i).getClass()==GameEnt_Stargate.class) {
					Stargate=(GameEnt_Stargate)GameEnts.get(i);
					Stargate.mActivated=false;
					break;
				} // end if
		} // end else
	} // end of .CheckAllSchemaSwitches

	/**
	 * -1 means not counted yet; loadResources sets both to -1 and CountSwitchesTeleports fills in
	 * real values.
	 */
	public int mCountTeleport = 0;
	public int mCountSwitches = 0;

	/**
	 * Scans only entities whose class is exactly GameEnt_SchemaSwitch; one at position 0 makes the
	 * answer false, and an empty scan returns true.
	 */
	public boolean AllSwitchesON() {

		GameEnt_SchemaSwitch Switch;
		for (int i=1; i<GameEnts.size(); i++)
			if (GameEnts.get(i).getClass()==GameEnt_SchemaSwitch.class) {
				Switch=(GameEnt_SchemaSwitch)GameEnts.get(i);
				if (Switch.mSwitchPosition==0) return false;
			} // end if
		return true;
	} // end of .AllSwitchesON

	public void CountSwitchesTeleports () {
		// Counting happens once per load: once both fields are 0 or more, later calls return at
		// once.
		if (mCountSwitches>=0 && mCountTeleport>=0) return;
		GameEntity Ent;
		int cntswitch=0, cntteleport=0;

		for (int i=0; i<GameEnts.size(); i++) {
			Ent=GameEnts.get(i);
			// getClass equality counts only these exact classes, not subclasses, which matches the
			// checks in AllSwitchesON and CheckAllSchemaSwitches.
			if (Ent.getClass()==GameEnt_SchemaSwitch.class) cntswitch++;
			if (Ent.getClass()==GameEnt_Stargate.class) cntteleport++;
		} // end for

		mCountTeleport=cntteleport;
		mCountSwitches=cntswitch;
	} // end of .CountSwitchesTeleports


	public GameGraph(Context context)
	{
		mContext = context;

		// Starts with room for one entity and grows by one slot at a time.
		GameEnts=new Vector<GameEntity>(1,1);

		//font to draw text lines
		mScorePaint = new Paint();
		mScorePaint.setColor(Color.WHITE);
		mScorePaint.setTextSize(20);
		mScorePaint.setAntiAlias(true);
		// Loads the text font from the app's assets folder; the same paint's text size also sets
		// the height of the status bar bitmap.
		mScorePaint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "ParaAminobenzoic.ttf"));

		mGyroPaint = new Paint();
		mGyroPaint.setColor(Color.WHITE);
		// Alpha 0 keeps the gyroscope hidden until Animate sees a steering request that differs
		// from the ship's heading.
		mGyroPaint.setAlpha(0);

	}  // end of class constructor

	public void Animate(long TimeNow, float TimeFactor) {
		// If any entity throws while animating, the rest of this frame, including scrolling,
		// removal and win checks, is skipped.
		try {
			for (int i=0; i<GameEnts.size(); i++)
				GameEnts.get(i).Animate(TimeNow,TimeFactor, mSchemaImage.getWidth(), mSchemaImage.getHeight());
		} catch (Exception e) {
			return; // skip this frame
		}

		GameStatus GS=GameStatus.globalGameStatus;
		// Assumes entity 0 exists and is a GameEnt_Ship; the cast throws otherwise.
		GameEnt_Ship theShip= (GameEnt_Ship)GameEnts.get(0);
		// Scrolls ahead by half the ship's horizontal speed times the frame's time factor, before
		// the one-third margin clamps below.
		mCanvasXcoord += (theShip.mvX*TimeFactor) / 2.0f;

		// update canvas x,y coords
		//keep the ship at least 1/3 of the canvas away from its border
		float thediff=mCanvasXcoord+mCanvasWidth -theShip.mX;
		// Right margin: window width 300 and ship at x=1000 with the window at 750 gives
		// 750+300-1000=50, below the integer third of 100, so the window moves to
		// 1000+100-300=800.
		if (thediff<(mCanvasWidth /3)) mCanvasXcoord=theShip.mX+(mCanvasWidth /3)-mCanvasWidth;
		thediff=theShip.mX-mCanvasXcoord;
		// Left margin: the ship must be at least a third of the width to the right of the window's
		// left edge, or the window is moved left to meet that.
		if (thediff<(mCanvasWidth/3)) mCanvasXcoord=theShip.mX-(mCanvasWidth /3);

		//but don't go beyond the drawable zone (right side)
		if (mCanvasXcoord>(mSchemaImage.getWidth()-mCanvasWidth))
			mCanvasXcoord=mSchemaImage.getWidth()-mCanvasWidth;
		//or left side
		if (mCanvasXcoord<0)
			mCanvasXcoord=0;

		//also vertically center the ship
		mCanvasYcoord=theShip.mY - (mCanvasHeight /2);
		//but not too low
		if (mCanvasYcoord>(mSchemaImage.getHeight()-mCanvasHeight))
			mCanvasYcoord=mSchemaImage.getHeight()-mCanvasHeight;
		//or too high
		if (mCanvasYcoord<0)
			mCanvasYcoord=0;


		// Walks backwards so removing an entity does not shift indexes still to be visited; stops
		// before 0 so the ship is never removed here.
		for (int i=GameEnts.size()-1; i>0; i--) {
			GameEnts.get(i).CollidesWithBackground(mSchemaImage);
			if (GameEnts.get(i).mDeleteMe)
				GameEnts.remove(i);
		}

		// The gyroscope shows fully when either steering axis is past 0.3 and the wanted heading
		// is more than 10 off the ship's heading.
		if (
				(Math.abs(GS.mLastWantedXDir)>0.3 || Math.abs(GS.mLastWantedYDir)>0.3)
						&&
						(Math.abs(GS.mLastWantedHeading-theShip.mHeading)>10)
						) {
			mGyroPaint.setAlpha(255);
		} // end if
		else {
			int gyroalpha=mGyroPaint.getAlpha();
			// Fades by 100 alpha units per unit of TimeFactor, e.g. 255 with TimeFactor 0.5
			// becomes 205, and snaps to 0 once at 10 or below.
			if (gyroalpha>10) mGyroPaint.setAlpha((int)(gyroalpha-100.0f*TimeFactor));
			else
				mGyroPaint.setAlpha(0);
		}

		// Running-state win checks depend on the cached counts. While they are still -1, neither
		// condition matches, so CountSwitchesTeleports must run after a load for these wins to
		// fire. With no stargates and no switches, the level is won once nothing killable remains.
		if (!GS.mJustWon && GS.mMode==GameStatus.STATE_RUNNING) {
			if (mCountTeleport==0 && mCountSwitches==0 && !StillToKill())
				GS.mJustWon=true;
			if (mCountTeleport==0 && mCountSwitches>0 && globalGameGraph.AllSwitchesON())
				GS.mJustWon=true;
		} // end if

	} // end of .Animate()

	/**
	 * draws all the entities, the ship (the zeroth one) at last.
	 *
	 * @param c
	 */
	public void DrawEntities(Canvas c) {

		// Non-ship entities are drawn first, so the ship drawn afterwards appears on top of them.
		for (int i=1; i<GameEnts.size(); i++)
			GameEnts.get(i).Draw(c);

		/// draw player at last
		if ( GameEnts.size()>0 ) GameEnts.get(0).Draw(c);
	} // end of .DrawEntities

	public void PrepareStatusBar() {

		// Does nothing until loadResources has created the status bar bitmap and canvas, and again
		// after unloadResources clears them.
		if (mUpperStBarBitmap==null || mUpperStBarCanvas==null) return;
		GameStatus GS=GameStatus.globalGameStatus;

		String text="Score: " + GS.mScore;

		// Clears to transparent each time so old score digits do not remain under the new text.
		mUpperStBarBitmap.eraseColor(Color.TRANSPARENT);
		// Text is drawn at baselines one and two text heights down, 20 and 40 pixels with the
		// constructor's size, which fits the 40-pixel-high bitmap loadResources creates.
		mUpperStBarCanvas.drawText(text, 0,mScorePaint.getTextSize(), mScorePaint);

		text="Lives: "+ GS.mLives;

		mUpperStBarCanvas.drawText(text, 0, 2*mScorePaint.getTextSize(), mScorePaint);
	} // end of .PrepareStatusBar()

	public void DrawStatusBar(Canvas screen) {

		// Thrust button sits in the bottom-left corner and the fire button in the bottom-right;
		// both bitmaps must be loaded.
		screen.drawBitmap(mThrustBtnBmp, 0, screen.getHeight() - mThrustBtnBmp.getHeight(), null);

		screen.drawBitmap(mFireBtnBmp,
						  screen.getWidth() -mThrustBtnBmp.getWidth(),
						  screen.getHeight() - mThrustBtnBmp.getHeight(),
						  null);

		if (mUpperStBarBitmap!=null && mUpperStBarCanvas!=null) {
			screen.drawBitmap(mUpperStBarBitmap, 0,0, null);
		} // end if
	}

	/**
	 * Returns the first entity whose class is exactly GameEnt_Base, or null if the level has none.
	 */
	public GameEnt_Base FindBase() {
		GameEntity Ent;
		GameEnt_Base Base;

		for (int i=0; i<GameEnts.size(); i++) {
			Ent=GameEnts.get(i);
			if (Ent.getClass() == GameEnt_Base.class) {
				Base=(GameEnt_Base)Ent;
				return Base;
			}
		}
		return null;
	} // end of .FindBase()


	public void Fire() {
		// Entity 0 is the ship, so firing always comes from the player.
		GameEnts.get(0).Fire();
	} // end of .Fire

	/**
	 * Tests each unordered pair of non-ship entities once; the ship is handled in ShipCollides.
	 */
	public void HandleCollisions() {
		GameEntity E1, E2;

		for (int i=1; i<GameEnts.size(); i++)
		{
			for (int j=i+1; j<GameEnts.size(); j++)
			{
				E1=GameEnts.get(i);
				E2=GameEnts.get(j);
				// Entities already marked for deletion or set to ignore collisions are skipped
				// before any test is run.
				if (E1.mDeleteMe ||  E2.mDeleteMe || E1.mIgnoreCollisions || E2.mIgnoreCollisions) continue;

				// The entity with mCollideSubject set runs the test; in either case both entities
				// get Boom with the other.
				if (E1.mCollideSubject) { // collide with E2?
					if (E1.CollidesWith(E2)) {
						E1.Boom(E2);
						E2.Boom(E1);
					}
				} // end if
				else { // collide with i?
					if (E2.CollidesWith(E1)) {
						E1.Boom(E2);
						E2.Boom(E1);
					}
				}
			} // end for j
		} // end for i
	} // end of .HandleCollisions()


	protected void loadSchemaResources(int level, Context TheContext)
	{
		Resources ApplicationResources;
		ApplicationResources=TheContext.getResources();

		BitmapFactory.Options Options=new BitmapFactory.Options();

		// inScaled=false decodes at the image's own pixel size, whatever the screen density.
		Options.inScaled=false;
		// RGB_565 stores no alpha and uses 2 bytes per pixel for the large background.
		Options.inPreferredConfig = Bitmap.Config.RGB_565;

		Runtime RT = Runtime.getRuntime();
		RT.gc(); // call the GC or destroying objects

		// choose a schema and corresponding background image
		if (mBackgroundImage==null)
			switch ((level-1)%1) {
				case 0:
					mBackgroundImage = BitmapFactory.decodeResource(ApplicationResources, R.drawable.backgroundnebulosaridotta, Options);
					break;
			} // end switch


		//free some memory now!!
		RT.gc(); // call the GC or destroying objects

		// The level image is decoded as ARGB_4444 so it keeps an alpha channel.
		Options.inPreferredConfig=Bitmap.Config.ARGB_4444;

		// Decodes only while the field is null; unloadResources nulls it first, so each load gets
		// a fresh image.
		if (mSchemaImage==null)
			switch((level-1)%1) {
				case 0:
					mSchemaImage = BitmapFactory.decodeResource(ApplicationResources,R.drawable.schema3,Options);
					break;
			} // end switch

		//free some memory now!!
		RT.gc(); // call the GC or destroying objects
	} // end of .loadSchemaResources

	public boolean loadResources(int level, Context TheContext) {
		Log.w(this.getClass().getName(), "Loading graph resources.");

		Resources ApplicationResources;
		// Recycles everything from a previous load and clears the entity list, so entities must be
		// restored or created after this call.
		unloadResources(); // clean up any leftover bitmaps

		loadSchemaResources(level, TheContext);

		ApplicationResources=TheContext.getResources();

		BitmapFactory.Options Options=new BitmapFactory.Options();
		Options.inScaled=false;
		Options.inPreferredConfig=Bitmap.Config.ARGB_4444;

		mGyroBmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.giroscopio,Options);
		mGyroCursorBmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.giroscopiofreccia,Options);

		mFireBtnBmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.fire,Options);

		mThrustBtnBmp = BitmapFactory.decodeResource (ApplicationResources, R.drawable.enginestart,    Options);

		mTurretBmp =new Vector<BitmapDrawable>(0,1);
		// Turrets use drawables from Resources rather than BitmapFactory, so the Options below do
		// not apply to them.
		mTurretBmp.add((BitmapDrawable) ApplicationResources.getDrawable(R.drawable.torretta_davanti));
		mTurretBmp.add((BitmapDrawable) ApplicationResources.getDrawable(R.drawable.torretta_dietro));
		mTurretBmp.add((BitmapDrawable) ApplicationResources.getDrawable(R.drawable.torretta_girevole));



		//animated sequence played when ship enters stargate
		mShipIntoStargateBmp=new Vector<Bitmap>(0,1);
		Bitmap bmp;
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.astronaveesce1,Options);
		mShipIntoStargateBmp.add(bmp);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.astronaveesce2,Options);
		mShipIntoStargateBmp.add(bmp);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.astronaveesce3,Options);
		mShipIntoStargateBmp.add(bmp);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.astronaveesce4,Options);
		mShipIntoStargateBmp.add(bmp);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.astronaveesce5,Options);
		mShipIntoStargateBmp.add(bmp);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.astronaveesce6,Options);
		mShipIntoStargateBmp.add(bmp);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.astronaveesce7,Options);
		mShipIntoStargateBmp.add(bmp);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.astronaveesce8,Options);
		mShipIntoStargateBmp.add(bmp);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.astronaveesce9,Options);
		mShipIntoStargateBmp.add(bmp);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.astronaveesce10,Options);
		mShipIntoStargateBmp.add(bmp);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.astronaveesce11,Options);
		mShipIntoStargateBmp.add(bmp);



		//store the bitmaps of the 3-frame animation of thrusting ship
		mShipBmp=new Vector<Bitmap>(0,1);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.ship_plain,Options);
		mShipBmp.add(bmp);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.ship_intermedia,Options);
		mShipBmp.add(bmp);
		bmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.ship_thrust,Options);
		mShipBmp.add(bmp);
		mFreeEnemyBmp=BitmapFactory.decodeResource(ApplicationResources, R.drawable.cattivo1, Options);

		// Index 0 is the inactive gate and indexes 1 and 2 the active frames.
		mStargateBmp=new Vector<Bitmap>(0,1);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.stargatespento,Options);
		mStargateBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.stargateacceso,Options);
		mStargateBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.stargateacceso2,Options);
		mStargateBmp.add(bmp);

		mExplosionBmp=new Vector<Bitmap>(0,1);
		// inSampleSize=2 halves width and height, a quarter of the pixels, for the three explosion
		// sequences decoded next.
		Options.inSampleSize=2;

		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosione1,    Options);
		mExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosione2,    Options);
		mExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosione3,    Options);
		mExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosione4,    Options);
		mExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosione5,    Options);
		mExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosione6,    Options);
		mExplosionBmp.add(bmp);

		// Starts with capacity 8, matching the eight frames added.
		mShipExplosionBmp=new Vector<Bitmap>(8,1);

		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosioneship1,    Options);
		mShipExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosioneship2,    Options);
		mShipExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosioneship3,    Options);
		mShipExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosioneship4,    Options);
		mShipExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosioneship5,    Options);
		mShipExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosioneship6,    Options);
		mShipExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosioneship7,    Options);
		mShipExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosioneship8,    Options);
		mShipExplosionBmp.add(bmp);

		mPulseExplosionBmp=new Vector<Bitmap>(0,1);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosionepulse1,    Options);
		mPulseExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosionepulse2,    Options);
		mPulseExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosionepulse3,    Options);
		mPulseExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosionepulse4,    Options);
		mPulseExplosionBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.esplosionepulse5,    Options);
		mPulseExplosionBmp.add(bmp);


		// Bullet images are drawables taken straight from Resources, so inSampleSize does not
		// affect them.
		mBulletBmp=(BitmapDrawable) (TheContext.getResources().getDrawable(R.drawable.proiettilealieno));
		mBullet2Bmp=(BitmapDrawable) (TheContext.getResources().getDrawable(R.drawable.proiettile));

		mInsectBmp=new Vector<Bitmap>(0,1);
		// Restores full-size decoding for the remaining sequences.
		Options.inSampleSize=1;
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.insetto1,    Options);
		mInsectBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.insetto2,    Options);
		mInsectBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.insetto3,    Options);
		mInsectBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.insetto4,    Options);
		mInsectBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.insetto5,    Options);
		mInsectBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.insetto6,    Options);
		mInsectBmp.add(bmp);


		mPulseBmp=new Vector<Bitmap>(0,1);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.pulse1,    Options);
		mPulseBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.pulse2,    Options);
		mPulseBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.pulse3,    Options);
		mPulseBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.pulse4,    Options);
		mPulseBmp.add(bmp);

		mFloatingBmp=new Vector<Bitmap>(0,1);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.floating1,    Options);
		mFloatingBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.floating2,    Options);
		mFloatingBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.floating3,    Options);
		mFloatingBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.floating4,    Options);
		mFloatingBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.floating5,    Options);
		mFloatingBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.floating6,    Options);
		mFloatingBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.floating7,    Options);
		mFloatingBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.floating8,    Options);
		mFloatingBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.floating9,    Options);
		mFloatingBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.floating10,    Options);
		mFloatingBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.floating11,    Options);
		mFloatingBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.floating12,    Options);
		mFloatingBmp.add(bmp);

		mBaseBmp=new Vector<Bitmap>(0,1);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.zerograv1,    Options);
		mBaseBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.zerograv2,    Options);
		mBaseBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.zerograv3,    Options);
		mBaseBmp.add(bmp);

		mSwitchBmp=new Vector<Bitmap>(0,1);
		// The trailing numbers are the frame indexes of the switch animation in this list.
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.manopoloneup1,    Options); //0
		mSwitchBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.manopoloneup2,    Options); //1
		mSwitchBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.manopoloneup3,    Options); //2
		mSwitchBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.manopolonehit1,    Options); //3
		mSwitchBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.manopolonehit2,    Options); //4
		mSwitchBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.manopolonedown,    Options); //5
		mSwitchBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.manopolonedown1,    Options); //6
		mSwitchBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.manopolonedown2,    Options); //7
		mSwitchBmp.add(bmp);
		bmp = BitmapFactory.decodeResource(ApplicationResources, R.drawable.manopolonedown3,    Options); //8
		mSwitchBmp.add(bmp);

		// 150 pixels wide and two text lines high, 40 pixels with the constructor's text size of
		// 20.
		mUpperStBarBitmap=Bitmap.createBitmap(150,(int) mScorePaint.getTextSize() * 2, Bitmap.Config.ARGB_4444);
		mUpperStBarCanvas=new Canvas(mUpperStBarBitmap);

		// all loaded back the resources, try to free some memory before proceeding
		Runtime RT = Runtime.getRuntime();
		RT.gc(); // call the GC or destroying objects

		// Forces CountSwitchesTeleports to recount for the newly loaded level.
		mCountTeleport=-1;    //need to recount if already counted
		mCountSwitches=-1;  //need to recount if already counted

		return true;
	} // end of .loadResources()

	//restore the entities stored by saveState
	public void restoreState(Bundle map) {
		// A null bundle leaves the current entities unchanged.
		if(map!=null) {

			int n = map.getInt(GameStatus.KEY_NENTS);
			String[] classnames = map.getStringArray(GameStatus.KEY_CLASSNAME);
			float[] Xcoords = map.getFloatArray(GameStatus.KEY_X);
			float[] Ycoords = map.getFloatArray(GameStatus.KEY_Y);
			float[] headings = map.getFloatArray(GameStatus.KEY_HEADING);

			GameEntity ge;

			// Entities are rebuilt in saved order, so a ship saved at index 0 is again at index 0.
			GameEnts.clear();
			for (int i = 0; i < n; i++) {
				ge = null;
				// Class names are compared with getName, matching what saveState writes.
				if (GameEnt_Ship.class.getName().equals(classnames[i])) {
					ge = new GameEnt_Ship(mContext);
					ge.SetCenterXY((int) Xcoords[i], (int) Ycoords[i]);
					ge.mHeading = headings[i];
				}

				if (GameEnt_Turret.class.getName().equals(classnames[i])) {
					ge = new GameEnt_Turret(mContext);
					ge.SetCenterXY((int) Xcoords[i], (int) Ycoords[i]);
					ge.mHeading = headings[i];
				}

				if (GameEnt_FreeEnemy.class.getName().equals(classnames[i])) {
					ge = new GameEnt_FreeEnemy(mContext);
					ge.SetCenterXY((int) Xcoords[i], (int) Ycoords[i]);
					ge.mHeading = headings[i];
				}

				// These entity types are created without an early position; the shared block below
				// sets position and heading for every created entity.
				if (GameEnt_Base.class.getName().equals(classnames[i])) ge = new GameEnt_Base(mContext);
				if (GameEnt_SchemaSwitch.class.getName().equals(classnames[i])) ge = new GameEnt_SchemaSwitch(mContext);
				if (GameEnt_Stargate.class.getName().equals(classnames[i])) ge = new GameEnt_Stargate(mContext);
				if (GameEnt_Pulse.class.getName().equals(classnames[i])) ge = new GameEnt_Pulse(mContext);
				// Names matching none of the classes above are dropped without error.
				if (ge != null) {
					ge.SetCenterXY((int) Xcoords[i], (int) Ycoords[i]);
					ge.mHeading = headings[i];
					GameEnts.add(ge);
				}
			} // end for

		} // end if

	} // end of class method .restoreState


	//save the current game status
	public Bundle saveState(Bundle map) {
		if(map!=null) {

			//count everything except bullets
			int el=0;
			String s1,s2;
			int i;
			for (i=0; i<GameEnts.size(); i++) {
				s1=GameEnts.get(i).getClass().getName();
				s2=GameEnt_Bullet.class.getName();
				if (!s1.equals(s2))
					el++;
			} // end for


			String[] classnames = new String[el];
			float[] Xcoords=new float[el];
			float[] Ycoords = new float[el];
			float[] headings = new float[el];
			int[] resids=new int[el];
			int j=0;
			GameEntity ge;

			// Second pass fills the arrays in list order, so j ends equal to the first pass count.
			for (i = 0; i < GameEnts.size(); i++) {
				ge = GameEnts.get(i);
				s1=ge.getClass().getName();
				if (!s1.equals(GameEnt_Bullet.class.getName())){
					classnames[j] = s1;
					Xcoords[j] = ge.mX;
					Ycoords[j] = ge.mY;
					headings[j] = ge.mHeading;
					resids[j] = ge.DefaultResid;
					j++;
				} // end if
			} // end for



			map.putInt(GameStatus.KEY_NENTS, j);
			map.putStringArray(GameStatus.KEY_CLASSNAME, classnames);
			map.putFloatArray(GameStatus.KEY_X, Xcoords);
			map.putFloatArray(GameStatus.KEY_Y, Ycoords);
			map.putFloatArray(GameStatus.KEY_HEADING, headings);

		} // end if

		return map;
	} // end of class method .saveState

	public void setSurfaceSize(int width, int height) {
		// The longer screen side maps to 500 level pixels: an 800x480 screen gives scale 1.6 and a
		// 500x300 window.
		mCanvasDrawScale = Math.max(width, height) / 500.0f;  // scaling factor relative to the 500 pixel screen
		mCanvasWidth = (int) (width / mCanvasDrawScale);
		mCanvasHeight = (int) (height / mCanvasDrawScale);

	}

	public boolean ShipCollides() {
		GameEntity Ship,E;

		// Entity 0 is treated as the ship; a hidden ship reports no collision.
		if (GameEnts==null) return false;
		Ship= GameEnts.get(0);
		if (Ship==null) return false;
		if (!Ship.mVisible) return false;
		//first the collision against the background
		if (Ship.CollidesWithBackground(mSchemaImage)) {
			Ship.Boom(null);
			return true;
		} // end if

		for (int i=1; i<GameEnts.size(); i++) {
			E=GameEnts.get(i);
			// The same subject rule as HandleCollisions chooses which entity runs the test; the
			// first hit ends the scan.
			if (E.mCollideSubject) {
				if (E.CollidesWith(Ship)) {
					Ship.Boom(E);
					E.Boom(Ship);

					//special case: don't blow up after clashing a base or a stargate
					if (	   E.getClass() == GameEnt_Base.class
							|| E.getClass() == GameEnt_Stargate.class) return false;    // report it as "not collided"

					return true;
				} // end if
			} // end if
			else {
				if (Ship.CollidesWith(E)) {
					Ship.Boom(E);
					E.Boom(Ship);

					//special case: don't blow up after clashing a base or a stargate
					if (	   E.getClass() == GameEnt_Base.class
							|| E.getClass() == GameEnt_Stargate.class) return false;

					return true;
				} // end if
			} // end else
		} // end for


		return false;
	} // end of .ShipCollides

	/**
	 * are there any more enemies on level?
	 *
	 * @return true if a killable entity is left
	 */
	public boolean StillToKill() {
		GameEntity Ent;

		// Starts at 1 so the ship is never counted as an enemy; any entity with mKillable set
		// keeps the level going.
		for (int i=1; i<GameEnts.size(); i++) {
			Ent=GameEnts.get(i);
			if (Ent.mKillable) return true;
		} // end for
		return false;
	} // end of .StillToKill

	private void unloadBmpArray(Vector<Bitmap> BmpArray)
	{
		if (BmpArray==null) return;

		// Takes bitmaps from the front and recycles each non-null one, leaving the list empty; the
		// caller then nulls its field.
		while (BmpArray!=null && BmpArray.size()>0) {
			Bitmap Bmp = BmpArray.remove(0);
			if (Bmp != null)
				Bmp.recycle();
		} // end while
		return;
	} // end of .unloadBmpArray

	public void unloadResources()
	{
		Log.w(this.getClass().getName(), "Unloading graph resources.");
		if (mBackgroundImage!=null) {
			mBackgroundImage.recycle();
			mBackgroundImage=null;
		} // end if

		if (mSchemaImage!=null)	{
			mSchemaImage.recycle();
			mSchemaImage=null;
		} // end if

		if (mGyroBmp!=null) {
			mGyroBmp.recycle();
			mGyroBmp = null;
		}
		
		if (mGyroCursorBmp!=null) {
			mGyroCursorBmp.recycle();
			mGyroCursorBmp = null;
		}		

		if (mFireBtnBmp!=null) {
			mFireBtnBmp.recycle();
			mFireBtnBmp = null;
		} // end if

		if (mThrustBtnBmp!=null) {
			mThrustBtnBmp.recycle();
			mThrustBtnBmp = null;
		} // end if

		unloadBmpArray(mExplosionBmp);
		mExplosionBmp=null;

		unloadBmpArray(mSwitchBmp);
		mSwitchBmp=null;

		unloadBmpArray(mPulseBmp);
		mPulseBmp=null;

		unloadBmpArray(mBaseBmp);
		mBaseBmp=null;

		unloadBmpArray(mInsectBmp);
		mInsectBmp=null;

		unloadBmpArray(mPulseExplosionBmp);
		mPulseExplosionBmp=null;

		unloadBmpArray(mShipExplosionBmp);
		mShipExplosionBmp=null;

		unloadBmpArray(mStargateBmp);
		mStargateBmp=null;

		unloadBmpArray(mShipBmp);
		mShipBmp=null;

		unloadBmpArray(mShipIntoStargateBmp);
		mShipIntoStargateBmp=null;

		unloadBmpArray(mFloatingBmp);
		mFloatingBmp=null;

		if (mFreeEnemyBmp!=null) {
			mFreeEnemyBmp.recycle();
			mFreeEnemyBmp=null;
		} // end if

		// Bullet drawables are only detached from their callback and dropped, not recycled.
		if (mBulletBmp!=null) {
			mBulletBmp.setCallback(null);
		}
		mBulletBmp=null;

		if (mBullet2Bmp!=null) {
			mBullet2Bmp.setCallback(null);
		}
		mBullet2Bmp=null;

		if (mTurretBmp!=null) {
			mTurretBmp.clear();
		}
		mTurretBmp=null;

		// Clears entities too, so everything in the list is gone after an unload.
		if (GameEnts!=null) GameEnts.clear();


		if (mUpperStBarBitmap!=null) {
			mUpperStBarBitmap.recycle();
			mUpperStBarBitmap=null;
		}
		// With the status bar bitmap and canvas null, PrepareStatusBar and DrawStatusBar skip the
		// upper bar until the next load.
		mUpperStBarCanvas=null;

		Runtime RT = Runtime.getRuntime();
		RT.gc(); // call the GC or destroying objects

	} // end of .unloadResources()
} // end of class definition
