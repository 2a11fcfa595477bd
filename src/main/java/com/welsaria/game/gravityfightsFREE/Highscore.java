package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ten best scores, best first, kept in the app's shared preferences so they outlive a run.
 * An empty place reads as an empty name with score 0.
 */
public class Highscore {

	private static final int SIZE = 10;

	private SharedPreferences mPrefs;
	private String[] mNames = new String[SIZE];
	private int[] mScores = new int[SIZE];

	public Highscore(Context context) {
		mPrefs = context.getSharedPreferences("highscore", Context.MODE_PRIVATE);
		for (int i = 0; i < SIZE; i++) {
			mNames[i] = mPrefs.getString("name" + i, "");
			mScores[i] = mPrefs.getInt("score" + i, 0);
		}
	}

	public String getName(int i) {
		return mNames[i];
	}

	public int getScore(int i) {
		return mScores[i];
	}

	/**
	 * A score enters the table when it beats the last place.
	 */
	public boolean inHighscore(int score) {
		return score > mScores[SIZE - 1];
	}

	/**
	 * Puts the score in its place, shifts the lower ones down and drops the one past the tenth.
	 */
	public void addScore(String name, int score) {
		if (!inHighscore(score))
			return;
		int pos = SIZE - 1;
		while (pos > 0 && mScores[pos - 1] < score) {
			mNames[pos] = mNames[pos - 1];
			mScores[pos] = mScores[pos - 1];
			pos--;
		}
		mNames[pos] = name;
		mScores[pos] = score;

		SharedPreferences.Editor editor = mPrefs.edit();
		for (int i = 0; i < SIZE; i++) {
			editor.putString("name" + i, mNames[i]);
			editor.putInt("score" + i, mScores[i]);
		}
		editor.commit();
	}
}
