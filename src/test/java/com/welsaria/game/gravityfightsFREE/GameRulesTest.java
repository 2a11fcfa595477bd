/*
 * Checks the game's rules one call at a time, without the game loop: movement, score draining,
 * respawn and loss timing, collisions, switches and stargate, and the summary bonus. Each test
 * builds fresh globals and loads level 1 into an 800 by 480 surface as the game view does, then
 * adds its own entities and calls Animate, ShipCollides, HandleCollisions or Boom directly.
 * Because time is passed in as a fixed now, elapsed times such as the respawn delay are set
 * exactly by moving mLastKillTime.
 */
package com.welsaria.game.gravityfightsFREE;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

/** The rules the game jobs rest on, on a level loaded as the game view loads it. */
public class GameRulesTest extends GameTestBase {

	private GameStatus gs;
	private GameGraph gg;
	private GameEnt_Ship ship;
	/**
	 * One fixed now for the whole test, so every elapsed time it sets is exact.
	 */
	private final long now = System.currentTimeMillis();

	@Before
	public void level() {
		Context ctx = context();
		gs = GameStatus.globalGameStatus = new GameStatus();
		GameSounds.globalGameSounds = new GameSounds(ctx);
		gg = GameGraph.globalGameGraph = new GameGraph(ctx);
		gg.loadResources(1, ctx);
		gg.setSurfaceSize(800, 480);
		ship = new GameEnt_Ship(ctx);
		ship.SetCenterXY(300, 300);
		gg.GameEnts.add(ship);
		gs.mMode = GameStatus.STATE_RUNNING;
	}

	private <T extends GameEntity> T add(T e, int x, int y) {
		e.SetCenterXY(x, y);
		gg.GameEnts.add(e);
		return e;
	}

	@Test
	public void animateAppliesGravityThrustTurnAndSpeedLimits() {
		// Half a second of gravity gives a downward speed of 5, so gravity adds 10 per second.
		gs.Animate(now, 0.5);
		assertEquals(5f, ship.mvY, 0.001);

		ship.mvY = 0;
		ship.mHeading = 90;
		ship.mEngineFiring = true;
		// Thrust at heading 90 pushes along +x: 0.5 s gives 40, so 80 per second, and one more
		// second would give 120 but stops at 50.
		gs.Animate(now, 0.5);
		assertEquals(40f, ship.mvX, 0.001);
		assertEquals(5f, ship.mvY, 0.01);
		gs.Animate(now, 1);
		assertEquals(50f, ship.mvX, 0.001);

		ship.mEngineFiring = false;
		ship.mvX = 80;
		ship.mvY = 49;
		// Without the engine, x speed 80 is kept while y speed 49 + 10 is held at 50.
		gs.Animate(now, 1);
		assertEquals("only the engine clamps x", 80f, ship.mvX, 0.001);
		assertEquals(50f, ship.mvY, 0.001);

		gs.mRotating = -1;
		ship.mHeading = 10;
		// Turning at -1 for 0.25 s takes heading 10 down by 40 degrees, wrapping to 330, so the
		// turn rate is 160 degrees per second.
		gs.Animate(now, 0.25);
		assertEquals(330f, ship.mHeading, 0.001);

		gs.mMode = GameStatus.STATE_PAUSE;
		// While paused, Animate leaves the ship with no speed at all.
		gs.Animate(now, 0.5);
		assertEquals(0f, ship.mvX, 0);
		assertEquals(0f, ship.mvY, 0);
	}

	@Test
	public void animateDrainsPendingScoreAtLeast37AndExactly() {
		gs.mScoreToGet = 1000;
		// The numbers fit a drain of the pending points times the seconds, floored, but at least
		// 37: 1000 × 0.016 is 16, so 37; 963 × 0.5 is 481.5, so 481; 20 pending are taken exactly.
		gs.Animate(now, 0.016);
		assertEquals(37, gs.mScore);
		assertEquals(963, gs.mScoreToGet);
		gs.Animate(now, 0.5);
		assertEquals(37 + 481, gs.mScore);
		gs.mScoreToGet = 20;
		gs.Animate(now, 0.016);
		assertEquals(37 + 481 + 20, gs.mScore);
		assertEquals(0, gs.mScoreToGet);
	}

