package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Enemy that faces entity 0, loops its frames every 70 ms and fires slowly. When destroyed it
 * leaves a GameEnt_PulseExplosion.
 */
public class GameEnt_Pulse extends GameEntity {

	private long mLastFrameTime;
	private int	mCurrentBitmapIndex = 0;

	public GameEnt_Pulse(Context ctx) {
		super(ctx, false);
		
		mCurrentBitmapIndex = 0;

		SpriteImages = GameGraph.globalGameGraph.mPulseBmp;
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
		
		mHeading = (float) (Math.random() * 360);	// casual position (angolare)
		mvX = (float) Math.cos(Math.toRadians(mHeading)) * 25;	// random x speed
		mvY = - (float) Math.sin(Math.toRadians(mHeading)) * 25;	// random y speed
		
		long timenow = System.currentTimeMillis();
		
		// Delay is max(20000, random*50000 - level*1000) ms. At level 10 the random term lies in
		// [-10000, 40000), so the delay falls in [20000, 40000). Higher levels only make the 20 s
		// floor more likely.
		mFireReq = (int) Math.max(20000, Math.random()*50000-GameStatus.globalGameStatus.mLevel*1000) + timenow;
		
		// dibattiamo su di noi per il futuro riconoscimento della posizione
 		// opt: bisognerebbe creare un bitmap unico, con tutte le possibili rotazioni.
		// attiva in un array, e richiamabile al volo.
		// ci sara' un modo...
		CollisionBitmap = Bitmap.createBitmap(CurrentBitmap.getWidth(), CurrentBitmap.getHeight(), Bitmap.Config.ARGB_4444);
		CollisionCanvas = new Canvas(CollisionBitmap);
		PrepareCollisionCanvas();
		
		mKillable = true;
		mLastFrameTime = 0;
		mPoints = 1000;
		
	}

	@Override
	public void Boom(GameEntity ent) {

		// After deletion is marked, hits add no score or effects.
		if (mDeleteMe) return;
		// GameEnt_Bullet hits never destroy it.
		if (ent.getClass() == GameEnt_Bullet.class) return;
		
		super.Boom(ent);

		final GameGraph gg = GameGraph.globalGameGraph;

		GameSounds.globalGameSounds.PulseBoom(0);
		
		// aggiungi punti sullo score.
		GameStatus.globalGameStatus.mScoreToGet += mPoints;

		// effetto boom...
		{
			GameEntity b = new GameEnt_PulseExplosion(gg.mContext);
			b.SetCenterXY((int) mX, (int) mY);
			// The explosion starts at this entity's heading.
			b.mHeading = mHeading;
			gg.GameEnts.add(b);
		}

	}
	
	@Override
	public void Fire() {
		final long timenow = System.currentTimeMillis();
		
		// Only a past-due request is re-armed, 2 s ahead. A later scheduled shot is kept.
		if (mFireReq<timenow) mFireReq = timenow + 2000L;
	}

	@Override
	public void DoFire() {
		
		final GameGraph gg = GameGraph.globalGameGraph;

		GameEntity b = new GameEnt_Bullet(gg.mContext, mHeading);

		// Muzzle point on the bbox edge along the heading, 0 = up. Heading 180 gives y = mY +
		// height/2.
		double astd = 2.0 * Math.PI * mHeading / 360;
		float x = (float) (mX + Math.sin(astd) * bbox.width()/2.0);
		float y = (float) (mY - Math.cos(astd) * bbox.height()/2.0);
		b.SetCenterXY((int) x, (int) y);
		
		gg.GameEnts.add(b);
		
	}
	
	@Override
	public void Animate(long timenow, float elapsed, float Xmax, float Ymax) {
		super.Animate(timenow, elapsed, Xmax, Ymax);

		boolean refresh = false;

		// xwanted la prendiamo direttamente dal giocatore...
		
		final GameGraph gg = GameGraph.globalGameGraph;

		float dx = mX - gg.GameEnts.get(0).mX;
		float dy = mY - gg.GameEnts.get(0).mY;
		// Angle from the target to this entity, clockwise from up. Adding 180 aims it at the
		// target, and the int cast truncates to whole degrees.
		final double h = Math.atan2(dx, -dy);
		
		mHeading = (int) Math.toDegrees(h) + 180;
		if (mHeading>=360) mHeading-=360;
			else if (mHeading<0) mHeading+=360;
		
		CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);

		// spostiamo il frame principale
		if (mLastFrameTime == 0) {
			mLastFrameTime = timenow;
		}
		
		// Frames step after more than 70 ms and wrap with the modulo.
		if (timenow - mLastFrameTime > 70) {
			mCurrentBitmapIndex = (mCurrentBitmapIndex+1)%SpriteImages.size();
			mLastFrameTime = timenow;
			refresh = true;
		}

		if (refresh) {
			PrepareCollisionCanvas();
		}
			
		// Fires only while entity 0 is visible. The next delay uses the same level-based formula
		// as the constructor.
		if (mFireReq>0 && timenow>mFireReq && gg.GameEnts.get(0).mVisible) {
			DoFire();
			mFireReq = timenow + (int) Math.max(20000, Math.random()*50000-GameStatus.globalGameStatus.mLevel*1000);
		}

	}

	private void PrepareCollisionCanvas() {
		CurrentDrawMatrix.reset();
		// Rotation is heading minus 45 about the bitmap centre.
		CurrentDrawMatrix.preRotate( ((int)mHeading) - 45, CurrentBitmap.getWidth()/2, CurrentBitmap.getHeight()/2 );
		CollisionBitmap.eraseColor(Color.TRANSPARENT);		
		CollisionCanvas.drawBitmap(CurrentBitmap, CurrentDrawMatrix, null);
	}

	@Override
	public boolean CollidesWith(GameEntity ent) { return false; }
	@Override
	public boolean CollidesWithBackground(Bitmap bgalpha) {
		boolean ret = super.CollidesWithBackground(bgalpha);
		
		// ha colliso nel background? (perche' il collision detect e' grezzo... l'oggetto e' quadrato
		// mentre la bitmap sorgente e' rotonda)
		if (ret) {
			
			// se tocco al bordo io, ci metto un po' prima di rispondere ed allontanarmi
			if (mCollisionX>CurrentBitmap.getWidth()/2+10) mvX = -Math.abs(mvX);
			if (mCollisionX<CurrentBitmap.getWidth()/2-10) mvX = Math.abs(mvX);
			if (mCollisionY>CurrentBitmap.getWidth()/2+10) mvY = -Math.abs(mvY);
			if (mCollisionY<CurrentBitmap.getWidth()/2-10) mvY = Math.abs(mvY);
			
		}
		
		// Never reports a background hit to the caller.
		return false;
	}

}
