/*
 * Robolectric tests drive the game's menu, help, scores and instructions screens through clicks,
 * back keys and focus changes. They check the views shown, the shadowed vibrator and media player,
 * the highscore table and which activity each screen starts next. The tests share the static
 * GameStatus.globalGameStatus and the Highscore storage reached through context(). Where a test
 * needs a particular score or game state, it writes GameStatus before opening or tapping the
 * screen that reads it.
 */
package com.welsaria.game.gravityfightsFREE;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import android.app.Activity;
import org.robolectric.android.controller.ActivityController;

public class ScreensTest extends GameTestBase {

	@Test
	public void launchShowsMenuAnimatesLogoPlaysIntroAndVibratesOnClick() {
		MainScreen menu = open(MainScreen.class, null);
		// Parallel arrays: entry i pairs a button id with the label it must show.
		int[] ids = { R.id.ImgBut_Start, R.id.ImgBut_Help, R.id.ImgBut_Scores, R.id.ImgBut_Quit };
		String[] words = { "Start", "Help", "Scores", "Quit" };
		for (int i = 0; i < ids.length; i++) {
			Button b = (Button) menu.findViewById(ids[i]);
			assertEquals(words[i], b.getText().toString());
			assertEquals(View.VISIBLE, b.getVisibility());
		}
		ImageView logo = (ImageView) menu.findViewById(R.id.ImageView01);
		// The cast fails the test unless the logo's background is an AnimationDrawable.
		assertTrue(((AnimationDrawable) logo.getBackground()).isRunning());
		assertEquals(68, ((AnimationDrawable) logo.getBackground()).getNumberOfFrames());

		// The intro music starts after launch, so this waits for the first recorded player to
		// report playing instead of checking at once.
		waitFor("intro music", 3000, () -> !players.isEmpty() && players.get(0).isPlaying());

		menu.findViewById(R.id.ImgBut_Help).performClick();
		Vibrator vib = (Vibrator) menu.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		// The shadow records the duration of the last vibrate call, so the Help click must have
		// vibrated for 50 ms.
		assertEquals(50, shadowOf(vib).getMilliseconds());

		menu.onWindowFocusChanged(false);
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.ImgBut_Start).getVisibility());
		// END is the MediaPlayer state reached only through release(), so losing focus must both
		// stop and free the intro player.
		waitFor("intro stopped and released", 3000, () -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END);
	}

	@Test
	public void helpLoadsThePageFromTheAssets() throws Exception {
		MainScreen menu = open(MainScreen.class, null);
		menu.findViewById(R.id.ImgBut_Help).performClick();
		HelpScreen help = follow(menu, HelpScreen.class);
		WebView web = (WebView) help.findViewById(R.id.webview);
		// The shadow WebView keeps the last URL passed to loadUrl.
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream in = help.getAssets().open("help.html")) {
			// The "\\A" delimiter makes Scanner return the whole stream as one token.
			String page = new Scanner(in).useDelimiter("\\A").next();
			assertTrue(page.contains("Hold the left half of the screen to thrust"));
		}
	}

	@Test
	public void scoresShowsTheRowsBestFirstThenReturnsToTheMenu() {
		// Scores are stored before the menu opens so the scores screen finds them, added
		// worst-first to prove it sorts.
		Highscore table = new Highscore(context());
		table.addScore("ann", 300);
		table.addScore("bob", 900);
		MainScreen menu = open(MainScreen.class, null);
		menu.findViewById(R.id.ImgBut_Scores).performClick();
		HighscoreScreen scores = follow(menu, HighscoreScreen.class);
		assertEquals("bob       900", ((TextView) scores.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("ann       300", ((TextView) scores.findViewById(R.id.TextView02)).getText().toString());
		// Each row joins the name, seven spaces and the score, so an unused row shows an empty
		// name with 0.
		assertEquals("       0", ((TextView) scores.findViewById(R.id.TextView03)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
		// The screen returns to the menu by itself after about 4 s, and the 6000 ms limit leaves
		// slack.
		waitFor("menu after 4 s", 6000, () -> shadowOf(scores).getNextStartedActivity() != null);
		assertTrue(scores.isFinishing());
	}

	@Test
	public void aQualifyingScoreAsksForANameAndKeepsIt() {
		MainScreen menu = open(MainScreen.class, null);
		// A pending score of 1234 beats every row of the empty table, so the scores screen must
		// ask for a name.
		GameStatus.globalGameStatus.mScore = 1234;
		HighscoreScreen scores = open(HighscoreScreen.class, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.EditTextHighScore)).setText("zoe");
		dialog.findViewById(R.id.ButtonHighScoreOK).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("zoe       1234", ((TextView) scores.findViewById(R.id.TextView01)).getText().toString());
		// Fresh Highscore objects show the entry was stored, not just displayed.
		assertEquals("zoe", new Highscore(context()).getName(0));
		assertEquals(1234, new Highscore(context()).getScore(0));
	}

	@Test
	public void backLeavesScoresAtOnce() {
		open(MainScreen.class, null);
		HighscoreScreen scores = open(HighscoreScreen.class, null);
		// A true result means the screen consumed the back key itself.
		assertTrue(scores.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(scores.isFinishing());
		assertEquals(MainScreen.class.getName(), shadowOf(scores).getNextStartedActivity().getComponent().getClassName());

		// The first controller is kept so it can be destroyed while the second screen waits,
		// showing that tearing down one screen does not cancel the other's timed return.
		ActivityController<? extends Activity> left = opened;
		HighscoreScreen again = open(HighscoreScreen.class, null);
		left.pause().stop().destroy();
		waitFor("menu after 4 s", 6000, () -> shadowOf(again).getNextStartedActivity() != null);
		assertTrue(again.isFinishing());
	}

	@Test
	public void instructionsTapStartsANewGameAndBackReturnsToTheMenu() {
		MainScreen menu = open(MainScreen.class, null);
		menu.findViewById(R.id.ImgBut_Start).performClick();
		assertTrue(menu.isFinishing());
		InstructionsScreen instr = follow(menu, InstructionsScreen.class);
		assertNotNull("the controls picture", instr.findViewById(R.id.ll_instructions).getBackground());
		GameStatus gs = GameStatus.globalGameStatus;
		// Non-default values make the reset done by the tap visible in the assertions below.
		gs.mScore = 500; gs.mLives = 1; gs.mLevel = 4;
		instr.findViewById(R.id.ll_instructions).performClick();
		MainAct act = follow(instr, MainAct.class);
		assertTrue(instr.isFinishing());
		assertEquals(0, gs.mScore);
		assertEquals(3, gs.mLives);
		assertEquals(1, gs.mLevel);
		assertNotNull(act.findViewById(R.id.gameview));

		InstructionsScreen again = open(InstructionsScreen.class, null);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		assertEquals(MainScreen.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
