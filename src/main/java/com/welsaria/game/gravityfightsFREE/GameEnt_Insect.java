package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Enemy that turns to face the entity at index 0 of GameEnts, loops its sprite frames every 70 ms
 * and fires a GameEnt_Bullet along its heading.
 */
public class GameEnt_Insect extends GameEntity {

	private long mLastFrameTime;
	private int	mCurrentBitmapIndex = 0;

	public GameEnt_Insect(Context ctx) {
		super(ctx, false);
		
		mCurrentBitmapIndex = 0;

		SpriteImages = GameGraph.globalGameGraph.mInsectBmp;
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
		
		final long timenow = System.currentTimeMillis();
		// The first shot comes 10 to 12 s after creation. Later shots are scheduled 10 to 20 s
		// apart, in Animate.
		mFireReq = timenow + 10000L + (int) (Math.random() * 2000f);
		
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

		// Once marked for deletion, further hits add no score, sound or debris.
		if (mDeleteMe) return;
		// GameEnt_Bullet hits are ignored, and that includes the six fragments this method spawns.
		if (ent.getClass() == GameEnt_Bullet.class) return;
		
		super.Boom(ent);

		final GameGraph gg = GameGraph.globalGameGraph;

		GameSounds.globalGameSounds.Boom(0);
		
		// aggiungi punti sullo score.
		GameStatus.globalGameStatus.mScoreToGet += mPoints;

		// effetto boom...
		{
			GameEntity b = new GameEnt_Explosion(gg.mContext);
			b.SetCenterXY((int) mX, (int) mY);
			gg.GameEnts.add(b);
		}

		// fai dei coloratissimi e fottutissimi pezzi
		for (int i=0; i<360; i+=60) {
			GameEntity b = new GameEnt_Bullet(gg.mContext, i);
			b.SetCenterXY((int) mX, (int) mY);
			gg.GameEnts.add(b);
		}

	}
	
	@Override
	public void Fire() {
		final long timenow = System.currentTimeMillis();
		// This only re-arms a request whose time has already passed, setting it 2 s ahead. A
		// pending future shot is never brought forward.
		if (mFireReq<timenow) mFireReq = timenow + 2000L;
	}

	@Override
	public void DoFire() {
		final GameGraph gg = GameGraph.globalGameGraph;

		GameEntity b = new GameEnt_Bullet(gg.mContext, mHeading);

		// Spawn on the bbox edge along the heading, with 0 degrees meaning up (y decreasing). For
		// example, heading 90 gives x = mX + width/2, y = mY.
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
		final float dx = mX - gg.GameEnts.get(0).mX;
		final float dy = mY - gg.GameEnts.get(0).mY;
		// atan2(dx, -dy) gives the clockwise angle from "up" of the vector from the target to this
		// entity. Adding 180 reverses it so it points at the target. Target straight above: dx =
		// 0, dy > 0, so 180 + 180 = 360, which wraps to 0.
		final double h = Math.atan2(dx, -dy);
		
		mHeading = (int) Math.toDegrees(h) + 180;
		
		if (mHeading>=360f) mHeading-=360f;
			else if (mHeading<0) mHeading+=360f;
		
		CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);

		// spostiamo il frame principale
		if (mLastFrameTime == 0) {
			mLastFrameTime = timenow;
		}
		
		// Advance one frame once more than 70 ms have passed. The modulo loops back to frame 0.
		if (timenow - mLastFrameTime > 70) {
			mCurrentBitmapIndex = (mCurrentBitmapIndex+1)%SpriteImages.size();
			mLastFrameTime = timenow;
			refresh = true;
		}

		// The collision bitmap is redrawn only on a frame step.
		if (refresh) {
			PrepareCollisionCanvas();
		}
			
		// Fires only while entity 0 is visible. A mFireReq of 0 or less disables firing.
		if (mFireReq > 0 && timenow > mFireReq && gg.GameEnts.get(0).mVisible) {
			DoFire();
			mFireReq = timenow + 10000L + (int) (Math.random() * 10000f);
		}

	}

	private void PrepareCollisionCanvas() {
		CurrentDrawMatrix.reset();
		// Rotated by heading minus 45 about the bitmap centre.
		CurrentDrawMatrix.preRotate( ((int) mHeading) - 45, CurrentBitmap.getWidth()/2, CurrentBitmap.getHeight()/2 );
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
		
		// Always false: a background hit only steers this entity.
		return false;
	}

}
