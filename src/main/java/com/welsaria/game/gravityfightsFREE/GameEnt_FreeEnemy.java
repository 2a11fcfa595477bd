package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Enemy that turns toward the entity at GameEnts index 0 and fires slowly; its collision bitmap
 * follows the heading.
 */
public class GameEnt_FreeEnemy extends GameEntity {
	public GameEnt_FreeEnemy(Context context) {
		super(context, false);

		// prepare the sprite
		CurrentBitmap = GameGraph.globalGameGraph.mFreeEnemyBmp;

		// prepare the entity : basic parameters should fit the bitmap
		int CurrHeight = CurrentBitmap.getHeight();
		int CurrWidth = CurrentBitmap.getWidth();
		CurrentDrawMatrix = new Matrix();
		bbox = new Rect();
		bbox.left = 0;
		bbox.right = CurrWidth;
		bbox.top = 0;
		bbox.bottom = CurrHeight;
		
		// Starts near the top-left corner, moving down-right at 30.
		SetCenterXY(10, 10);
		mvX = 30;
		mvY = 30;
		
		// setup fire
		long timenow = System.currentTimeMillis();
		// First shot after max(5000, random 0..20000 minus 500 per level) ms. Example: level 10
		// gives 5000..15000 ms.
		mFireReq = (int) Math.max(5000, Math.random() * 20000 - GameStatus.globalGameStatus.mLevel * 500 ) + timenow;
		
		// finish up setting collision bitmap
		CollisionBitmap = Bitmap.createBitmap(CurrentBitmap.getWidth(), CurrentBitmap.getHeight(), Bitmap.Config.ARGB_4444);
		CollisionCanvas = new Canvas(CollisionBitmap);
		PrepareCollisionCanvas();
		
		// option
		mKillable = true;
		
		// scoring related
		mPoints = 1000;
	}

	public void Boom(GameEntity obj) {
		// The body runs only when mDeleteMe is false and obj is not exactly GameEnt_Bullet.
		if (!mDeleteMe && obj.getClass() != GameEnt_Bullet.class) {
			super.Boom(obj);
			GameGraph myGame = GameGraph.globalGameGraph;

			// make sounds
			GameSounds.globalGameSounds.Boom(0);

			// update score
			GameStatus.globalGameStatus.mScoreToGet += mPoints;
			
			// Create explosion
			GameEntity b = new GameEnt_Explosion(myGame.mContext);
			b.SetCenterXY((int) mX, (int) mY);
			myGame.GameEnts.add(b);
			
			// explode bullets
			for (int i = 0; i < 360; i = i + 60) {
				b = new GameEnt_Bullet(myGame.mContext, i);
				b.SetCenterXY((int) mX, (int) mY);
				myGame.GameEnts.add(b);
			}
		}
	}

	public void Fire() {
		long timenow = System.currentTimeMillis();
		// Once the scheduled time has passed, pushes the next shot 2000 ms into the future.
		if (mFireReq < timenow) {
			mFireReq = timenow + 2000;
		}
	}

	public void DoFire() {
		GameGraph myGame = GameGraph.globalGameGraph;
		
		// create missile
		GameEntity b = new GameEnt_Bullet(myGame.mContext, mHeading);
		
		// set position
		double moveRot = 2 * Math.PI * mHeading / 360;
		// Spawns at the box edge along the heading.
		float newX = (float)(mX + Math.sin(moveRot) * bbox.width() / 2.0);
		float newY = (float)(mY - Math.cos(moveRot) * bbox.height() / 2.0);
		b.SetCenterXY((int) newX, (int) newY);
		
		// add entity
		myGame.GameEnts.add(b);
	}

	public void Animate(long timenow, float timefactor, float maxX, float maxY)
	{
		super.Animate(timenow, timefactor, maxX, maxY);
		boolean needRedraw = false;
		//	find the ship and adjust heading accordingly
		GameGraph myGame = GameGraph.globalGameGraph;
		// Index 0 of GameEnts is the target, so the list must not be empty.
		float intX = mX - myGame.GameEnts.get(0).mX;
		float intY = mY - myGame.GameEnts.get(0).mY;
		// Adding 180 turns the target-to-self angle into self-to-target, with 0 up and clockwise.
		double radAngle = Math.atan2(intX, -intY);
		mHeading = 180 + (int)Math.toDegrees(radAngle);
		if (mHeading >= 360) mHeading -= 360; 
		else if (mHeading < 0) mHeading += 360;

		//	redraw sprite if the heading changed enough
		if (Math.abs(mHeading-mPrecHeading) > 2)
		{
			needRedraw = true;
			mPrecHeading = mHeading;
		}
		if (needRedraw) PrepareCollisionCanvas();

		//	fire if needed
		if (mFireReq > 0 && timenow > mFireReq && myGame.GameEnts.get(0).mVisible)
		{
			DoFire();
			//	setup next firing period
			mFireReq = (int)Math.max(5000, Math.random()*20000 - GameStatus.globalGameStatus.mLevel * 500 )+timenow;
		}
	} 
	
	/**
	 * Prepare the Collision Canvas used to detect collisions from 
	 * the CurrentBitmap object
	 */
	private void PrepareCollisionCanvas()
	{
		//	rotate orientation if needed
		CurrentDrawMatrix.reset() ;
		// Heading is truncated to whole degrees, rotated about the sprite centre.
		CurrentDrawMatrix.preRotate((int)mHeading,(CurrentBitmap.getWidth()/2),(CurrentBitmap.getHeight()/2)) ;
		//	clean the canvas all over
		CollisionBitmap.eraseColor(Color.TRANSPARENT) ;
		CollisionCanvas.drawBitmap(CurrentBitmap, CurrentDrawMatrix, null) ;
	}

	public boolean CollidesWith(GameEntity by)
	{
		// This enemy never reports hits itself; other entities test against it.
		return false;
	}


	/**
	 * Test collision with the background
	 * Should be used only for inner solid objects (i.e. no base). Test how the objects collides and bounce away if collision is tested. 
	 */
	public boolean CollidesWithBackground(Bitmap AlphaChannel)
	{
		// test if there was a collision
		if (super.CollidesWithBackground(AlphaChannel))
		{
			// bounce if really close to collision
			if (mCollisionX > CurrentBitmap.getWidth()/2 + 10) mvX = - Math.abs(mvX);
			if (mCollisionX < CurrentBitmap.getWidth()/2 - 10) mvX = Math.abs(mvX);
			if (mCollisionY > CurrentBitmap.getWidth()/2 + 10) mvY = - Math.abs(mvX);
			if (mCollisionY < CurrentBitmap.getWidth()/2  - 10) mvY = Math.abs(mvX);
		} 
		return false;
	}
}
