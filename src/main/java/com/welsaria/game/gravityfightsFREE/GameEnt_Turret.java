package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * Represents a fixed turret built from three layered images that aims its barrel at the entity at
 * index 0 of GameEnts. The back and front layers are rotated by mOrientation, and the barrel by
 * mHeading. They are baked into a private ARGB_4444 bitmap, which the inherited Draw renders.
 * Animate recomputes the heading each call, rebakes when it changes by more than 2 degrees, and
 * fires on a random timer that shortens with the level. A non-bullet hit destroys it: it adds its
 * points to the score, spawns an explosion and sprays six bullets. The turret's own collision
 * checks always return false.
 */
public class GameEnt_Turret extends GameEntity
{
	/**
	 * Rotation in degrees applied to the back and front layers. The barrel uses mHeading instead.
	 */
	public int mOrientation = 0;
    /**
     * Field initialisers run right after super() and before the constructor body. They read the
     * global graphics object, so it must exist before a turret is created.
     */
    private BitmapDrawable bmpfront = GameGraph.globalGameGraph.mTurretBmp.get(0);
    private BitmapDrawable bmpback = GameGraph.globalGameGraph.mTurretBmp.get(1);
    private BitmapDrawable bmprot = GameGraph.globalGameGraph.mTurretBmp.get(2);

    public  GameEnt_Turret(Context ctx)
    {
    	super(ctx, false);

    	// The box and collision bitmap take the front drawable's minimum size. The other layers
    	// are drawn onto a canvas of that size.
    	int h = bmpfront.getMinimumHeight();
    	int w = bmpfront.getMinimumWidth();

        CurrentBitmap = null;
        CurrentDrawMatrix = new Matrix();

        bbox = new Rect();
        bbox.left = 0;
        bbox.right = w;
        bbox.top = 0;
        bbox.bottom = h;
        SetCenterXY(10, 10);
        
        long timenow = System.currentTimeMillis();
        // The first shot is max(20000, random*50000 - 1000*level) ms from now. For example, level
        // 5 with random 0.6 gives 30000-5000 = 25000 ms. The floor keeps it at 20 s or more.
        mFireReq = (int) Math.max(20000, ((Math.random() * 50000) - (1000 * GameStatus.globalGameStatus.mLevel))) + timenow;
        
        // Starts fully transparent and is filled only when Animate rebakes after the heading moves
        // more than 2 degrees from 0.
        CollisionBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444); 
        CollisionCanvas = new Canvas(CollisionBitmap);

