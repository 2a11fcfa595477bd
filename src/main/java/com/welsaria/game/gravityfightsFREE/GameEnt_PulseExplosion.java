/*
 * Plays a one-shot spinning, fading explosion. Each Animate call drifts it, spins it, lowers its
 * alpha and steps once through the mPulseExplosionBmp frames, stopping on the last frame. The
 * current frame doubles as CollisionBitmap, which Draw renders at twice its size through mPaint.
 * The entity flags itself for deletion once alpha drops below 10, and it never collides with
 * anything.
 */
package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class GameEnt_PulseExplosion extends GameEntity {

	private int mCurrentBitmapIndex = 0;
	private long mLastFrameTime;
	public Paint mPaint;
	public int mAlphaValue;

	public GameEnt_PulseExplosion(Context ctx) {
		super(ctx, true);

		mIgnoreCollisions = true;
		mHeading = (int) (Math.random()*360);
		// The int cast truncates toward zero, so each velocity component is a whole number no
		// larger than 5 in size.
		mvX = (int) (Math.random()*10-5);
		mvY = (int) (Math.random()*10-5);
		
		SpriteImages = GameGraph.globalGameGraph.mPulseExplosionBmp;
		mCurrentBitmapIndex = 0;
		CurrentBitmap = SpriteImages.get(0);
		final int h = CurrentBitmap.getHeight();
		final int w = CurrentBitmap.getWidth();
		CurrentDrawMatrix = new Matrix();
		bbox = new Rect();
		bbox.left = 0;
		bbox.right = w;
		bbox.top = 0;
		bbox.bottom = h;
		SetCenterXY(50, 50);

		mPaint = new Paint();

		CollisionBitmap = null;
		CollisionCanvas = null;
		// Draw reads CollisionBitmap, so this must run before it; here it only points
		// CollisionBitmap at frame 0.
		PrepareCollisionCanvas();
		
		mAlphaValue = 255;
		
		mLastFrameTime = 0;

	}

	@Override
	public void Animate(long timenow, float elapsed, float Xmax, float Ymax) {

		boolean refresh = false;

	    this.DisplaceXY(mvX*elapsed, mvY*elapsed);
	    mHeading+= 20*elapsed;
	    if ( Math.abs(mHeading-mPrecHeading) > 2f ) {
	        refresh = true;
	        mPrecHeading = mHeading;
	    }
	    
	    // mAlphaValue is an int, so the compound assignment truncates: 255 with elapsed 0.05 loses
	    // 12.75 and becomes 242.
	    mAlphaValue -= mAlphaValue * elapsed;
	    mPaint.setAlpha(mAlphaValue);
	    
	    if (mAlphaValue<10) {
	        mDeleteMe = true;
	    }
	    
		if (mLastFrameTime == 0) {
			mLastFrameTime = timenow;
		}
		
		// The index bound stops the sequence on the final frame instead of looping.
		if (timenow - mLastFrameTime > 70 && mCurrentBitmapIndex < SpriteImages.size() - 1) {
			mCurrentBitmapIndex = (mCurrentBitmapIndex+1)%SpriteImages.size();
			mLastFrameTime = timenow;
			refresh = true;
		}

		if (refresh) {
			PrepareCollisionCanvas();
		}
		
	}

	private void PrepareCollisionCanvas() {
		CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);
		CollisionBitmap = CurrentBitmap;
	}

	@Override
	public void Draw(Canvas c) {
		if (mVisible) {
			
			CurrentDrawMatrix.setRotate( ((int)mHeading) - 45, CurrentBitmap.getWidth()/2, CurrentBitmap.getHeight()/2 );
			CurrentDrawMatrix.postScale(2, 2);
			// After doubling, the frame is twice its width and height, so subtracting one unscaled
			// size centers it on mX, mY: a 40 pixel frame becomes 80 pixels wide and starts 40
			// pixels left of mX.
			CurrentDrawMatrix.postTranslate((int) mX - CollisionBitmap.getWidth(), (int) mY - CollisionBitmap.getHeight());
			
			c.drawBitmap(CollisionBitmap, CurrentDrawMatrix, mPaint);

		}
	}

	@Override
	public boolean CollidesWith(GameEntity ent) {
		return false;
	}

	@Override
	public boolean CollidesWithBackground(Bitmap bgalpha) {
		return false;
	}

}
