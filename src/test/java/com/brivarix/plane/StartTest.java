/*
 * Boots the game under Robolectric, runs it until `runUntil(2, 5000)` returns and then for 1500
 * more, and checks three things: frames were drawn, `SaveData.values[0]` holds the first-run
 * default of 1, and the pixel at (240, 364) is not 0.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The qualifiers give a 480 by 800 dp portrait screen at mdpi, where one dp is one pixel, so the
 * screen is 480 by 800 pixels and x = 240 in the pixel check is its horizontal middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class StartTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		// `host` is assigned inside the test, so this relies on the test having created it before
		// anything failed.
		host.close();
	}

	@Test
	public void startReachesTheMainMenuAndDraws() throws Exception {
		host = new GameHost();
		host.runUntil(2, 5000);
		host.run(1500);
		assertTrue(host.frames > 0);
		// First run writes the defaults.
		assertEquals(1, SaveData.values[0]);
		// The menu's placeholders cover the screen: the middle of the Play box is drawn.
		assertNotEquals(0, host.screen.getPixel(240, 364));
	}
}
