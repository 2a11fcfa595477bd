package com.welsaria.game.gravityfightsFREE;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part for the tests: media info for the sounds, an orientation sensor, a surface
 * whose canvas draws into a bitmap, and globals reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	/** Players that MediaPlayer.create made, newest last. */
	protected final List<MediaPlayer> players = new ArrayList<>();

	/** A surface holder whose canvas draws into a bitmap, as a device's surface would. */
	static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		final Bitmap frame;
		BitmapHolder(int w, int h) { frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); }
		@Override public Canvas lockCanvas(Rect dirty) { return new Canvas(frame); }
		@Override public Canvas lockCanvas() { return lockCanvas(null); }
	}

	@Before
	public void hostSetUp() {
		resetGlobals();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
	}

	@After
	public void hostTearDown() {
		GameGraph gg = GameGraph.globalGameGraph;
		if (gg != null && view != null) {
			view.surfaceDestroyed(view.mSurfaceHolder);
		}
		if (GameSounds.globalGameSounds != null)
			GameSounds.globalGameSounds.Term(true);
		resetGlobals();
	}

	private static void resetGlobals() {
		GameStatus.globalGameStatus = null;
		GameGraph.globalGameGraph = null;
		GameSounds.globalGameSounds = null;
		HighscoreScreen.mglbHighScoreScreen = null;
		SummaryScreen.mglbSummaryScreen = null;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what the threads posted to the main thread until the condition holds. */
	static void waitFor(String what, long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the given one started, created, shown and focused. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + expected.getSimpleName() + " to start, got " + next,
				next != null && next.getComponent().getClassName().equals(expected.getName()));
		return open(expected, next);
	}

	/** The controller of the activity opened last. */
	static ActivityController<? extends Activity> opened;

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened = c;
		c.get().onWindowFocusChanged(true);
		return c.get();
	}

	protected MainAct game;
	protected GameView view;
	protected BitmapHolder holder;

	/** Launches the menu and goes Start, then a tap on the instructions, as a player does. */
	protected MainAct startGame() {
		MainScreen menu = open(MainScreen.class, null);
		menu.findViewById(R.id.ImgBut_Start).performClick();
		InstructionsScreen instr = follow(menu, InstructionsScreen.class);
		instr.findViewById(R.id.ll_instructions).performClick();
		return follow(instr, MainAct.class);
	}

	/** The surface comes up on the game's view: the level is built and the loop starts. */
	protected void createSurface(MainAct act) {
		game = act;
		view = (GameView) act.findViewById(R.id.gameview);
		holder = new BitmapHolder(800, 480);
		view.mSurfaceHolder = holder;
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, 0, 800, 480);
	}

	/** Starts a game and waits until it runs, past the 2 s of ready. */
	protected void playing() {
		createSurface(startGame());
		waitFor("running", 4000, () -> GameStatus.globalGameStatus.mMode == GameStatus.STATE_RUNNING);
	}

	protected static GameEnt_Ship ship() {
		return (GameEnt_Ship) GameGraph.globalGameGraph.GameEnts.get(0);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends GameEntity> List<T> all(Class<T> type) {
		List<T> r = new ArrayList<>();
		synchronized (GameGraph.globalGameGraph.GameEnts) {
			for (GameEntity e : GameGraph.globalGameGraph.GameEnts)
				if (e.getClass() == type) r.add((T) e);
		}
		return r;
	}

	private int taken, late;

	/**
	 * Opens the summary that from started (or a new one) for a level that took just over seconds,
	 * noting how many seconds more the summary may have seen.
	 */
	protected SummaryScreen summary(Activity from, int seconds) {
		taken = seconds;
		long start = System.currentTimeMillis() - seconds * 1000L - 1;
		GameStatus.globalGameStatus.mLastLevelTime = start;
		SummaryScreen s = from == null ? open(SummaryScreen.class, null) : follow(from, SummaryScreen.class);
		late = (int) ((System.currentTimeMillis() - start) / 1000) - seconds;
		return s;
	}

	/** The score is the one before plus a point for each second under 300 that the summary saw. */
	protected void assertBonus(int before) {
		int bonus = GameStatus.globalGameStatus.mScore - before;
		assertTrue("bonus " + bonus + " for " + taken + " s", bonus <= 300 - taken && bonus >= 300 - taken - late);
	}
}
