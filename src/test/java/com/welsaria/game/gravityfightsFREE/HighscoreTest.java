/*
 * Checks the saved top-ten table: empty places, order, ties and the eleventh score dropping out,
 * reading back through a new Highscore so values must come from preferences.
 */
package com.welsaria.game.gravityfightsFREE;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighscoreTest {

	private Highscore table() {
		return new Highscore(RuntimeEnvironment.getApplication());
	}

	@Test
	public void emptyPlacesReadAsNoNameAndZero() {
		Highscore t = table();
		assertEquals("", t.getName(9));
		assertEquals(0, t.getScore(9));
		// Empty places score 0, so a score must be at least 1 to enter.
		assertFalse(t.inHighscore(0));
		assertTrue(t.inHighscore(1));
	}

	@Test
	public void scoresGoInOrderAndTheEleventhFallsOut() {
		Highscore t = table();
		// Eleven scores, 10 to 110, fill the table and push out 10; the tie at 60 stops behind
		// p60, taking place 6, so 20 drops and 30 is last.
		for (int s = 10; s <= 110; s += 10)
			t.addScore("p" + s, s);
		t.addScore("tie", 60);
		Highscore kept = table();
		for (int i = 0; i < 10; i++)
			assertTrue(kept.getScore(i) >= (i < 9 ? kept.getScore(i + 1) : 0));
		assertEquals("p110", kept.getName(0));
		assertEquals("tie comes after the equal score it met", "tie", kept.getName(6));
		assertEquals("p60", kept.getName(5));
		assertEquals(30, kept.getScore(9));
		assertFalse("equal to the last place is not enough", kept.inHighscore(30));
		assertTrue(kept.inHighscore(31));
		// 30 only equals the last place, so it is refused and p30 stays.
		kept.addScore("low", 30);
		assertEquals("p30", table().getName(9));
	}
}