        mKillable = true;
        mPoints = 1000;
    }
    
    public void Boom(GameEntity ent)
    {
    	if (mDeleteMe == true)
    		return;
    	
    	// Bullets never destroy the turret.
    	if (ent.getClass() == GameEnt_Bullet.class)
    		return;
    	
    	super.Boom(ent);
    	
        GameGraph gg = GameGraph.globalGameGraph;
        GameSounds.globalGameSounds.Boom(0);
        
        // Points are added to the pending score, not applied directly.
        GameStatus.globalGameStatus.mScoreToGet += mPoints;
        GameEntity b = new GameEnt_Explosion(gg.mContext);
        b.SetCenterXY((int) mX, (int) mY);
        gg.GameEnts.add(b);            	

        //proiettili in tutte le direzioni
        for (int i = 0; i < 360; i+=60)
        {
            // Six bullets at 0, 60, 120, 180, 240 and 300 degrees, all starting from the turret
            // centre.
            b = new GameEnt_Bullet(gg.mContext, i);
            b.SetCenterXY((int) mX, (int) mY);
            gg.GameEnts.add(b);            	      	
        }
        
    }    

    /**
     * Same pattern as the base Fire, but each arming schedules the request 2000 ms ahead instead
     * of 200.
     */
    public void Fire()
    {
    	//Fires if enough time passed, only prepare firing
        long timenow = System.currentTimeMillis();
        if (mFireReq < timenow)
        	mFireReq = 2000 + timenow;
    }    
    
    public void DoFire()
    {
        GameGraph gg = GameGraph.globalGameGraph;
    	
        GameEntity b = new GameEnt_Bullet(gg.mContext, mHeading);       
	
	
        // Degrees to radians. Heading 0 points up, since x uses sin and y subtracts cos.
        double cardinal_rad = (2.0 * Math.PI * mHeading) / 360.0;
        // Spawns the bullet on the box edge along the heading. Heading 90 gives sin 1 and cos 0,
        // so the spawn point is (mX + width/2, mY).
        float o_x = (float) (mX + (Math.sin(cardinal_rad) * (bbox.width() / 2.0)));
        float o_y = (float) (mY - (Math.cos(cardinal_rad) * (bbox.height() / 2.0)));
        b.SetCenterXY((int) o_x, (int) o_y);
        gg.GameEnts.add(b);
    }    
    
    public void Animate(long timenow, float Elapsed, float Xmax, float Ymax)
    {

        GameGraph gg = GameGraph.globalGameGraph;
        
        
        boolean do_rebake = false;
    	
    	// The entity at index 0 of GameEnts is the aim target. The list must be non-empty here.
    	float delta_x = mX - gg.GameEnts.get(0).mX;
        float delta_y = mY - gg.GameEnts.get(0).mY;
    	
    	//sposto il cannone in base alla posizione della nave 
    	double cardinal_rad = Math.atan2(delta_x, -delta_y);
    	// atan2(dx, -dy) is the clockwise-from-up angle of the vector from the target to the
    	// turret, and +180 reverses it to point at the target. With the target straight above,
    	// atan2(0, -dy) is 180 degrees, plus 180 gives 360, which wraps to 0.
    	mHeading = (int) Math.toDegrees(cardinal_rad) + 180;
    	
        if (mHeading >= 360)
        {
            mHeading -= 360;
        }
        else
        {
        	if (mHeading < 0)
        	{
        		mHeading += 360;
        	}
        }
    	
        // Rebaking redraws three bitmaps, so it is skipped for changes of 2 degrees or less.
        if (Math.abs(mHeading - mPrecHeading) > 2)
        {
        	do_rebake = true; 
        	mPrecHeading = mHeading;
        }


        if (do_rebake)
        {
        	PrepareCollisionCanvas();	        					
        }
        
        // Fires only when a request is pending, its time has passed and the target entity is
        // visible.
        if ((mFireReq > 0) && (timenow > mFireReq) && (gg.GameEnts.get(0).mVisible == true))
        {
        	DoFire();
            // Next shot delay is max(5000, random*20000 - 200*level) ms. For example, level 10
            // with random 0.5 gives 10000-2000 = 8000 ms.
            mFireReq = ((int) Math.max(5000, (Math.random() * 20000) - (200 * GameStatus.globalGameStatus.mLevel))) + timenow;
        }    	
    	
    }  
    
	private void PrepareCollisionCanvas()
	{
        //disegno un bitmap per collisioni grossolane
		
		//Cancello la vecchia
		CollisionBitmap.eraseColor(Color.TRANSPARENT);
		
    	// The back layer is rotated about its own centre and drawn at the canvas origin.
    	CurrentDrawMatrix.setRotate(mOrientation, bmpback.getBitmap().getWidth() / 2, bmpback.getBitmap().getHeight() / 2);
        CollisionCanvas.drawBitmap(bmpback.getBitmap(), CurrentDrawMatrix, null);	
        
    	CurrentDrawMatrix.setRotate((int) mHeading, bmprot.getBitmap().getWidth() / 2, bmprot.getBitmap().getHeight() / 2);
    	// The barrel is rotated about its own centre, then shifted so its centre sits on the back
    	// layer's centre, whatever their size difference.
    	CurrentDrawMatrix.postTranslate(bmpback.getBitmap().getWidth() / 2 - bmprot.getBitmap().getWidth() / 2, bmpback.getBitmap().getHeight() / 2 - bmprot.getBitmap().getHeight() / 2);
        CollisionCanvas.drawBitmap(bmprot.getBitmap(), CurrentDrawMatrix, null);				

    	// The front layer is drawn last so it covers the barrel's base.
    	CurrentDrawMatrix.setRotate(mOrientation, bmpfront.getBitmap().getWidth() / 2, bmpfront.getBitmap().getHeight() / 2);
        CollisionCanvas.drawBitmap(bmpfront.getBitmap(), CurrentDrawMatrix, null);		
        

	}

    /**
     * Always false, so the turret itself never reports hitting another entity.
     */
    @Override
	public boolean CollidesWith(GameEntity ent)
    {
    	return false; //mai collisioni
    }

    @Override
	public boolean CollidesWithBackground(Bitmap bgalpha)
    {
    	return false;
    }

}
