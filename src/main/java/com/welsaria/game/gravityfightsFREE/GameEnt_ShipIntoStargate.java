/*
 * Animates a ship entering or leaving a stargate, gliding toward a target point while fading out.
 * With born_died true, the frames play forward from the first. Otherwise they start at the last
 * frame and play backward. When the fade completes the entity marks itself for deletion, and in
 * the backward case it also sets the global mJustWon flag. Drawing centres the unscaled current
 * frame on the position, and the entity never reports collisions.
 */
package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class GameEnt_ShipIntoStargate extends GameEntity
{
    public int mAlphaValue;
    /**
     * Chooses the frame direction: true plays frames forward, false plays them backward and
     * signals a win when finished.
     */
    private boolean mInout;
    /**
     * Target point the entity glides toward. A caller must set it; it starts at 0.
     */
    public int mGotoX, mGotoY;
    public Paint mPaint;
    private int			mCurrentBitmapIndex = 0;
    private long			mLastFrameTime;


    public  GameEnt_ShipIntoStargate(Context ctx, boolean born_died)
    {
    	super(ctx, true);
    			
    	mInout = born_died;
    	mIgnoreCollisions = true;

        mHeading = 0;
        mvX = 0;
        mvY = 0;
        
       
        //inizializzo il bitmap
        SpriteImages = GameGraph.globalGameGraph.mShipIntoStargateBmp;
        
        // The starting frame is set by direction so the backward case can count down to 0.
        if (mInout)
        	mCurrentBitmapIndex = 0;
        else
        	mCurrentBitmapIndex = SpriteImages.size() - 1;
        
        CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);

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
        PrepareCollisionCanvas();
        
        mAlphaValue = 255;
        mLastFrameTime = 0;    		
    }
    
    public void Animate(long timenow, float Elapsed, float Xmax, float Ymax)
    {
    	boolean do_rebake = false;
        // Moves a fraction Elapsed of the remaining distance, so it slows as it nears the target.
        // For example, 100 pixels away with Elapsed 0.1 moves 10 pixels, then 9, and so on.
        DisplaceXY((mGotoX - mX) * Elapsed, (mGotoY - mY) * Elapsed);
              
        if (timenow - mLastFrameTime > 70)
        {
	        if (Math.abs(mHeading - mPrecHeading) > 2)
	        {
	        	do_rebake = true; 
	        	mPrecHeading = mHeading;
	        }
        }
        
        // Fades at half the explosion's rate. For example, 255 with Elapsed 0.1 becomes (int)
        // 242.25 = 242.
        mAlphaValue = (int) (mAlphaValue - ((mAlphaValue * Elapsed) / 2));
        
        mPaint.setAlpha(mAlphaValue);
        
        if (mAlphaValue < 10)
        {
        	mDeleteMe = true;
        	// Only the backward (born_died false) sequence reports the win, and only once the fade
        	// has run out.
        	if (!mInout)
        		GameStatus.globalGameStatus.mJustWon = true;
        }    	
        
        CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);
        
        //incremento il frame
		if (mLastFrameTime == 0)
		{
			mLastFrameTime = timenow;				
		}

        
        // Forward playback stops on the last frame and backward playback stops on frame 0. Either
        // then holds that frame until the fade ends.
        if (mInout)
        {
	        if ((timenow - mLastFrameTime) > 70)
			{
				if (mCurrentBitmapIndex < SpriteImages.size() - 1)
				{
					//cambio immagine
					mCurrentBitmapIndex++;
					mLastFrameTime = timenow;
					do_rebake = true;	
				}
			}
        }
        else
        {
	        if ((timenow - mLastFrameTime) > 70)
			{
				if (mCurrentBitmapIndex > 0)
				{
					//cambio immagine
					mCurrentBitmapIndex--;
					mLastFrameTime = timenow;
					do_rebake = true;	
				}
			}
        	
        }
		
		if (do_rebake)
		{
			PrepareCollisionCanvas();
		}
    	
    }  
    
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
        	CurrentDrawMatrix.setRotate((int) mHeading, CurrentBitmap.getWidth() / 2, CurrentBitmap.getHeight() / 2);
    		// There is no scale here, so half the frame size centres the image on (mX, mY).
    		CurrentDrawMatrix.postTranslate((int) mX - CollisionBitmap.getWidth()/2 , (int) mY - CollisionBitmap.getHeight()/2);
    		c.drawBitmap(CollisionBitmap, CurrentDrawMatrix, mPaint);    		
    	}
    }

    /**
     * Always false, so this animation never hits other entities.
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
