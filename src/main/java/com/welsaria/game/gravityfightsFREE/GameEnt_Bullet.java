package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

public class GameEnt_Bullet extends GameEntity {
	/**
	 * Bullet moving in a straight line; it does not accelerate or rotate.
	 */

	/**
	 * Creates a new bullet moving along the given heading
	 * 
	 * @param heading
	 *            Direction of movement, in degrees
	 */
	public GameEnt_Bullet(Context context, float heading) {
		super(context, true);

		// set invariant parameters
		double moveRot = 2 * Math.PI * heading / 360;
		mvX = (float) Math.sin(moveRot) * GameStatus.PHYS_BULLET1_SPEED;
		mvY = (float) -Math.cos(moveRot) * GameStatus.PHYS_BULLET1_SPEED;
		mHeading = heading;
		
		// prepare the sprite
		CurrentBitmap = GameGraph.globalGameGraph.mBulletBmp.getBitmap();
		
		// prepare the entity : basic parameters should fit the bitmap
		int CurrHeight = CurrentBitmap.getHeight();
		int CurrWidth = CurrentBitmap.getWidth();
		CurrentDrawMatrix = new Matrix();
		bbox = new Rect();
		bbox.left = 0;
		bbox.right = CurrWidth;
		bbox.top = 0;
		bbox.bottom = CurrHeight;

		// finish up setting collision bitmap
		CollisionBitmap = Bitmap.createBitmap(CurrentBitmap.getWidth(),
				CurrentBitmap.getHeight(), Bitmap.Config.ARGB_4444);
		CollisionCanvas = new Canvas(CollisionBitmap);
		// Must run after CollisionCanvas and mHeading are set.
		PrepareCollisionCanvas();

		// The creators shown here move the bullet with SetCenterXY after construction.
		SetCenterXY(50, 50);
	}

	/**
	 * Prepare the Collision Canvas used to detect collisions from the
	 * CurrentBitmap object
	 */
	private void PrepareCollisionCanvas() {
		// rotate orientation if needed
		CurrentDrawMatrix.reset();
		// Heading is truncated to whole degrees for the rotation.
		CurrentDrawMatrix.preRotate((int) mHeading, CurrentBitmap.getWidth() / 2,
				CurrentBitmap.getHeight() / 2);

		// clean the canvas all over
		CollisionBitmap.eraseColor(Color.TRANSPARENT);
		CollisionCanvas.drawBitmap(CurrentBitmap, CurrentDrawMatrix, null);
	}

	public void Animate(long timenow, float timefactor, float maxX, float maxY) {
		// calculate next position
		DisplaceXY(mvX * timefactor, mvY * timefactor);

		// test if the bullet needs to be deleted
		if (bbox.left <= 0)
			mDeleteMe = true;
		if (bbox.top <= 0)
			mDeleteMe = true;
		if (bbox.right >= maxX)
			mDeleteMe = true;
		if (bbox.bottom >= maxY)
			mDeleteMe = true;
		if (timenow - mCreationTime > GameStatus.PHYS_BULLETS_TTL)
			mDeleteMe = true;
	}

	public boolean CollidesWith(GameEntity by) {
		// Only another GameEnt_Bullet is skipped; other bullet classes can still be hit.
		if (by.getClass() == getClass()) // Excluding same class
			return false;
		Rect intersection = by.bbox;
		if (!Rect.intersects(bbox, intersection)) // No bounding box
													// intersection, no
													// further work needed
			return false;

		// we are interested only in Alpha plane since this is a collision map
		int x = (int) mX - by.bbox.left;
		int y = (int) mY - by.bbox.top;

		// find the effective intersection
		if (x < 0)
			return false;
		if (y < 0)
			return false;
		// Bounds come from by.bbox, so by.CollisionBitmap is indexed as if it matched that box.
		if (x >= by.bbox.width())
			return false;
		if (y >= by.bbox.height())
			return false;

		if (by.CollisionBitmap == null)
			return false;
		// Only pixels more than half opaque (alpha above 128 of 255) count as a hit.
		if (Color.alpha(by.CollisionBitmap.getPixel(x, y)) > 128)
			return true;
		else
			return false;
	}

	/**
	 * Test collision Check test to the current background it the Bullet's bitmap
	 * collides with the alpha plane of the planet. If so, delete self
	 * 
	 * @param bgalpha
	 *            Bitmap containing the custom alpha plane of the current level.
	 * @return Boolean True=Bitmap has collided with the background, false
	 *         otherwise
	 * 
	 */
	public boolean CollidesWithBackground(Bitmap bgalpha) {
		// trap cases when we digress outside the array boundaries
		// we want to remove the missile
		try {
			int x = (int) mX;
			int y = (int) mY;
			// Any non-zero alpha in the level mask counts as solid.
			if (Color.alpha(bgalpha.getPixel(x, y)) != 0) {
				mDeleteMe = true;
				return true;
			} else
				return false;
		} catch (Exception e) {
			// getPixel throws outside the bitmap, so leaving the level area deletes the bullet.
			mDeleteMe = true;
			return true;
		}
	}
}
