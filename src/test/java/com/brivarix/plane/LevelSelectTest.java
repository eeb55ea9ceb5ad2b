/*
 * Exercises the level-select carousel, which is reached from the menu's Play row. Swipes and arrow
 * taps move railLevel within levels 0 to 5, and the stars under the selected level are counted
 * from screen pixels. An unlocked level opens its story dialogue, and a locked one opens the
 * unlock offer until SaveData entry 20 is set. Each read of the carousel first waits for railMode
 * 0, so it never sees a level in mid-slide.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class LevelSelectTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	/** Starts the game and opens level select from the menu's Play row. */
	private void levelSelect() throws Exception {
		host = new GameHost().menu();
		host.tap(240, 370);
		host.runUntil(5, 2000);
	}

	/** Taps (or swipes) and waits until the carousel stops sliding. */
	private void slide(int x1, int x2) throws Exception {
		host.drag(x1, 370, x2, 370);
		// A drag with equal start and end x is a tap, which is how the arrows at x 35 and 445 are
		// pressed.
		host.waitFor(() -> PlaneView.railMode == 0, 3000);
	}

	/** Counts the stars drawn under the selected level, read just after a frame is posted. */
	private int stars() throws InterruptedException {
		host.frame();
		int n = 0;
		// Stars are read left to right at x 195, 235 and 275, and counting stops at the first
		// pixel that is not the star colour. So 2 lit stars give 2, whatever the third pixel
		// holds.
		while (n < 3 && host.screen.getPixel(195 + 40 * n, 508) == 0xffffd020)
			n++;
		return n;
	}

	@Test
	public void swipeArrowsStarsAndStart() throws Exception {
		levelSelect();
		// Entries 14 and 15 are set to 3 and 1, and the star counts read for levels 1 and 2 below
		// match them. host.run(300) lets the screen redraw with the new values.
		SaveData.values[20] = 0;
		SaveData.values[14] = 3;
		SaveData.values[15] = 1;
		host.run(300);
		assertEquals(3, stars());
		// A swipe to the left shows the next level, the left arrow the previous one.
		slide(300, 150);
		assertEquals(1, PlaneView.railLevel);
		assertEquals(1, stars());
		slide(35, 35);
		assertEquals(0, PlaneView.railLevel);
		// Level 1 is never locked: tapping it starts its story dialogue.
		host.tap(236, 370);
		host.runUntil(10, 2000);
		// selectedStage counts from zero, so level 1 is stage 0.
		assertEquals(0, PlaneView.selectedStage);
		// Back from the dialogue returns to level select, state 5, and the top-right tap then
		// returns to the menu.
		host.key(KeyEvent.KEYCODE_BACK);
		host.runUntil(5, 2000);
		host.tap(445, 50);
		host.runUntil(2, 2000);
	}

	@Test
	public void carouselStopsAtBothEnds() throws Exception {
		levelSelect();
		// Previous (left arrow, swipe right) at level 1 and next (right arrow, swipe left) at level 6 do nothing.
		slide(35, 35);
		assertEquals(0, PlaneView.railLevel);
		slide(150, 300);
		assertEquals(0, PlaneView.railLevel);
		// Five right-arrow taps move one level each, from 0 to 5. The sixth tap and a leftward
		// swipe are refused at the last level.
		for (int level = 1; level <= 5; level++) {
			slide(445, 445);
			assertEquals(level, PlaneView.railLevel);
		}
		slide(445, 445);
		assertEquals(5, PlaneView.railLevel);
		slide(300, 150);
		assertEquals(5, PlaneView.railLevel);
		slide(150, 300);
		assertEquals(4, PlaneView.railLevel);
	}

	@Test
	public void lockedLevelsOfferTheUnlock() throws Exception {
		levelSelect();
		SaveData.values[20] = 0;
		slide(445, 445);
		// Level 2 while locked: the unlock offer, closed by its X or the back key.
		host.tap(236, 370);
		// menuState 4 is the unlock offer. It opens at once on the tap, with no wait needed.
		assertEquals(4, PlaneView.menuState);
		host.tap(420, 200);
		assertEquals(0, PlaneView.menuState);
		host.tap(236, 370);
		assertEquals(4, PlaneView.menuState);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, PlaneView.menuState);
		assertEquals(5, PlaneView.currentState);
		// With entry 20 set, the same tap starts level 2 instead, so entry 20 is what unlocks it.
		SaveData.values[20] = 1;
		host.tap(236, 370);
		host.runUntil(10, 2000);
		assertEquals(1, PlaneView.selectedStage);
	}
}
