/*
 * Represents a stargate that stays on frame 0 while inactive. When mActivated is set, it
 * alternates frames 1 and 2 at most every 70 ms. It can only collide with GameEnt_Ship instances,
 * after the base bounding-box and pixel test. Being hit does not remove it. An activated gate hit
 * by a ship reports a win to the global game status.
 */
package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class GameEnt_Stargate extends GameEntity
{
	private int mCurrentBitmapIndex = 0;
	
	/**
	 * Switches both the animation and whether a ship contact counts as a win.
	 */
	public boolean mActivated = false;

    private long mLastFrameTime = 0;
    
	public  GameEnt_Stargate(Context ctx)
    {
    	// Passes false for the base CollideSubject flag.
    	super(ctx, false);

        //inizializzo il bitmap
        SpriteImages = GameGraph.globalGameGraph.mStargateBmp;
        CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);

        final int h = CurrentBitmap.getHeight();
        final int w = CurrentBitmap.getWidth();
        CurrentDrawMatrix = new Matrix();

        bbox = new Rect();
        bbox.left = 0;
        bbox.right = w;
        bbox.top = 0;
        bbox.bottom = h;
        SetCenterXY(10, 10);

        CollisionBitmap = null;
        CollisionCanvas = null;
        PrepareCollisionCanvas();

        mKillable = false;
        mIgnoreCollisions = false;
        mPoints = 0;
    }

    public void Boom(GameEntity ent)
    {
    	// A gate already marked for deletion ignores further hits.
    	if (mDeleteMe == true)
    		return;
    	
    	super.Boom(ent);
    	
        // Undoes the deletion set by the base Boom so the gate stays in play after contact.
        mDeleteMe = false;
        
        if (mActivated == true)
        {
	        // Exact class comparison, so subclasses of GameEnt_Ship do not trigger the win.
	        if (ent.getClass() == GameEnt_Ship.class)
	        {
	        	GameStatus.globalGameStatus.SchemaWin(this);
	        }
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
    		CurrentDrawMatrix.setTranslate((int) mX - CollisionBitmap.getWidth() / 2, (int) mY - CollisionBitmap.getHeight() / 2);
    		c.drawBitmap(CollisionBitmap, CurrentDrawMatrix, null);    		
    	}
    }

    public void Animate(long timenow, float Elapsed, float Xmax, float Ymax)
    {
	    // The first call records the time and still updates the frame. Later calls return early
	    // until 70 ms have passed.
	    if (mLastFrameTime == 0)
	    {
	    	mLastFrameTime = timenow;
	    }
	    else
	    {
	    	if ((timenow - mLastFrameTime) < 70)
	    		return;
	    }
    	mLastFrameTime = timenow;

    	// Coming from frame 0, the first active tick picks 2 because the index is not 2. After
    	// that it goes 1, 2, 1 and so on.
    	if (mActivated == true)
    	{
    		//alterno i due frame dello stargate attivo
    		if (mCurrentBitmapIndex == 2)
    			mCurrentBitmapIndex = 1;
    		else
    			mCurrentBitmapIndex = 2;
    		PrepareCollisionCanvas();
    	}
    	
    	if (mActivated == false)
    	{
    		// Resets to frame 0 only when needed, avoiding a bitmap reassignment on every inactive
    		// tick.
    		if (mCurrentBitmapIndex != 0)
    		{
        		mCurrentBitmapIndex = 0;
        		PrepareCollisionCanvas();
    		}
    	}
    }
    
    public boolean CollidesWith(GameEntity ent)
    {
    	// Runs the geometric test first, then rejects anything that is not exactly a GameEnt_Ship.
    	if (super.CollidesWith(ent) == false)
    		return false;
    	if (ent.getClass() != GameEnt_Ship.class)
    		return false;
    	return true;
    }
    
    public boolean CollidesWithBackground(Bitmap bgalpha)
    {
    	return false;
    }

    
}
