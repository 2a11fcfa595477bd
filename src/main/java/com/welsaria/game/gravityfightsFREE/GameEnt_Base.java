package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Animated sprite that is never killed, ignores collisions and scores 0 points. A ship only counts
 * as touching it through bounding-box overlap.
 */
public class GameEnt_Base extends GameEntity {
	private int mCurrentBitmapIndex = 0;

	private long mLastFrameTime = 0;

	public GameEnt_Base(Context context) {
		super(context, true);

		// prepare the sprite
		SpriteImages = GameGraph.globalGameGraph.mBaseBmp;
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

		SetCenterXY(50, 50);

		// finish up setting collision bitmap
		CollisionBitmap = null;
		CollisionCanvas = null;
		PrepareCollisionCanvas();

		// misc
		mKillable = false;
		mIgnoreCollisions = true;
		mPoints = 0;
	}

	/**
	 * calculate the X coordinate when the ship is docked
	 */
	public int GetDockedShipX(GameEnt_Ship obj) {
		// Docked ship is centred horizontally on the base.
		return bbox.centerX();
	}

	/**
	 * calculate the Y coordinate when the ship is docked
	 */
	public int GetDockedShipY(GameEnt_Ship obj) {
		// Puts the ship's centre half a ship height above the base top, plus one pixel. Example:
		// top 200, ship height 30 gives 200 - 15 + 1 = 186.
		return bbox.top - obj.bbox.height() / 2 + 1;
	}

	public void Boom(GameEntity obj) {
		if (!mDeleteMe) {
			mDeleteMe = false;
		}
	}

	/**
	 * Frames advance at most once per 70 ms. The first call only records the time and still
	 * advances one frame.
	 */
	public void Animate(long timenow, float timefactor, float maxX, float maxY) {

		// if the time to wait since last animation has not passed, skip this
		// cycle
		if (mLastFrameTime == 0)
			mLastFrameTime = timenow;
		else if (timenow - mLastFrameTime < 70)
			return;

		mLastFrameTime = timenow;

		// run the animation if needed
		if (mCurrentBitmapIndex < SpriteImages.size() - 1)
			mCurrentBitmapIndex++;
		else
			mCurrentBitmapIndex = 0;
		CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);
		PrepareCollisionCanvas();
	}

	public boolean CollidesWith(GameEntity obj) {
		// Exact class match, so only GameEnt_Ship counts and only bounding boxes are compared.
		if (obj.getClass() == GameEnt_Ship.class
				&& Rect.intersects(bbox, obj.bbox))
			return true;
		else
			return false;
	}

	/**
	 * The base never collides with the background.
	 */
	public boolean CollidesWithBackground(Bitmap AlphaChannel) {
		return false;
	}

	/**
	 * Prepare the Collision Canvas used to detect collisions from the
	 * CurrentBitmap object
	 */
	private void PrepareCollisionCanvas() {
		CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);
		// The collision bitmap is the current frame itself, unrotated, so no separate canvas is
		// needed.
		CollisionBitmap = CurrentBitmap;
	}

	public void Draw(Canvas c) {
		if (!mVisible)
			return;
		// Draws the frame centred on mX,mY.
		CurrentDrawMatrix.setTranslate((int) mX - CollisionBitmap.getWidth()
				/ 2, (int) mY - CollisionBitmap.getHeight() / 2);
		c.drawBitmap(CollisionBitmap, CurrentDrawMatrix, null);
	}
}
