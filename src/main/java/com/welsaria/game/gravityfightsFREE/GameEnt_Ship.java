/*
 * Drives the player ship. Animate ramps the engine frames, eases the heading toward the
 * gyroscope's wanted heading, and fires once mFireReq has passed. Boom chooses between ignoring a
 * stargate, landing on or bouncing off a base, and exploding. An explosion hides the ship instead
 * of deleting it. While the gyro paint is visible, Draw adds a gyroscope circle and a direction
 * cursor over the sprite.
 */
package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

public class GameEnt_Ship extends GameEntity {

	private int mCurrentBitmapIndex = 0;
	
	public GameEnt_Ship(Context ctx) {
		super(ctx, false);

		SpriteImages = GameGraph.globalGameGraph.mShipBmp;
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

		CollisionBitmap = Bitmap.createBitmap(CurrentBitmap.getWidth(), CurrentBitmap.getHeight(), Bitmap.Config.ARGB_4444);
		CollisionCanvas = new Canvas(CollisionBitmap);
		PrepareCollisionCanvas();
		
		mVisible = true;
		
	}

	private void PrepareCollisionCanvas() {
		CurrentDrawMatrix.reset();
		// The rotation pivot is the fixed point 25, 25, not the bitmap's computed center.
		CurrentDrawMatrix.preRotate( ((int)mHeading) , 25, 25);
		CollisionBitmap.eraseColor(Color.TRANSPARENT);		
		CollisionCanvas.drawBitmap(CurrentBitmap, CurrentDrawMatrix, null);
	}

	@Override
	public void Draw(Canvas c) {
		if (mVisible) {
			super.Draw(c);

			// indicatore del giroscopio, se visibile
			final GameGraph gg = GameGraph.globalGameGraph;
			final GameStatus gs = GameStatus.globalGameStatus;
			
			if (gg.mGyroPaint.getAlpha()>10) {
				
				// draw circle
				CurrentDrawMatrix.setTranslate((int) mX-50, (int) mY-50);
				c.drawBitmap(gg.mGyroBmp, CurrentDrawMatrix, gg.mGyroPaint);

				// draw cursor
  				// direzione
  				
				CurrentDrawMatrix.setScale((float) Math.sqrt( gs.mLastWantedXDir*gs.mLastWantedXDir + gs.mLastWantedYDir*gs.mLastWantedYDir ), 1);
  				// The scale stretches the cursor by the length of the wanted direction vector, so
  				// components 0.6 and 0.8 leave it at length 1. The pivot 0, 5 and the translate to
  				// mY-5 place that pivot on the ship's center.
  				CurrentDrawMatrix.postRotate(gs.mLastWantedHeading-90, 0, 5);
  				CurrentDrawMatrix.postTranslate(mX, mY-5);

  				c.drawBitmap(gg.mGyroCursorBmp, CurrentDrawMatrix, gg.mGyroPaint);
  				
			} else {
				super.Draw(c);
			}
		}
	}

	@Override
	public void DoFire() {

		final GameGraph gg = GameGraph.globalGameGraph;

		GameSounds.globalGameSounds.Fire(0);
		GameEntity b = new GameEnt_Bullet2(gg.mContext, mHeading);

		double astd = 2.0 * Math.PI * mHeading / 360;
		// Spawns the bullet on the bounding box edge along the heading, where 0 points up. At
		// heading 90 with a 50 pixel box, it starts 25 pixels right of center.
		float x = (float) (mX + Math.sin(astd) * bbox.width()/2.0);
		float y = (float) (mY - Math.cos(astd) * bbox.height()/2.0);
		b.SetCenterXY((int) x, (int) y);

		gg.GameEnts.add(b);
		
		// Clearing the request gives one shot per request, because Animate fires only while
		// mFireReq is positive.
		mFireReq = -1L;
		
	}

