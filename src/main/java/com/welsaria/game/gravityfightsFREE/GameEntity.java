/*
 * Serves as the base for every game object, keeping a centre point and a bounding box in step. It
 * also holds a velocity, a heading in degrees where 0 points up, and a deletion flag. Subclasses
 * must create bbox, the bitmaps and the draw matrix in their constructors before calling
 * SetCenterXY, because the position methods read the box size. The default Animate moves by
 * velocity times Elapsed and reverses a velocity component when the box reaches an edge. Draw
 * centres CollisionBitmap on the position. CollidesWith checks box overlap, then sampled pixel
 * alpha. CollidesWithBackground tests the sprite's edge pixels against a background alpha bitmap.
 * Fire only schedules a shot through mFireReq, and DoFire spawns the bullet.
 */
package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.util.Vector;

public class GameEntity
{

	public float mX, mY; //center of bbox
	public float mvX, mvY;

	/**
	 * Kept centred on (mX, mY) by SetCenterXY and DisplaceXY, which preserve its width and height.
	 */
	protected Rect bbox;

	protected Bitmap CollisionBitmap; //bitmap per le collisioni
	protected Bitmap CurrentBitmap; //immagine da disegnare per questo frame
	protected Canvas CollisionCanvas; //canvas che disegna sul CollisionBitmap
	protected Matrix CurrentDrawMatrix; //matrice per disegnare il CurrentBitmap
	/**
	 * Animation frames shared from the global graphics object. Subclasses index into it.
	 */
	Vector<Bitmap> SpriteImages;

	public int DefaultResid = -1;
    public float mHeading; //0-360 gradi
    protected float mPrecHeading; //0-360 gradi
    /**
     * Pixel inside the entity's own collision bitmap where the last background hit was found.
     */
    public int mCollisionX, mCollisionY;
    protected boolean mCollideSubject;
    public boolean mDeleteMe;
    public boolean mKillable = false;
    public long mFireReq; //time after which fire can be processed
    public int mPoints;
    public boolean mEngineFiring = false;
    public boolean mIgnoreCollisions = false;
    /**
     * Reused by CollidesWith so no Rect is allocated per check.
     */
    protected Rect mCollisionRect1 = new Rect();
    protected Rect mCollisionRect2 = new Rect();
    
    public boolean mVisible = true;
    public long mCreationTime;
    
    public GameEntity(Context ctx, boolean CollideSubject)
    {
    	super();
    	
    	mCollideSubject = CollideSubject;

    	// -1 lets the first Fire call pass its mFireReq < timenow test.
    	mFireReq = -1;
    	
    	mCreationTime = System.currentTimeMillis();
    	
    }

    public void Fire()
    {
    	//Fires if enough time passed, only prepare firing
        long timenow = System.currentTimeMillis();
        // Only arms a new request once the previous time has passed, so repeated calls within 200
        // ms do nothing.
        if (mFireReq < timenow)
        	mFireReq = 200 + timenow;
    }    
    
    public void DoFire()
    {
    	
        GameGraph gg = GameGraph.globalGameGraph;
    	
        GameEntity b = new GameEnt_Bullet(gg.mContext, mHeading);       
	
        double cardinal_rad = (2.0 * Math.PI * mHeading) / 360.0;
        // Spawns the bullet on the box edge along the heading. Heading 0 gives (mX, mY -
        // height/2).
        float o_x = (float) (mX + (Math.sin(cardinal_rad) * (bbox.width() / 2.0)));
        float o_y = (float) (mY - (Math.cos(cardinal_rad) * (bbox.height() / 2.0)));
        b.SetCenterXY((int) o_x, (int) o_y);
        gg.GameEnts.add(b);    	
    }

    public void Animate(long timenow, float Elapsed, float Xmax, float Ymax)
    {
    	
         DisplaceXY(mvX * Elapsed, mvY * Elapsed);
         
         //Bounce away
         if (bbox.left <= 0)
        	mvX = -mvX;
        
         if (bbox.top <= 0)
        	mvY = -mvY;
        
         
         if (bbox.right >= Xmax)
            mvX = -mvX;
        
         if (bbox.bottom >= Ymax)
            mvY = -mvY;
    }     

