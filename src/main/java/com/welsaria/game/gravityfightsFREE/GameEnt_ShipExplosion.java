/*
 * Shows a short-lived explosion sprite that drifts, spins and fades until it marks itself for
 * deletion. The constructor picks a random heading and velocity and takes the first frame from the
 * shared explosion frame list. It sizes the bounding box to that frame. Each Animate call moves
 * the sprite, turns it by 20 degrees per unit of Elapsed and lowers the paint alpha. It also steps
 * to the next frame every 70 ms and stops on the last frame. Draw renders the current frame at
 * double size, and both collision methods always return false.
 */
package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class GameEnt_ShipExplosion extends GameEntity
{
	public Paint mPaint;
	    /**
	     * Index into SpriteImages. It only ever increases and stops at the last frame.
	     */
	    private int			mCurrentBitmapIndex = 0;
	    public int mAlphaValue;
	    private long			mLastFrameTime;


    public  GameEnt_ShipExplosion(Context ctx)
    {
    	super(ctx, true);
    			
    	mIgnoreCollisions = true;

        mHeading = (int) (Math.random() * 360);
        // Math.random()*10-5 lies in [-5, 5), and the int cast truncates toward zero. The result
        // is -4 to 4, or -5 only when random returns exactly 0.
        mvX = (int) ((Math.random() * 10) -5);
        mvY = (int) ((Math.random() * 10) -5);

        //inizializzo il bitmap
        SpriteImages = GameGraph.globalGameGraph.mShipExplosionBmp;
        mCurrentBitmapIndex = 0;
        CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);

        final int h = CurrentBitmap.getHeight();
        final int w = CurrentBitmap.getWidth();
        CurrentDrawMatrix = new Matrix();

        bbox = new Rect();
        bbox.left = 0;
        bbox.right = w;
        bbox.top = 0;
        bbox.bottom = h;
        // SetCenterXY keeps the current box width and height, so bbox must be sized above before
        // this call.
        SetCenterXY(50, 50);
        mPaint = new Paint();

        CollisionBitmap = null;
        CollisionCanvas = null;    		
        PrepareCollisionCanvas();
        
        mAlphaValue = 255;
        mLastFrameTime = 0;    		
    }

    public void Animate(long timenow, float Elapsed, float Xmax, float Ymax)
    {
    	boolean do_rebake = false;
        DisplaceXY(mvX * Elapsed, mvY * Elapsed);
        
        mHeading += 20 * Elapsed;
        if (Math.abs(mHeading - mPrecHeading) > 2)
        {
        	do_rebake = true; 
        	mPrecHeading = mHeading;
        }
        
        // The fade is proportional to the current alpha. For example, 255 with Elapsed 0.1 becomes
        // (int) 229.5 = 229. The truncation keeps it falling even when alpha*Elapsed is below 1.
        mAlphaValue = (int) (mAlphaValue - (mAlphaValue * Elapsed));
        
        mPaint.setAlpha(mAlphaValue);
        
        // Once alpha drops under 10 the sprite is nearly invisible, so it asks to be removed.
        if (mAlphaValue < 10)
        {
        	mDeleteMe = true;
        }    	
        
        //incremento il frame
		if (mLastFrameTime == 0)
		{
			// The first call only seeds the timer, so the first frame change waits a full 70 ms.
			mLastFrameTime = timenow;				
		}
		
		if ((timenow - mLastFrameTime) > 70)
		{
			// On the last frame the timer is no longer reset, so the sprite holds that frame until
			// it fades out.
			if (mCurrentBitmapIndex < SpriteImages.size() - 1)
			{
				//cambio immagine
				mCurrentBitmapIndex++;
				mLastFrameTime = timenow;
				do_rebake = true;	
			}
		}
		
		if (do_rebake)
		{
			PrepareCollisionCanvas();
		}
    	
    }  
    
	/**
	 * Makes the current frame both the drawn image and the collision image, with no separate
	 * canvas drawing.
	 */
	private void PrepareCollisionCanvas()
	{
        //disegno un bitmap per collisioni grossolane
        CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);
		CollisionBitmap = CurrentBitmap;
	}
	
    public void Draw(Canvas c)
    {
    	if (mVisible == true)
    	{
        	//center thing to x, y
        	CurrentDrawMatrix.setRotate((int) mHeading, CollisionBitmap.getWidth() / 2, CollisionBitmap.getHeight() / 2);
            // The rotation pivots on the unscaled frame centre before scaling. A 32x32 frame
            // becomes 64x64 after scaling.
            CurrentDrawMatrix.postScale(2, 2);
    		// The scaled frame is twice as wide and tall, so subtracting the full width and height
    		// centres it on (mX, mY). With w=32, the 64-pixel image starts at mX-32.
    		CurrentDrawMatrix.postTranslate((int) mX - CollisionBitmap.getWidth() , (int) mY - CollisionBitmap.getHeight());
    		c.drawBitmap(CollisionBitmap, CurrentDrawMatrix, mPaint);    		
    	}
    }

    /**
     * Always false, so the explosion never hits other entities through this check.
     */
    public boolean CollidesWith(GameEntity ent)
    {
    	return false; //never collides
    }    
    
    public boolean CollidesWithBackground(Bitmap bgalpha)
    {
    	return false;
    }
	
    
}