	private void Explode() {
		final GameGraph gg = GameGraph.globalGameGraph;

		GameSounds.globalGameSounds.Boom(0);
		// effetto boom...
		GameEntity b = new GameEnt_ShipExplosion(gg.mContext);
		b.SetCenterXY((int) mX, (int) mY);
		b.mHeading = mHeading;
		gg.GameEnts.add(b);

		// fai dei coloratissimi e fottutissimi pezzi
		for (int i=0; i<360; i+=40) {
			b = new GameEnt_Bullet2(gg.mContext, i);
			b.SetCenterXY((int) mX, (int) mY);
			gg.GameEnts.add(b);
		}

		// Hiding keeps the ship in GameEnts, and Boom returns early while it is invisible, so it
		// cannot explode twice.
		mVisible = false;
		
	}
	
	@Override
	public void Boom(GameEntity ent) {
		
		if (mDeleteMe) return;
		if (!mVisible) return;

		// lo stargate non fa esplodere l'astronave
		if (ent!=null && ent.getClass() == GameEnt_Stargate.class) return;
		
		if (ent!=null && ent.getClass() == GameEnt_Base.class) {

			final GameEnt_Base b = (GameEnt_Base) ent;
			
			// in salita o con il motore acceso non succede nulla
			if (mvY<0 || mEngineFiring) return;
			
			// il collassamento richiede una certa velocita'....
			if (Math.min(mHeading, 360-mHeading) > 10 && mvY>25) {
				// Tilt is the angular distance from upright. Heading 350 gives 10, which is not
				// over 10; heading 15 with a downward speed over 25 explodes.
				Explode();
			} else {
				
				if (mvY>25) {
					// non possiamo accentrarci... siamo atterrati veloci...
					// rimbalziamo indietro..
					mvY = -mvY;
				} else {
					// prendiamoci a favore del giocatore... accentriamoci...
					
					mHeading = 0; mvY = mvX = 0;
					
					if (mX!=b.mX) mX = (mX + b.mX)/2F; 
					
					// This resting height puts the ship's bottom one pixel below the base's top.
					// Halving the gap on each collision slides the ship there over several frames.
					int desty = b.bbox.top - bbox.height()/2+1;
					
					if (mY!=desty) mY = (mY + desty)/2F;
					
				}
				
			}

		} else {
			// Reached for any other entity and also for a null ent.
			Explode();

		}
		
	}

	@Override
	public void Animate(long timenow, float elapsed, float Xmax, float Ymax) {
		super.Animate(timenow, elapsed, Xmax, Ymax);

		boolean refresh = false;

		// spostiamo il frame principale
		if (mEngineFiring) {
			if (mCurrentBitmapIndex<2) {
				mCurrentBitmapIndex++;
				refresh = true;
			}
		}
		else {
			if (mCurrentBitmapIndex>0) {
				mCurrentBitmapIndex--;
				refresh = true;
			}
		}

		// teniamo in considerazione l'heading provveduto dal giroscopio solo se le velocita' direzionali vengono rilevate abbastanza intense
		// in tal caso, ruotiamo l'astronave verso l'heading suggerito dal giroscopio.
		final GameStatus gs = GameStatus.globalGameStatus;
		if ( Math.abs(gs.mLastWantedXDir)>0.5 || Math.abs(gs.mLastWantedYDir)>0.5 ) {
			// Turns by a seventh of the shortest angular gap. From 350 toward a wanted 10, the raw
			// gap is -340, so the second branch adds (10+360-350)/7, giving about 352.86.
			if (Math.abs(gs.mLastWantedHeading - mHeading) < 180) {
				mHeading = mHeading + (gs.mLastWantedHeading - mHeading)/7F;
			} else if (gs.mLastWantedHeading < mHeading) {
				mHeading = mHeading + (gs.mLastWantedHeading + 360 - mHeading)/7F;
			} else {
				mHeading = mHeading + (gs.mLastWantedHeading - mHeading - 360)/7F;
			}

			if (mHeading>360) mHeading-=360F;
			if (mHeading<0) mHeading+=360F;
			
		}
		
		// The collision bitmap is redrawn only after a turn of more than 2 degrees or a frame
		// change.
		if ( Math.abs(mHeading-mPrecHeading) > 2f ) {
			refresh = true;
			mPrecHeading = mHeading;
		}

		CurrentBitmap = SpriteImages.get(mCurrentBitmapIndex);

		if (refresh) {
			PrepareCollisionCanvas();
		}

		// deve fare fuoco?
		if (mFireReq>0 && timenow > mFireReq) {
			DoFire();
		}

	}
	
}
