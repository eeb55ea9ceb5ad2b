/*
 * Checks the main menu. Each of its four rows opens its screen, and the back key returns to state
 * 2. The music and effects toggles flip their flags and the music player. The back key on the menu
 * opens an alert dialog: its negative button keeps the activity, and its positive button finishes
 * it.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class MenuTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	/**
	 * Reads SoundManager's private mediaPlayer through SoundTest.field, so the assertions see the
	 * player the game is using.
	 */
	static MediaPlayer music() throws Exception {
		return (MediaPlayer) SoundTest.field("mediaPlayer");
	}

	@Test
	public void rowsOpenTheirScreensAndTogglesFlip() throws Exception {
		// Built without menu(), so the first tap below lands while the intro may still be placing
		// its boxes.
		host = new GameHost();
		host.runUntil(2, 5000);
		// Touch is ignored until the intro's boxes are in place.
		host.tap(240, 370);
		host.run(200);
		assertEquals(2, PlaneView.currentState);
		// Row centres of the 4 boxes at y 334..627: play, upgrade, about, help.
		int[][] rows = { { 370, 5 }, { 444, 6 }, { 517, 12 }, { 590, 11 } };
		for (int[] row : rows) {
			host.menu();
			host.tap(240, row[0]);
			host.runUntil(row[1], 2000);
			host.key(KeyEvent.KEYCODE_BACK);
			host.runUntil(2, 2000);
		}
		host.menu();
		// Music toggle at 350..413x6..76, effects toggle at 412..475x6..76.
		assertTrue(music().isPlaying());
		// Each toggle affects only its own flag. Turning effects off leaves music off, and after
		// the second pair of taps both flags are back on.
		host.tap(380, 40);
		assertFalse(PlaneView.musicOn);
		assertFalse(music().isPlaying());
		host.tap(440, 40);
		assertFalse(PlaneView.effectsOn);
		assertFalse(PlaneView.musicOn);
		host.tap(380, 40);
		assertTrue(music().isPlaying());
		host.tap(440, 40);
		assertTrue(PlaneView.musicOn);
		assertTrue(PlaneView.effectsOn);
		assertEquals(2, PlaneView.currentState);
	}

	@Test
	public void backKeyAsksBeforeExiting() throws Exception {
		host = new GameHost().menu();
		host.key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The main looper is idled after each click, so the dialog's dismissal and its listener
		// run before the assertions.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(host.activity.isFinishing());
		// After the negative answer the game still runs its menu.
		host.run(300);
		assertEquals(2, PlaneView.currentState);

		host.key(KeyEvent.KEYCODE_BACK);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(host.activity.isFinishing());
	}
}
