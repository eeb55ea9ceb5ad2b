/*
 * Checks the in-stage pause menu, with both tests starting stage 0. While the menu is open,
 * spawnTick does not advance. Its rows resume the stage or return to the menu, and pausing the
 * activity opens it at row 0. Its toggles stop and restart the stage music and silence the
 * effects.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class PauseTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	@Test
	public void pauseMenuStopsTheStageAndLeadsBackToTheMenu() throws Exception {
		host = new GameHost().level(0).stage();
		host.tap(430, 50);
		assertTrue(PlaneView.pauseMenuOpen);
		// spawnTick is the stage clock. It is unchanged after host.run(600), which shows the stage
		// is frozen.
		int tick = PlaneView.spawnTick;
		host.run(600);
		assertEquals(tick, PlaneView.spawnTick);
		// Resume.
		host.tap(240, 280);
		assertFalse(PlaneView.pauseMenuOpen);
		host.run(600);
		assertTrue(PlaneView.spawnTick > tick);
		// Pausing the activity opens the menu at its first row.
		PlaneView.pauseMenuSel = 2;
		host.controller.pause();
		assertTrue(PlaneView.pauseMenuOpen);
		assertEquals(0, PlaneView.pauseMenuSel);
		host.controller.resume();
		host.run(200);
		// Main menu row.
		host.tap(240, 480);
		host.runUntil(2, 2000);
	}

	@Test
	public void pauseTogglesAndBackKeys() throws Exception {
		host = new GameHost().level(0).stage();
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(PlaneView.pauseMenuOpen);
		// The music toggle stops the stage music and starts it again, on a device-like player.
		SoundTest.music().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// viewOffsetX is added because touch x is shifted by it during a stage.
		int x = 380 + PlaneView.viewOffsetX;
		host.tap(x, 40);
		assertFalse(PlaneView.musicOn);
		assertEquals(ShadowMediaPlayer.State.STOPPED, SoundTest.music().getState());
		host.tap(x, 40);
		assertEquals(ShadowMediaPlayer.State.STARTED, SoundTest.music().getState());
		// Effects off: the menu's rows make no sound.
		host.tap(450 + PlaneView.viewOffsetX, 50);
		assertFalse(PlaneView.effectsOn);
		// The played list is cleared, so only sounds from the resume tap are checked.
		SoundTest.effects().clearPlayed();
		host.tap(240, 280);
		assertFalse(PlaneView.pauseMenuOpen);
		assertFalse(SoundTest.effects().wasResourcePlayed(R.raw.button));
		// The back key opens the menu while the stage runs. A second back key, with the menu open,
		// leaves for the main menu.
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(PlaneView.pauseMenuOpen);
		assertEquals(3, PlaneView.currentState);
		host.key(KeyEvent.KEYCODE_BACK);
		host.runUntil(2, 2000);
		assertFalse(PlaneView.pauseMenuOpen);
	}
}
