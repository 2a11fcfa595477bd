package com.welsaria.game.gravityfightsFREE;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;

public class ScreensTest extends GameTestBase {

	@Test
	public void launchShowsMenuAnimatesLogoPlaysIntroAndVibratesOnClick() {
		MainScreen menu = open(MainScreen.class, null);
		int[] ids = { R.id.ImgBut_Start, R.id.ImgBut_Help, R.id.ImgBut_Scores, R.id.ImgBut_Quit };
		String[] words = { "Start", "Help", "Scores", "Quit" };
		for (int i = 0; i < ids.length; i++) {
			Button b = (Button) menu.findViewById(ids[i]);
			assertEquals(words[i], b.getText().toString());
			assertEquals(View.VISIBLE, b.getVisibility());
		}
		ImageView logo = (ImageView) menu.findViewById(R.id.ImageView01);
		assertTrue(((AnimationDrawable) logo.getBackground()).isRunning());
		assertEquals(68, ((AnimationDrawable) logo.getBackground()).getNumberOfFrames());

		waitFor("intro music", 3000, () -> !players.isEmpty() && players.get(0).isPlaying());

		menu.findViewById(R.id.ImgBut_Help).performClick();
		Vibrator vib = (Vibrator) menu.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		assertEquals(50, shadowOf(vib).getMilliseconds());

		menu.onWindowFocusChanged(false);
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.ImgBut_Start).getVisibility());
		waitFor("intro stops", 3000, () -> !players.get(0).isPlaying());
	}
}
