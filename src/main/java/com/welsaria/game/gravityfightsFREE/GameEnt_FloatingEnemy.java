package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Enemy that loops its animation, tracks the entity at GameEnts index 0 and fires at it.
 */
public class GameEnt_FloatingEnemy extends GameEntity {
	private int mCurrentBitmapIndex = 0;

	private long mLastFrameTime;

	public GameEnt_FloatingEnemy(Context context) {
		super(context, false);

		// prepare the sprite
		mCurrentBitmapIndex = 0;
		SpriteImages = GameGraph.globalGameGraph.mInsectBmp;
		CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);

		// prepare the entity : basic parameters should fit the bitmap
		int CurrHeight = CurrentBitmap.getHeight();
		int CurrWidth = CurrentBitmap.getWidth();
		CurrentDrawMatrix = new Matrix();
		bbox = new Rect();
		bbox.left = 0;
		bbox.right = CurrWidth;
		bbox.top = 0;
		bbox.bottom = CurrHeight;

		// Starts near the top-left corner, moving down-right.
		SetCenterXY(10, 10);
		mvX = 10;
		mvY = 10;

		// setup fire
		long timenow = System.currentTimeMillis();
		// First shot after max(500, random 0..5000 minus 500 per level) ms. Example: level 4 gives
		// a delay of 500..3000 ms.
		mFireReq = (int) Math.max(500, Math.random() * 5000
				- GameStatus.globalGameStatus.mLevel * 500)
				+ timenow;

		// finish up setting collision bitmap
		CollisionBitmap = Bitmap.createBitmap(CurrentBitmap.getWidth(),
				CurrentBitmap.getHeight(), Bitmap.Config.ARGB_4444);
		CollisionCanvas = new Canvas(CollisionBitmap);
		PrepareCollisionCanvas();

		// option
		mKillable = true;

		// animation and scoring
		mLastFrameTime = 0;
		mPoints = 1000;
	}

	public void Boom(GameEntity obj) {
		// The body runs only when mDeleteMe is false and obj is not exactly GameEnt_Bullet, so the
		// enemy's own bullet class never destroys it.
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
		// Spawns at the box edge along the heading. Example: heading 90, width 40 gives mX + 20.
		float newX = (float) (mX + Math.sin(moveRot) * bbox.width() / 2.0);
		float newY = (float) (mY - Math.cos(moveRot) * bbox.height() / 2.0);
		b.SetCenterXY((int) newX, (int) newY);

		// add entity
		myGame.GameEnts.add(b);
	}

	public void Animate(long timenow, float timefactor, float maxX, float maxY) {
		super.Animate(timenow, timefactor, maxX, maxY);
		boolean needRedraw = false;
		// find the ship and adjust heading accordingly
		GameGraph myGame = GameGraph.globalGameGraph;
		// The entity at index 0 is the target, so GameEnts must not be empty.
		float intX = mX - myGame.GameEnts.get(0).mX;
		float intY = mY - myGame.GameEnts.get(0).mY;
		// The angle from target to self in the 0-up, clockwise convention; adding 180 reverses it.
		// Example: target straight above gives 180 + 180 = 360, wrapped to 0 (up).
		double radAngle = Math.atan2(intX, -intY);
		mHeading = 180 + (int) Math.toDegrees(radAngle);
		if (mHeading >= 360)
			mHeading -= 360;
		else if (mHeading < 0)
			mHeading += 360;

		// animation
		CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);
		if (mLastFrameTime == 0)
			mLastFrameTime = timenow;
		if (timenow - mLastFrameTime > 70) {
			// Loops back to frame 0 after the last frame.
			mCurrentBitmapIndex = (mCurrentBitmapIndex + 1)
					% SpriteImages.size();
			mLastFrameTime = timenow;
			needRedraw = true;
		}
		if (needRedraw)
			PrepareCollisionCanvas();

		// fire if needed
		if (mFireReq > 0 && timenow > mFireReq
				&& myGame.GameEnts.get(0).mVisible) {
			DoFire();
			// setup next firing period
			mFireReq = (int) Math.max(500, Math.random() * 5000
					- GameStatus.globalGameStatus.mLevel * 500)
					+ timenow;
		}
	}

	/**
	 * Prepare the Collision Canvas used to detect collisions from the
	 * CurrentBitmap object
	 */
	private void PrepareCollisionCanvas() {
		// rotate orientation if needed
		CurrentDrawMatrix.reset();
		// Rotation 0 keeps the collision bitmap upright whatever mHeading is.
		CurrentDrawMatrix.preRotate(0, CurrentBitmap.getWidth() / 2,
				CurrentBitmap.getHeight() / 2);
		// clean the canvas all over
		CollisionBitmap.eraseColor(Color.TRANSPARENT);
		CollisionCanvas.drawBitmap(CurrentBitmap, CurrentDrawMatrix, null);
	}

	public boolean CollidesWith(GameEntity by) {
		// This enemy never reports hits itself; other entities test against it.
		return false;
	}

	/**
	 * Test collision with the background Should be used only for inner solid
	 * objects (i.e. no base). Test how the objects collides and bounce away if
	 * collision is tested.
	 */
	public boolean CollidesWithBackground(Bitmap AlphaChannel) {
		// test if there was a collision
		if (super.CollidesWithBackground(AlphaChannel)) {
			// bounce if really close to collision
			if (mCollisionX > CurrentBitmap.getWidth() / 2 + 10)
				mvX = -Math.abs(mvX);
			if (mCollisionX < CurrentBitmap.getWidth() / 2 - 10)
				mvX = Math.abs(mvX);
			if (mCollisionY > CurrentBitmap.getWidth() / 2 + 10)
				mvY = -Math.abs(mvX);
			if (mCollisionY < CurrentBitmap.getWidth() / 2 - 10)
				mvY = Math.abs(mvX);
		}
		return false;
	}
}
