/*
 * Drives the whole game through its screens as a player would: menu, instructions, the game
 * activity with its surface brought up by hand, then summary, high scores and back to the menu.
 * Each test waits on real time while the game's own loop runs, reading the shared GameStatus and
 * GameGraph globals and moving entities under the surface holder's lock. Touches at the left and
 * right edges of the view and key events stand in for controls. Tilt arrives as orientation sensor
 * events, and sounds are checked through the sound pool's shadow.
 */
package com.welsaria.game.gravityfightsFREE;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import android.widget.EditText;
import org.robolectric.util.ReflectionHelpers;

public class GameJobsTest extends GameTestBase {

	@Test
	public void playBuildsTheLevelShowsReadyThenRunsUnderGravity() {
		// startGame walks menu, instructions and game activity; createSurface then builds level 1
		// and starts the loop, so the counts below are level 1's entities.
		createSurface(startGame());
		GameStatus gs = GameStatus.globalGameStatus;
		assertEquals(GameStatus.STATE_READY, gs.mMode);
		assertEquals(1, all(GameEnt_Ship.class).size());
		assertEquals(2, all(GameEnt_Base.class).size());
		// Level 1 holds 3 + 5 pulses; level 2 holds 4 + 6, as the later tests check after a level
		// change.
		assertEquals(3 + 5, all(GameEnt_Pulse.class).size());
		assertEquals(1, all(GameEnt_Turret.class).size());
		assertEquals(3, all(GameEnt_SchemaSwitch.class).size());
		assertEquals(1, all(GameEnt_Stargate.class).size());
		GameEnt_Base home = GameGraph.globalGameGraph.FindBase();
		// The ship starts docked on the home base, at the x the base gives a docked ship.
		assertEquals(home.GetDockedShipX(ship()), (int) ship().mX);
		TextView status = (TextView) game.findViewById(R.id.text);
		waitFor("ready text", 1000, () -> "Get ready".contentEquals(status.getText()));
		assertEquals(View.VISIBLE, status.getVisibility());
		// The newest MediaPlayer from the base's create listener is taken as the level music.
		waitFor("level music", 2000, () -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());

		waitFor("running", 4000, () -> gs.mMode == GameStatus.STATE_RUNNING);
		waitFor("ready text hidden", 1000, () -> status.getVisibility() == View.INVISIBLE);
		float y = ship().mY;
		// Moved into open air, the ship must pick up a downward speed from gravity within 2 s.
		ship().SetCenterXY(300, 200);
		waitFor("falling", 2000, () -> ship().mY > 210);
		assertTrue(ship().mvY > 0);
		// the status bar's words are drawn in the top left corner of the frame
		boolean drawn = false;
		// The same lock placeShip holds while it moves the ship is held here while the frame
		// bitmap is scanned.
		synchronized (view.mSurfaceHolder) {
		// The top left 100 by 40 pixels are searched for one with both red and blue above 200.
		for (int x = 0; x < 100 && !drawn; x++)
			for (int yy = 0; yy < 40 && !drawn; yy++)
				drawn = Color.red(holder.frame.getPixel(x, yy)) > 200 && Color.blue(holder.frame.getPixel(x, yy)) > 200;
		}
		assertTrue(drawn);
	}

