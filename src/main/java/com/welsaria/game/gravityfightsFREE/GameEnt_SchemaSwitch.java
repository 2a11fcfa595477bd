/*
 * Models a two-position switch. Any hit except from a GameEnt_Bullet flips it between position 0
 * and 1, plays a sound and asks the GameGraph to re-check every switch. Animate moves the frame
 * index every 70 ms toward the end of the strip that matches the position, then redraws the
 * rotated frame into CollisionBitmap. It clears mDeleteMe after super.Boom, so it stays in the
 * world after being hit. It is worth no points, and it reports no collisions of its own.
 */
package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

public class GameEnt_SchemaSwitch extends GameEntity {

	// 0: sinistra
	// 1: destra
	public int	mSwitchPosition = 0;
	// indice animazione switch...
	private int	mCurrentBitmapIndex = 0;
	private long mLastFrameTime = 0;

	public GameEnt_SchemaSwitch(Context ctx) {

		super(ctx, false);
		
		SpriteImages = GameGraph.globalGameGraph.mSwitchBmp;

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

		mCurrentBitmapIndex = 0;
		
		CollisionBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		CollisionCanvas = new Canvas(CollisionBitmap);
		PrepareCollisionCanvas();
		
		mIgnoreCollisions = false;
		mKillable = true;
		mPoints = 0;

	}

	@Override
	public void Boom(GameEntity ent) {
		
		if (mDeleteMe) return;
		if (ent.getClass() == GameEnt_Bullet.class) return;

		super.Boom(ent);

		mDeleteMe = false;	// lo switch resta nel mondo anche dopo essere stato colpito
		
		final GameGraph gg = GameGraph.globalGameGraph;

		GameSounds.globalGameSounds.Ipersp(0);
		
		// aggiungi punti sullo score.
		GameStatus.globalGameStatus.mScoreToGet += mPoints;

		// cambia direzione allo switch
		if (mSwitchPosition == 0) {
			mSwitchPosition = 1;
		} else {
			mSwitchPosition = 0;
		}
		
		// ricontrolla lo stato di tutti gli switches nel mondo...
		gg.CheckAllSchemaSwitches();
		
	}

	private void PrepareCollisionCanvas() {
		CurrentDrawMatrix.reset();
		// Unlike the enemy sprites, this rotation uses the heading with no 45 degree offset.
		CurrentDrawMatrix.preRotate( ((int)mHeading) , CurrentBitmap.getWidth()/2, CurrentBitmap.getHeight()/2 );
		CollisionBitmap.eraseColor(Color.TRANSPARENT);		
		CollisionCanvas.drawBitmap(CurrentBitmap, CurrentDrawMatrix, null);
	}

	@Override
	public void Animate(long timenow, float elapsed, float Xmax, float Ymax) {

		if (mLastFrameTime == 0) {
			mLastFrameTime = timenow;
		} else if (timenow - mLastFrameTime < 70) {
			return;
		}
		mLastFrameTime = timenow;
		
		if (mSwitchPosition == 0) {
			mCurrentBitmapIndex--;
			// Position 0 walks down to index 0 and then loops over frames 2, 1, 0. Position 1
			// walks up and, once past the end, loops from frame 5, so SpriteImages needs more than
			// five frames.
			if (mCurrentBitmapIndex<0) mCurrentBitmapIndex = 2;	// torniamo al terzo
		} else {
			mCurrentBitmapIndex++;
			if (mCurrentBitmapIndex>=SpriteImages.size()) mCurrentBitmapIndex = 5; // torniamo al sesto...
		}
		
		CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);

		PrepareCollisionCanvas();
	
	}
	
	@Override
	public boolean CollidesWith(GameEntity ent) { return false; }
	@Override
	public boolean CollidesWithBackground(Bitmap bgalpha) { return false; }

}
