/*
 * Robolectric tests of what a deadly hit leads to. With lives left, the plane flies back in. With
 * none, the revive offer and then the game-over overlay appear, with its shop and retry. On stage
 * 0, the revive is free. die turns the shield off, sets a score of 1234 and hits for 100, so the
 * tests can check that the score survives.
 */
package com.brivarix.plane;

import static com.brivarix.plane.StageTest.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class DeathTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	/** A deadly hit; the death sequence then runs. */
	private void die(PlayerPlane p) throws Exception {
		StageTest.set(host, () -> {
			PlayerPlane.shieldActive = false;
			p.score = 1234;
			p.hit(100);
		});
	}

	@Test
	public void livesThenReviveOfferThenGameOver() throws Exception {
		host = new GameHost();
		// Set before the host reaches the level; the plane's 2 lives checked below match
		// extraLives.
		SaveData.values[20] = 1;
		PlayerPlane.extraLives = 2;
		host.level(1).runUntil(10, 3000);
		assertEquals(2, PlaneView.player.lives);
		host.stage();
		PlayerPlane p = PlaneView.player;
		// A life is used: the plane comes back with full health and its score.
		die(p);
		// The plane has stopped dying and is entering: it is flying back in. The extra 100 ms lets
		// the revive settle before the checks.
		host.waitFor(() -> !p.dying && p.entering, 2000);
		host.run(100);
		assertEquals(1, p.lives);
		assertEquals(0, PlaneView.menuState);
		assertEquals(20, p.health, 0);
		// At least 1234: the score is kept, and the game keeps running between the hit and this
		// check.
		assertTrue(p.score >= 1234);
		host.untilPlay();
		// No lives left: the revive offer; its X shows the game-over overlay.
		die(p);
		host.waitFor(() -> PlaneView.menuState == 2, 2000);
		assertEquals(0, p.lives);
		tapAt(host, 400, 200);
		assertEquals(2, PlaneView.overlayMode);
		assertEquals(0, PlaneView.menuState);
		// Upgrade opens the shop, whose back button returns to the overlay; retry replays the stage.
		tapAt(host, 330, 550);
		// State 6 is reached for the shop, and state 3 after its back button, with overlay mode 2
		// still set.
		host.runUntil(6, 2000);
		tapAt(host, 440, 50);
		host.runUntil(3, 2000);
		assertEquals(2, PlaneView.overlayMode);
		tapAt(host, 380, 750);
		host.runUntil(10, 2000);
		assertEquals(1, PlaneView.selectedStage);
		assertEquals(20, p.health, 0);
	}

	@Test
	public void firstStageRevivesForFree() throws Exception {
		host = new GameHost();
		StageTest.load(host, 0);
		host.untilPlay();
		PlayerPlane p = PlaneView.player;
		// On another stage, zero lives ends at the revive offer, as the first test shows; here
		// menuState stays 0.
		p.lives = 0;
		die(p);
		host.waitFor(() -> !p.dying && p.entering, 2000);
		host.run(100);
		assertEquals(0, PlaneView.menuState);
		assertEquals(20, p.health, 0);
		assertTrue(p.score >= 1234);
	}
}