    public void Boom(GameEntity ent)
    {
    	mDeleteMe = true;
    }

    public void Draw(Canvas c)
    {
    	if (mVisible == true)
    	{
    		// Offsetting by half the bitmap size puts the bitmap's centre on (mX, mY).
    		CurrentDrawMatrix.setTranslate((int) mX - CollisionBitmap.getWidth() / 2, (int) mY - CollisionBitmap.getHeight() / 2);
    		c.drawBitmap(CollisionBitmap, CurrentDrawMatrix, null);  		
    	}
    }
    
    public void SetCenterXY(int x, int y)
    {
    	mX = x;
    	mY = y;
        // Halving truncates, so an odd size shrinks by one pixel. For example, width 33 becomes
        // 2*16 = 32.
        final int h = bbox.height() / 2;
        final int w = bbox.width() / 2;
        bbox.top = y - h;
        bbox.bottom = y + h;
        bbox.left = x - w;
        bbox.right = x + w;
    }

    public void DisplaceXY(float dx, float dy)
    {
    	mX += dx;
    	mY += dy;
        // Shifting right by one equals halving for non-negative sizes. The box is rebuilt from the
        // float centre and then truncated to int.
        final int h = bbox.height() >> 1;
        final int w = bbox.width() >> 1;
        bbox.top = (int) (mY - h);
        bbox.bottom = (int) (mY + h);
        bbox.left = (int) (mX - w);
        bbox.right = (int) (mX + w);
    }

    public boolean CollidesWith(GameEntity ent)
    {
        mCollisionRect1.set(bbox);
        // intersect also shrinks mCollisionRect1 to the overlap area, which the pixel test below
        // relies on.
        if (mCollisionRect1.intersect(ent.bbox) == false)
            return false; //le rettangole bounding box si intersecano?

        mCollisionRect2.set(mCollisionRect1);
        
        // The pixel test needs the other entity's bitmap. Without it, box overlap alone counts
        // (see the final return).
        if (ent.CollisionBitmap != null)
            {
            final int h2 = bbox.height() / 2;
            final int w2 = bbox.width() / 2;
            int y, y2;
            int x;

            // The overlap is now in this entity's bitmap coordinates, and mCollisionRect2 holds
            // the same area in the other entity's coordinates.
            mCollisionRect1.offset(-bbox.left, -bbox.top);
            mCollisionRect2.offset(-ent.bbox.left, -ent.bbox.top);
            
            //coordinate contando dal centro del bitmap e partendo da sinistra
	            final int dx = mCollisionRect2.left - mCollisionRect1.left;
	            // dx and dy convert this bitmap's pixel to the other's. For example, own box left
	            // 100, other left 120 and overlap left 120 give rect1.left 20 and rect2.left 0, so
	            // dx = -20.
	            final int dy = mCollisionRect2.top - mCollisionRect1.top;
	            //start y quadrings from the top
	            for (y = Math.max(h2, mCollisionRect1.top); y < mCollisionRect1.bottom; y+=2)
	            {
	            	y2 = y + dy;
	            	//start x quadrings from left
	            	for (x = (Math.max(w2, mCollisionRect1.left) + (y % 2)); x < mCollisionRect1.right; x+=2)
	            	{
	            		
	            		// Rows are scanned outward from half the box size, every second row and
	            		// column. A row stops at the first own pixel with alpha 128 or less, so
	            		// pixels beyond a gap in the shape are not tested.
	            		if (Color.alpha(CollisionBitmap.getPixel(x, y)) <= 128) 
	            		{
	            			break;
	            		}

	            		// A hit needs both sampled pixels above alpha 128.
	            		if (Color.alpha(ent.CollisionBitmap.getPixel(x + dx, y2)) > 128)
	            		{
	        				return true;
	            		}
	            	}
	            	
	            	//start x quadrings from right
	            	for (x = ((Math.min(w2 - 1, mCollisionRect1.right - 1) - (y % 2))); x > mCollisionRect1.left; x-=2)
	            	{
	            		if (Color.alpha(CollisionBitmap.getPixel(x, y)) <= 128) 
	            			break;
	            		if (Color.alpha(ent.CollisionBitmap.getPixel(x + dx, y2)) > 128)
	            		{
	            			return true;
	            		}
	            	}
	            	
	            }
	            
	            //start y quadrings from the bottom
	            for (y = Math.min(h2 - 1, mCollisionRect1.bottom - 1); y > mCollisionRect1.top; y-=2)
	            {	            	
		            	y2 = y + dy;
	            	//start x quadrings from the left
	            	for (x = (Math.max(w2, mCollisionRect1.left) + (y % 2)); x < mCollisionRect1.right; x+=2)
	            	{
	            		if (Color.alpha(CollisionBitmap.getPixel(x, y)) <= 128) 
	            			break;
	            		if (Color.alpha(ent.CollisionBitmap.getPixel(x + dx, y2)) > 128)
	            		{
	            			return true;
	            		}
	            	}
	            	
	            	//start x quadrings from the right
	            	for (x = (Math.min(w2 - 1, mCollisionRect1.right - 1) - (y % 2)); x > mCollisionRect1.left; x-=2)
	            	{
	            		if (Color.alpha(CollisionBitmap.getPixel(x, y)) <= 128) 
	            			break;
	            		if (Color.alpha(ent.CollisionBitmap.getPixel(x + dx, y2)) > 128)
	            		{
	            			return true;
	            		}
	            	}
	            	
	            }
	            // Every sampled row ended without an opaque-on-opaque pair.
	            return false;
            }

        // Box overlap alone is treated as a collision.
        return true; //senza bitmap basta l'intersezione dei bounding box
    }

