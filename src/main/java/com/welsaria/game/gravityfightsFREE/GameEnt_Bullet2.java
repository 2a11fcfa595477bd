package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class GameEnt_Bullet2 extends GameEntity {
	/**
	 * Bullet moving in a straight line; it does not accelerate or rotate.
	 */

	/**
	 * Creates a new bullet moving along the given heading
	 * 
	 * @param heading
	 *            Direction of movement, in degrees
	 */
	public GameEnt_Bullet2(Context context, float heading) {
		super(context, true);

		// set invariant parameters
		double moveRot = (2 * Math.PI * heading) / 360;
		// Faster than GameEnt_Bullet: speed 90 instead of 70, same heading convention (0 up,
		// clockwise).
		mvX = (float) Math.sin(moveRot) * GameStatus.PHYS_BULLET2_SPEED;
		mvY = (float) -Math.cos(moveRot) * GameStatus.PHYS_BULLET2_SPEED;
		mHeading = heading;

		// prepare the sprite
		Resources res = context.getResources();
		// The drawable is looked up from resources on every construction.
		BitmapDrawable b = (BitmapDrawable) res.getDrawable(R.drawable.proiettile);

		// prepare the entity : set helper objects
		int CurrHeight = b.getMinimumHeight();
		int CurrWidth = b.getMinimumWidth();
		CurrentBitmap = b.getBitmap();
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

		// The initial position is overwritten by SetCenterXY from whoever creates the bullet.
		SetCenterXY(50, 50);
	}

	/**
	 * Prepare the Collision Canvas used to detect collisions from the
	 * CurrentBitmap object
	 */
	private void PrepareCollisionCanvas() {
		// rotate orientation if needed
		CurrentDrawMatrix.reset();
		// Heading is truncated to whole degrees and the rotation is about the sprite centre.
		CurrentDrawMatrix.preRotate((int) mHeading,
				CurrentBitmap.getWidth() / 2,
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
		// Lifetime of 4000 ms, twice that of GameEnt_Bullet.
		if (timenow - mCreationTime > 4000.0f)
			mDeleteMe = true;
	}

	public boolean CollidesWith(GameEntity by) {
		// A bullet can collide with everybody other than the very same class
		if (by.getClass() == getClass())
			return false;

		// very fast bounding box collision detection
		Rect intersection = by.bbox;
		if (!Rect.intersects(bbox, intersection))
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

		// A hit needs alpha above 128, so faint edges are ignored.
		if (Color.alpha(by.CollisionBitmap.getPixel(x, y)) > 128) {
			return true;
		} else
			return false;
	}

	/**
	 * Test collision Check test to the current background it the Bullet's
	 * bitmap collides with the alpha plane of the planet. If so, delete self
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