	/**
	 * A touch near x = 1 lands on the left edge and one at width - 1 on the right edge; the y of
	 * 10 is the same for all.
	 */
	private void touch(int action, float x) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
	}

	/**
	 * Returns whether the view reported the key as handled.
	 */
	private boolean key(int code, boolean down) {
		KeyEvent e = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
		return down ? view.onKeyDown(code, e) : view.onKeyUp(code, e);
	}

	/**
	 * The game's SoundPool is read from its private mPool field so the shadow can say whether a
	 * raw resource was played.
	 */
	private boolean soundPlayed(int resid) {
		SoundPool pool = ReflectionHelpers.getField(GameSounds.globalGameSounds, "mPool");
		return shadowOf(pool).wasResourcePlayed(resid);
	}

	/**
	 * Puts the ship still at x, y facing heading. A collision pass that began on the base before
	 * the move may still pull the ship back towards it, so it is placed again until it stays.
	 */
	private void placeShip(float x, float y, float heading) {
		// Up to ten tries, 50 ms apart, so the ship has about half a second to settle within 2
		// pixels of the target.
		for (int i = 0; i < 10; i++) {
			synchronized (view.mSurfaceHolder) {
				ship().mHeading = heading;
				ship().mvX = 0;
				ship().mvY = 0;
				ship().SetCenterXY((int) x, (int) y);
			}
			try { Thread.sleep(50); } catch (InterruptedException e) { }
			if (Math.abs(ship().mX - x) < 2 && Math.abs(ship().mY - y) < 2) return;
		}
		fail("the ship does not stay at " + x + "," + y);
	}

	/** Still pulses keep the ship's way and its shots' clear. */
	private void freezePulses() {
		for (GameEnt_Pulse p : all(GameEnt_Pulse.class)) { p.mvX = 0; p.mvY = 0; }
	}

	@Test
	public void controlsThrustFireTurnPauseAndTilt() {
		playing();
		freezePulses();
		// Heading 0 with the pulses still, at 400, 300, so the first shots have open air.
		placeShip(400, 300, 0);
		int w = view.getWidth();
		// A left edge touch fires the engine and plays the engine sound.
		touch(MotionEvent.ACTION_DOWN, 1);
		assertTrue(ship().mEngineFiring);
		assertTrue(soundPlayed(R.raw.motore));
		// A second finger on the right edge fires one shot while the first still thrusts.
		touch(MotionEvent.ACTION_POINTER_2_DOWN, w - 1);
		waitFor("bullet from the second finger", 1000, () -> all(GameEnt_Bullet2.class).size() == 1);
		touch(MotionEvent.ACTION_UP, 1);
		assertFalse(ship().mEngineFiring);

		// Holding the right edge fires once at once and again only after at least 200 ms, so
		// bullet counts go 1, then 2.
		long before = System.currentTimeMillis();
		touch(MotionEvent.ACTION_DOWN, w - 1);
		assertEquals(1, all(GameEnt_Bullet2.class).size());
		waitFor("bullet 200 ms later", 1000, () -> all(GameEnt_Bullet2.class).size() == 2);
		assertTrue(System.currentTimeMillis() - before >= 200);
		assertTrue(soundPlayed(R.raw.sparonew));
		assertTrue(key(KeyEvent.KEYCODE_DPAD_UP, true));
		waitFor("bullet from the up key", 1000, () -> all(GameEnt_Bullet2.class).size() == 3);

		GameStatus gs = GameStatus.globalGameStatus;
		// Q and DPAD_RIGHT set mRotating to -1 and +1 while held and back to 0 on release; SPACE
		// thrusts; P pauses and S resumes.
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
		// Eleven level readings come first; a reading's values are azimuth, pitch and roll, so
		// pitch 40 then asks for x direction -1 and heading 270.
		for (int i = 0; i < 11; i++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(ori).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setValues(new float[] { 0, 0, 0 }).build());
		assertEquals(0f, gs.mLastWantedXDir, 0);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ori).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setValues(new float[] { 0, 40, 0 }).build());
		assertEquals(-1f, gs.mLastWantedXDir, 0);
		assertEquals(270f, gs.mLastWantedHeading, 0.01);
		// A roll of -85 degrees puts the view past the tilt it accepts and shows the keep flat
		// warning.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ori).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setValues(new float[] { 0, 0, -85 }).build());
		TextView status = (TextView) game.findViewById(R.id.text);
		waitFor("edge warning", 1000, () -> "Invalid orientation. Keep device flat.".contentEquals(status.getText()));
	}

	@Test
	public void fightsShotPulseScoresAndWallsAndEnemyBulletsCostALife() {
		playing();
		freezePulses();
		GameStatus gs = GameStatus.globalGameStatus;
		GameEnt_Pulse target = all(GameEnt_Pulse.class).get(0);
		synchronized (view.mSurfaceHolder) {
			// The pulse sits 70 pixels straight above the docked ship, so a shot at the ship's
			// heading meets it.
			target.SetCenterXY((int) ship().mX, (int) ship().mY - 70);
		}
		touch(MotionEvent.ACTION_DOWN, view.getWidth() - 1);
		// A pulse is worth 1000 points, first held in mScoreToGet and then drained into mScore.
		waitFor("pulse destroyed and its points drained", 3000, () -> gs.mScore == 1000 && gs.mScoreToGet == 0);
		assertFalse(all(GameEnt_Pulse.class).contains(target));
		assertEquals(3 + 5 - 1, all(GameEnt_Pulse.class).size());
		assertTrue(soundPlayed(R.raw.esplosionepulse));

		// A copy of the status bar lets the test see it change once the lost life is redrawn.
		Bitmap bar = GameGraph.globalGameGraph.mUpperStBarBitmap.copy(Bitmap.Config.ARGB_8888, false);
		// At y 730 the ship touches the floor, which is a wall, so the life count drops from 3 to
		// 2.
		placeShip(300, 730, 0);
		waitFor("crash into the floor", 2000, () -> gs.mLives == 2);
		waitFor("lives redrawn", 1000, () -> !bar.sameAs(GameGraph.globalGameGraph.mUpperStBarBitmap.copy(Bitmap.Config.ARGB_8888, false)));
		assertFalse(ship().mVisible);
		assertEquals(1, all(GameEnt_ShipExplosion.class).size());
		assertTrue(soundPlayed(R.raw.esplosione));
		// Moving the kill time 5000 ms back skips the 5 s a destroyed ship waits before it docks
		// again.
		gs.mLastKillTime -= 5000;
		waitFor("back on the base", 2000, () -> ship().mVisible);
		GameEnt_Base home = GameGraph.globalGameGraph.FindBase();
		assertEquals(home.GetDockedShipX(ship()), ship().mX, 1);

		// away from the base, which shields a docked ship
		placeShip(300, 300, 0);
		synchronized (view.mSurfaceHolder) {
			// A GameEnt_Bullet with 0 is an enemy bullet; it is placed right on the ship.
			GameEnt_Bullet shot = new GameEnt_Bullet(context(), 0);
			shot.SetCenterXY((int) ship().mX, (int) ship().mY);
			GameGraph.globalGameGraph.GameEnts.add(shot);
		}
		waitFor("hit by an enemy bullet", 2000, () -> gs.mLives == 1);
	}

	/**
	 * The game shows its end text and mode, then the summary with its title counts the bonus of a
	 * level that took the given seconds into the score.
	 */
	private SummaryScreen endsInSummary(String text, int mode, String title, int seconds) {
		TextView status = (TextView) game.findViewById(R.id.text);
		waitFor(text, 6000, () -> text.contentEquals(status.getText()));
		assertEquals(mode, GameStatus.globalGameStatus.mMode);
		waitFor("summary", 4000, () -> game.isFinishing());
		int before = GameStatus.globalGameStatus.mScore;
		SummaryScreen summary = summary(game, seconds);
		assertEquals(title, ((TextView) summary.findViewById(R.id.TextView04)).getText().toString());
		waitFor("summary done", 5000, () -> summary.isFinishing());
		assertBonus(before);
		return summary;
	}

	@Test
	public void winningSwitchesLightTheStargateAndItLeadsToTheNextLevel() {
		playing();
		GameStatus gs = GameStatus.globalGameStatus;
		freezePulses();
		GameEnt_Stargate gate = all(GameEnt_Stargate.class).get(0);
		// each switch is shot from close by, from below or, over the floor, from its left, so
		// that gravity pulls the ship away from it
		int[][] from = { { 0, 38, 0 }, { -38, 0, 90 }, { 0, 38, 0 } };
		for (int i = 0; i < 3; i++) {
			GameEnt_SchemaSwitch sw = all(GameEnt_SchemaSwitch.class).get(i);
			assertFalse(gate.mActivated);
			placeShip(sw.mX + from[i][0], sw.mY + from[i][1], from[i][2]);
			touch(MotionEvent.ACTION_DOWN, view.getWidth() - 1);
			// A player shot moves the switch to position 1; the gate lights only after all three.
			waitFor("switch on", 2000, () -> sw.mSwitchPosition == 1);
		}
		waitFor("stargate lit", 1000, () -> gate.mActivated);
		// Flying into the lit gate wins the level.
		placeShip(gate.mX, gate.mY, 0);
		// 298 seconds leaves at most 2 bonus points under the 300 s limit.
		SummaryScreen summary = endsInSummary("Level won!", GameStatus.STATE_WIN, "Level UP!", 298);
		assertEquals(2, gs.mLevel);
		view.surfaceDestroyed(holder);
		// The summary leads to a new game activity; its surface loads level 2, with 4 + 6 pulses.
		createSurface(follow(summary, MainAct.class));
		assertEquals(4 + 6, all(GameEnt_Pulse.class).size());
	}

	@Test
	public void losingTheLastLifeEndsInSummaryAndANewHighScore() {
		playing();
		GameStatus gs = GameStatus.globalGameStatus;
		// With one life left, the crash on the floor ends the game.
		gs.mLives = 1;
		placeShip(300, 730, 0);
		waitFor("last life lost", 2000, () -> gs.mLives == 0);
		// Moving the kill time 4000 ms back skips the wait between losing the last life and the
		// loss.
		gs.mLastKillTime -= 4000;
		SummaryScreen summary = endsInSummary("You lost", GameStatus.STATE_LOSE, "Game Over", 295);

		HighscoreScreen scores = follow(summary, HighscoreScreen.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("New High Score!", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.EditTextHighScore)).setText("ann");
		dialog.findViewById(R.id.ButtonHighScoreOK).performClick();
		// The list row pads the name to ten characters, here three letters and seven spaces, then
		// the score.
		assertEquals("ann       " + gs.mScore, ((TextView) scores.findViewById(R.id.TextView01)).getText().toString());
		waitFor("menu 4 s later", 6000, () -> scores.isFinishing());
		follow(scores, MainScreen.class);
		// A fresh Highscore reads the saved table back from preferences, so the name was written,
		// not only shown.
		assertEquals("ann", new Highscore(context()).getName(0));
	}

	@Test
	public void menuStopsPausesResumesAndSetsRoll() {
		playing();
		GameStatus gs = GameStatus.globalGameStatus;
		// Menu items 1 and 2 pause and resume, 4 resets the tilt x direction to 0, and 3 leaves
		// for the menu.
		assertTrue(shadowOf(game).clickMenuItem(1));
		assertEquals(GameStatus.STATE_PAUSE, gs.mMode);
		TextView status = (TextView) game.findViewById(R.id.text);
		waitFor("pause text", 1000, () -> "Paused".contentEquals(status.getText()));
		assertTrue(shadowOf(game).clickMenuItem(2));
		assertEquals(GameStatus.STATE_RUNNING, gs.mMode);
		gs.mLastWantedXDir = 1;
		assertTrue(shadowOf(game).clickMenuItem(4));
		assertEquals(0f, gs.mLastWantedXDir, 0);
		assertTrue(shadowOf(game).clickMenuItem(3));
		assertTrue(game.isFinishing());
		follow(game, MainScreen.class);
	}

	@Test
	public void backLeavesTheGameAndLeavingPausesUntilComingBack() {
		playing();
		GameStatus gs = GameStatus.globalGameStatus;
		touch(MotionEvent.ACTION_DOWN, 1);
		MediaPlayer music = players.get(players.size() - 1);
		assertTrue(music.isPlaying());
		// Pausing the activity pauses the game, turns mSput off and stops the music; resuming goes
		// through ready back to running.
		opened.pause();
		assertEquals(GameStatus.STATE_PAUSE, gs.mMode);
		assertFalse(ReflectionHelpers.<Boolean>getField(GameSounds.globalGameSounds, "mSput"));
		waitFor("music stopped", 3000, () -> !music.isPlaying());
		opened.resume();
		assertEquals(GameStatus.STATE_READY, gs.mMode);
		waitFor("running again", 4000, () -> gs.mMode == GameStatus.STATE_RUNNING);

		// Back is handled by the game activity itself, which finishes and opens the menu.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(game.isFinishing());
		follow(game, MainScreen.class);
	}

	@Test
	public void recreationBringsBackLevelScoreAndLives() {
		playing();
		GameStatus gs = GameStatus.globalGameStatus;
		// Level, score and lives are set just before saving, so the restored values can only come
		// from the bundle.
		gs.mLevel = 2; gs.mScore = 4321; gs.mLives = 1;
		Bundle saved = new Bundle();
		opened.saveInstanceState(saved);
		view.surfaceDestroyed(holder);
		// Dropping the view keeps teardown from destroying this surface a second time before
		// createSurface sets a new one.
		view = null;
		// newGame clears the status, so restoring the saved state is what brings the numbers back.
		gs.newGame();
		MainAct again = Robolectric.buildActivity(MainAct.class).setup(saved).get();
		assertEquals(2, gs.mLevel);
		assertEquals(4321, gs.mScore);
		assertEquals(1, gs.mLives);
		assertEquals(2, all(GameEnt_Base.class).size());
		assertEquals(3, all(GameEnt_SchemaSwitch.class).size());
		assertEquals(1, all(GameEnt_Stargate.class).size());
		// Right after restoring, the entity list still holds level 1's set; the level-2 set of 4 +
		// 6 pulses appears only once the surface comes up.
		assertEquals(3 + 5, all(GameEnt_Pulse.class).size());
		createSurface(again);
		assertEquals(4 + 6, all(GameEnt_Pulse.class).size());
	}

	@Test
	public void quitStopsTheSoundsAndTheNextLaunchStartsAfresh() {
		MainScreen menu = open(MainScreen.class, null);
		GameStatus status = GameStatus.globalGameStatus;
		GameSounds sounds = GameSounds.globalGameSounds;
		// Quit finishes the menu, stops the sounds object and clears both globals; the next launch
		// makes a new status and a live sounds object.
		menu.findViewById(R.id.ImgBut_Quit).performClick();
		assertTrue(menu.isFinishing());
		assertFalse(sounds.isAlive());
		assertNull(GameSounds.globalGameSounds);
		assertNull(GameStatus.globalGameStatus);
		open(MainScreen.class, null);
		assertNotSame(status, GameStatus.globalGameStatus);
		assertTrue(GameSounds.globalGameSounds.isAlive());
	}
}