    public boolean CollidesWithBackground(Bitmap bgalpha)
    {
    	// Hidden entities never hit the background.
    	if (mVisible == false)
    		return false;
    	
    	boolean found = false;
    	// Any exception counts as a collision, for example getPixel throwing when the sprite
    	// extends past the background bitmap.
    	try
    		{
	    	int h = CollisionBitmap.getHeight();
	        int w = CollisionBitmap.getWidth();
	
	        final int h2 = h / 2;
	        final int w2 = w / 2;
	
	        // Only even rows are checked, and with even y the y%2 offsets below are 0.
	        for (int y = 0; y < h; y+=2)
	        {
	        	boolean dootherway = false;
	        	//from left
	        	testfromleft: for (int x = ((y % 2) + 0); x < w; x+=2)
	        	{
	        		// The first opaque pixel from the left is mapped to background coordinates by
	        		// mX + x - w2. For example, mX 200, w 40 and x 5 give 185.
	        		if (Color.alpha(CollisionBitmap.getPixel(x, y)) > 128) 
	            	{
	        			int c = Color.alpha(bgalpha.getPixel(((int) mX + x - w2), ((int) mY + y - h2)));
	        			if (c > 128)
	        			{
	        				mCollisionX = x;
	        				mCollisionY = y;
	        				found = true;
	        			}
	        			else
	        				dootherway = true;
	        			// Only the outermost opaque pixel on each side is tested, treating the
	        			// sprite's silhouette edge as what touches the background.
	        			break testfromleft;
	        		}
	        	}
	        	if (found)
	        		return found;
	        	
	        	// The right edge is tested only when the left edge pixel was over clear
	        	// background.
	        	if (dootherway)
	        	{
		        	//from right
		        	testfromright: for (int x = ((w - 1) + (y % 2)); x >= 0; x-=2)
		        	{		        		
		        		if (Color.alpha(CollisionBitmap.getPixel(x, y)) > 128) 
		            	{
		        			int c = Color.alpha(bgalpha.getPixel(((int) mX + x - w2), ((int) mY + y - h2)));
		        			if (c > 128)
		        			{
		        				mCollisionX = x;
		        				mCollisionY = y;
		        				found = true;
		        			}
		        			// Stops at the first opaque pixel from the right whether or not it
		        			// hits.
		        			break testfromright;
		        		}
		        	}
	        	}
	        }
    	}
    	catch (Exception e)
    	{
    		// Failures are treated as hits.
    		found = true;
    	}
    	
        return found;
    }
}
