package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A spinning, fading, non-colliding sprite. It is deleted once its alpha drops below 10.
 */
public class GameEnt_Explosion extends GameEntity {
	public Paint mPaint;

	public int mAlphaValue;

	private int mCurrentBitmapIndex = 0;

	private long mLastFrameTime;

	public GameEnt_Explosion(Context context) {
		super(context, true);

		// position/behave
		mIgnoreCollisions = true;
		mHeading = (int) (Math.random() * 360);
		// Math.random()*10-5 lies in [-5,5). The int cast truncates toward zero, giving -4..4 with
		// 0 twice as likely.
		mvX = (int) (Math.random() * 10 - 5);
		mvY = (int) (Math.random() * 10 - 5);

		// prepare the sprite
		SpriteImages = GameGraph.globalGameGraph.mExplosionBmp;
		mCurrentBitmapIndex = 0;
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

		// drawing options
		mPaint = new Paint();

		// finish up setting collision bitmap
		CollisionBitmap = null;
		CollisionCanvas = null;
		PrepareCollisionCanvas();

		mAlphaValue = 255;
		
		mLastFrameTime = 0;
	}

	public void Animate(long timenow, float timefactor, float maxX, float maxY) {
		// calculate next position
		DisplaceXY(mvX * timefactor, mvY * timefactor);

		// test if angle needs calculations
		boolean needRedraw = false;

		// calculate new heading and redraw sprite is needed
		mHeading += 20 * timefactor;
		if (Math.abs(mHeading - mPrecHeading) > 2) {
			needRedraw = true;
			mPrecHeading = mHeading;
		}

		// fade out
		mAlphaValue -= (mAlphaValue * timefactor);
		mPaint.setAlpha(mAlphaValue);
		if (mAlphaValue < 10)
			mDeleteMe = true;	

		// advance the animation frame every 70 ms until the last one
		if (mLastFrameTime == 0)
			mLastFrameTime = timenow;
		// Frames advance every 70 ms but stop on the last frame instead of looping.
		if (timenow - mLastFrameTime > 70
				&& mCurrentBitmapIndex < SpriteImages.size() - 1) {
			mCurrentBitmapIndex++;
			mLastFrameTime = timenow;
			needRedraw = true;
		}
		if (needRedraw)
			PrepareCollisionCanvas();
	}

	/**
	 * Prepare the Collision Canvas used to detect collisions
	 */
	private void PrepareCollisionCanvas() {
		CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);
		CollisionBitmap = CurrentBitmap;
	}

	/**
	 * this entity can't collide by definition
	 */
	public boolean CollidesWithBackground(Bitmap AlphaChannel) {
		return false;
	}

	public boolean CollidesWith(GameEntity by) {
		return false;
	}

	public void Draw(Canvas c) {
		if (!mVisible)
			return;
		// Rotates about the unscaled centre, then doubles the size. Subtracting the full width and
		// height re-centres it on mX,mY. Example: width 32, mX 100 maps centre 16 to 32, then to
		// 100.
		CurrentDrawMatrix.setRotate((int) mHeading - 45,
				CurrentBitmap.getWidth() / 2,
				CurrentBitmap.getHeight() / 2);
		CurrentDrawMatrix.postScale(2, 2);
		CurrentDrawMatrix.postTranslate((int) mX - CollisionBitmap.getWidth(),
				(int) mY - CollisionBitmap.getHeight());
		// mPaint carries the fade alpha.
		c.drawBitmap(CollisionBitmap, CurrentDrawMatrix, mPaint);
	}
}
