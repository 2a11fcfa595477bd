/*
 * Brings up the launcher menu screen in landscape on Robolectric, focuses its window so its
 * animation runs, and reports each menu button, the logo animation's state and a drawn picture of
 * the whole window.
 */
package com.welsaria.game.gravityfightsFREE;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game the way Android does, with Robolectric as the device: the launcher activity in
 * landscape, its window focused and the sounds playable. Prints what the screen shows and writes
 * target/mainscreen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGame {

	@Test
	public void start() throws Exception {
		// Each created player reports 2000 ms of media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainScreen screen = Robolectric.buildActivity(MainScreen.class, launch).setup().get();
		// Giving the window focus and running the main looper lets the screen finish its start.
		screen.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();

		// A button that is not visible is printed with the hidden mark.
		for (int id : new int[] { R.id.ImgBut_Start, R.id.ImgBut_Help, R.id.ImgBut_Scores, R.id.ImgBut_Quit }) {
			Button b = (Button) screen.findViewById(id);
			System.out.println("button: " + b.getText() + (b.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		}
		AnimationDrawable logo = (AnimationDrawable) ((ImageView) screen.findViewById(R.id.ImageView01)).getBackground();
		System.out.println("logo animation: " + (logo.isRunning() ? "running" : "stopped")
				+ ", " + logo.getNumberOfFrames() + " frames");

		// The window's decor view is drawn into a bitmap of its own size before being saved.
		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target/mainscreen.png");
		try (FileOutputStream f = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("screenshot: " + out.getAbsolutePath() + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
		// The menu's global sounds object is ended at the close.
		GameSounds.globalGameSounds.Term(true);
	}
}
