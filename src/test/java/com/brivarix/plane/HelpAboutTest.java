/*
 * Drives the help screen through a table of swipes, checking the page number and which of its
 * three dots is white after each one. It then checks that the top-right tap returns to the menu,
 * state 2, from both help and about.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class HelpAboutTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	@Test
	public void helpPagesSwipeAndAboutGoesBack() throws Exception {
		// The fourth menu row, at y 590, leads to state 11, the help screen, which opens at page
		// 0.
		host = new GameHost().menu();
		host.tap(240, 590);
		host.runUntil(11, 2000);
		assertEquals(0, PlaneView.helpPage);
		// Swipes to the left turn forward, to the right back, within pages 0..2; a tap turns none.
		int[][] swipes = { { 400, 100, 1 }, { 240, 240, 1 }, { 400, 100, 2 }, { 400, 100, 2 }, { 100, 400, 1 }, { 100, 400, 0 }, { 100, 400, 0 } };
		// Each row gives start x, end x and the expected page. A swipe from 400 to 100 moves
		// forward, so the second such swipe at page 2 stays at 2, and the rightward swipes stay at
		// 0 once page 0 is reached.
		for (int[] swipe : swipes) {
			host.drag(swipe[0], 400, swipe[1], 400);
			assertEquals(swipe[2], PlaneView.helpPage);
			// The page's dot of the three at y 719 is the white one.
			host.frame();
			for (int dot = 0; dot < 3; dot++)
				assertEquals(dot == swipe[2], host.screen.getPixel(209 + 25 * dot, 719) == 0xffffffff);
		}
		// The same top-right point closes the help screen here and the about screen below.
		host.tap(445, 50);
		host.runUntil(2, 2000);
		host.menu();
		host.tap(240, 517);
		host.runUntil(12, 2000);
		host.tap(445, 50);
		host.runUntil(2, 2000);
	}
}
