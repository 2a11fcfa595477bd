package com.welsaria.game.gravityfightsFREE;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

public class GameJobsTest extends GameTestBase {

	@Test
	public void playBuildsTheLevelShowsReadyThenRunsUnderGravity() {
		createSurface(startGame());
		GameStatus gs = GameStatus.globalGameStatus;
		assertEquals(GameStatus.STATE_READY, gs.mMode);
		assertEquals(1, all(GameEnt_Ship.class).size());
		assertEquals(2, all(GameEnt_Base.class).size());
		assertEquals(3 + 5, all(GameEnt_Pulse.class).size());
		assertEquals(1, all(GameEnt_Turret.class).size());
		assertEquals(3, all(GameEnt_SchemaSwitch.class).size());
		assertEquals(1, all(GameEnt_Stargate.class).size());
		GameEnt_Base home = GameGraph.globalGameGraph.FindBase();
		assertEquals(home.GetDockedShipX(ship()), (int) ship().mX);
		TextView status = (TextView) game.findViewById(R.id.text);
		waitFor("ready text", 1000, () -> "Get ready".contentEquals(status.getText()));
		assertEquals(View.VISIBLE, status.getVisibility());
		waitFor("level music", 2000, () -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());

		waitFor("running", 4000, () -> gs.mMode == GameStatus.STATE_RUNNING);
		waitFor("ready text hidden", 1000, () -> status.getVisibility() == View.INVISIBLE);
		float y = ship().mY;
		ship().SetCenterXY(300, 200);
		waitFor("falling", 2000, () -> ship().mY > 210);
		assertTrue(ship().mvY > 0);
		// the status bar's words are drawn in the top left corner of the frame
		boolean drawn = false;
		synchronized (view.mSurfaceHolder) {
		for (int x = 0; x < 100 && !drawn; x++)
			for (int yy = 0; yy < 40 && !drawn; yy++)
				drawn = Color.red(holder.frame.getPixel(x, yy)) > 200 && Color.blue(holder.frame.getPixel(x, yy)) > 200;
		}
		assertTrue(drawn);
	}

	private void touch(int action, float x) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
	}

	private boolean key(int code, boolean down) {
		KeyEvent e = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
		return down ? view.onKeyDown(code, e) : view.onKeyUp(code, e);
	}

	private boolean soundPlayed(int resid) {
		SoundPool pool = ReflectionHelpers.getField(GameSounds.globalGameSounds, "mPool");
		return shadowOf(pool).wasResourcePlayed(resid);
	}

	/** Puts the ship still at x, y facing heading, out of the loop's way. */
	private void placeShip(float x, float y, float heading) {
		synchronized (view.mSurfaceHolder) {
			ship().mHeading = heading;
			ship().mvX = 0;
			ship().mvY = 0;
			ship().SetCenterXY((int) x, (int) y);
		}
	}

	@Test
	public void controlsThrustFireTurnPauseAndTilt() {
		playing();
		int w = view.getWidth();
		touch(MotionEvent.ACTION_DOWN, 1);
		assertTrue(ship().mEngineFiring);
		assertTrue(soundPlayed(R.raw.motore));
		touch(MotionEvent.ACTION_POINTER_2_DOWN, w - 1);
		waitFor("bullet from the second finger", 1000, () -> all(GameEnt_Bullet2.class).size() == 1);
		touch(MotionEvent.ACTION_UP, 1);
		assertFalse(ship().mEngineFiring);

		long before = System.currentTimeMillis();
		touch(MotionEvent.ACTION_DOWN, w - 1);
		assertEquals(1, all(GameEnt_Bullet2.class).size());
		waitFor("bullet 200 ms later", 1000, () -> all(GameEnt_Bullet2.class).size() == 2);
		assertTrue(System.currentTimeMillis() - before >= 200);
		assertTrue(soundPlayed(R.raw.sparonew));

		GameStatus gs = GameStatus.globalGameStatus;
		assertTrue(key(KeyEvent.KEYCODE_Q, true));
		assertEquals(-1f, gs.mRotating, 0);
		key(KeyEvent.KEYCODE_Q, false);
		assertEquals(0f, gs.mRotating, 0);
		assertTrue(key(KeyEvent.KEYCODE_DPAD_RIGHT, true));
		assertEquals(1f, gs.mRotating, 0);
		key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
		assertTrue(key(KeyEvent.KEYCODE_SPACE, true));
		assertTrue(ship().mEngineFiring);
		key(KeyEvent.KEYCODE_SPACE, false);
		assertFalse(ship().mEngineFiring);
		assertTrue(key(KeyEvent.KEYCODE_P, true));
		assertEquals(GameStatus.STATE_PAUSE, gs.mMode);
		assertTrue(key(KeyEvent.KEYCODE_S, true));
		assertEquals(GameStatus.STATE_RUNNING, gs.mMode);

		// the key handlers turned the tilt off; a new surface turns it on again
		view.surfaceDestroyed(holder);
		createSurface(game);
		waitFor("running", 4000, () -> gs.mMode == GameStatus.STATE_RUNNING);
		SensorManager sm = (SensorManager) context().getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor ori = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		for (int i = 0; i < 11; i++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(ori).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setValues(new float[] { 0, 0, 0 }).build());
		assertEquals(0f, gs.mLastWantedXDir, 0);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ori).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setValues(new float[] { 0, 40, 0 }).build());
		assertEquals(-1f, gs.mLastWantedXDir, 0);
		assertEquals(270f, gs.mLastWantedHeading, 0.01);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ori).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setValues(new float[] { 0, 0, -85 }).build());
		TextView status = (TextView) game.findViewById(R.id.text);
		waitFor("edge warning", 1000, () -> "Invalid orientation. Keep device flat.".contentEquals(status.getText()));
	}
}