	@Test
	public void aDestroyedShipDocksAgainAfter5sAndTheLastLifeLoses4sAfter() {
		GameEnt_Base base = add(new GameEnt_Base(context()), 500, 600);
		ship.mVisible = false;
		gs.mLastKillTime = now - 3000;
		// At 3 s after its loss the hidden ship moves toward the base at 500, 600; past 5 s it
		// shows again, docked.
		gs.Animate(now, 0.1);
		assertFalse(ship.mVisible);
		assertTrue("drifting home", ship.mX > 300 && ship.mY > 300);
		gs.mLastKillTime = now - 5001;
		gs.Animate(now, 0.1);
		assertTrue(ship.mVisible);
		assertEquals(base.GetDockedShipX(ship), ship.mX, 0);
		assertEquals(base.GetDockedShipY(ship), ship.mY, 0);

		// With no lives, the loss comes only once 4 s have passed: 3999 ms is not enough, 4001 ms
		// is.
		gs.mLives = 0;
		gs.mLastKillTime = now - 3999;
		gs.Animate(now, 0.1);
		assertFalse(gs.mJustLost);
		gs.mLastKillTime = now - 4001;
		gs.Animate(now, 0.1);
		assertTrue(gs.mJustLost);
	}

	@Test
	public void shipMeetsWallsBasesAndBullets() {
		assertFalse(gg.ShipCollides());
		// At y 700 the ship meets the floor; the crash adds one ship explosion and nine
		// GameEnt_Bullet2 entities.
		ship.SetCenterXY(300, 700);
		assertTrue("the floor is a wall", gg.ShipCollides());
		assertFalse(ship.mVisible);
		assertEquals(1, all(GameEnt_ShipExplosion.class).size());
		assertEquals(9, all(GameEnt_Bullet2.class).size());

		GameEnt_Base base = add(new GameEnt_Base(context()), 500, 600);
		ship.mVisible = true;
		// The ship is put at the base's docking height to test landings.
		ship.SetCenterXY(500, base.GetDockedShipY(ship));
		ship.mvY = 10;
		// Falling at 10 docks with speed 0; at 30 it bounces back at -30; a rising ship passes the
		// base.
		assertFalse("a base never destroys", gg.ShipCollides());
		assertEquals("slow landing docks", 0f, ship.mvY, 0);
		ship.mvY = 30;
		gg.ShipCollides();
		assertEquals("fast landing bounces", -30f, ship.mvY, 0);
		gg.ShipCollides();
		assertTrue("rising ignores the base", ship.mVisible);
		ship.mvY = 30;
		// Heading 355 is 5 degrees left of upright and still bounces, while 20 degrees at speed 30
		// destroys the ship.
		ship.mHeading = 355;
		gg.ShipCollides();
		assertEquals("a few degrees to the left bounces too", -30f, ship.mvY, 0);
		ship.mvY = 30;
		ship.mHeading = 20;
		gg.ShipCollides();
		assertFalse("fast and tilted explodes", ship.mVisible);

		gg.GameEnts.remove(base);
		ship.mVisible = true;
		ship.SetCenterXY(300, 300);
		add(new GameEnt_Bullet(context(), 0), 300, 300);
		assertTrue("an enemy bullet destroys", gg.ShipCollides());
	}

	@Test
	public void shipBulletsDestroyPulsesAndTurretsButEnemyBulletsDoNot() {
		GameEnt_Pulse pulse = add(new GameEnt_Pulse(context()), 100, 100);
		GameEnt_Turret turret = add(new GameEnt_Turret(context()), 200, 100);
		// The turret gets one Animate call before the shots are added.
		turret.Animate(now, 0, 1000, 750);
		add(new GameEnt_Bullet(context(), 0), 100, 100);
		add(new GameEnt_Bullet(context(), 0), 200, 100);
		// Enemy bullets on a pulse and a turret leave both in place; player bullets then remove
		// both for 1000 points each.
		gg.HandleCollisions();
		assertFalse(pulse.mDeleteMe || turret.mDeleteMe);

		add(new GameEnt_Bullet2(context(), 0), 100, 100);
		add(new GameEnt_Bullet2(context(), 0), 200, 100);
		gg.HandleCollisions();
		assertTrue(pulse.mDeleteMe && turret.mDeleteMe);
		assertEquals(2000, gs.mScoreToGet);
		assertEquals(1, all(GameEnt_PulseExplosion.class).size());
		assertEquals(1, all(GameEnt_Explosion.class).size());
		// The turret's burst adds six enemy bullets to the two already placed.
		assertEquals("the turret bursts into six bullets", 2 + 6, all(GameEnt_Bullet.class).size());
	}

	@Test
	public void switchesToggleAndLightTheStargateWhichWinsTheLevel() {
		GameEnt_SchemaSwitch a = add(new GameEnt_SchemaSwitch(context()), 100, 100);
		GameEnt_SchemaSwitch b = add(new GameEnt_SchemaSwitch(context()), 200, 100);
		GameEnt_Stargate gate = add(new GameEnt_Stargate(context()), 400, 400);
		// Switches and gates are counted before any switch is hit.
		gg.CountSwitchesTeleports();
		GameEntity shot = new GameEnt_Bullet2(context(), 0);

		// Only a player bullet turns a switch; a second hit turns it back and darkens the gate.
		a.Boom(new GameEnt_Bullet(context(), 0));
		assertEquals("enemy bullets do not switch", 0, a.mSwitchPosition);
		a.Boom(shot);
		assertFalse(gate.mActivated);
		b.Boom(shot);
		assertTrue(gate.mActivated);
		b.Boom(shot);
		assertEquals(0, b.mSwitchPosition);
		assertFalse(gate.mActivated);

		ship.SetCenterXY(400, 400);
		assertFalse(gg.ShipCollides());
		assertTrue("an unlit gate does nothing", ship.mVisible);
		b.Boom(shot);
		// A lit gate takes the ship in: the ship hides and a win is pending until the
		// ship-into-gate animation ends.
		gg.ShipCollides();
		assertFalse(ship.mVisible);
		assertTrue(gs.mJustGoingToWin);
		GameEnt_ShipIntoStargate into = all(GameEnt_ShipIntoStargate.class).get(0);
		// Up to 1000 frames of 0.1 s; the animation ends at the gate's x, 400.
		for (int i = 0; i < 1000 && !gs.mJustWon; i++)
			gg.Animate(now + 100 * i, 0.1f);
		assertTrue(gs.mJustWon);
		assertTrue(into.mDeleteMe);
		assertEquals(400f, into.mX, 1);
	}

	@Test
	public void withNoSwitchesNorStargateTheLevelIsWonWhenNothingIsLeftToKill() {
		GameEnt_Pulse pulse = add(new GameEnt_Pulse(context()), 100, 100);
		gg.CountSwitchesTeleports();
		gg.Animate(now, 0.01f);
		assertFalse(gs.mJustWon);
		// With no switch or gate the level is won once the last pulse is destroyed.
		pulse.Boom(new GameEnt_Bullet2(context(), 0));
		gg.Animate(now, 0.01f);
		assertTrue(gs.mJustWon);
	}

	@Test
	public void summaryCountsOneBonusPointPerSecondUnder300() {
		gs.mScore = 5;
		// 290 seconds leaves up to 10 bonus points, and the bonus line shows 0 once they are
		// counted into the score.
		SummaryScreen summary = summary(null, 290);
		waitFor("bonus counted", 6000, summary::isFinishing);
		assertBonus(5);
		assertEquals("Score: " + gs.mScore, ((TextView) summary.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("Bonus: 0", ((TextView) summary.findViewById(R.id.TextView03)).getText().toString());

		opened.pause().stop().destroy();
		int before = gs.mScore;
		// Over 300 seconds gives no bonus.
		SummaryScreen late = summary(null, 400);
		waitFor("no bonus", 4000, late::isFinishing);
		assertEquals(before, gs.mScore);

		opened.pause().stop().destroy();
		SummaryScreen left = summary(null, 200);
		// Back leaves the summary before its count; 3 s more are waited to show the score stays
		// unchanged.
		left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		opened.pause().stop().destroy();
		long end = System.currentTimeMillis() + 3000;
		waitFor("the count's time", 4000, () -> System.currentTimeMillis() > end);
		assertEquals("leaving stops the count", before, gs.mScore);
	}
}
