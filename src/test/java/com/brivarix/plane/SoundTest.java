/*
 * Checks which music plays on each screen and that game events play their sound effects.
 * SoundManager's private mediaPlayer, currentResId and soundPool are read by reflection and
 * checked through Robolectric shadows, and these static helpers are shared with other tests. A
 * second test checks the menu toggles against a player that goes into its error state on wrong
 * calls.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class SoundTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	static Object field(String name) throws Exception {
		Field f = SoundManager.class.getDeclaredField(name);
		f.setAccessible(true);
		// Reads from the current PlaneView.soundPlayer, so each call sees the player in use at
		// that moment.
		return f.get(PlaneView.soundPlayer);
	}

	static ShadowMediaPlayer music() throws Exception {
		return shadowOf((MediaPlayer) field("mediaPlayer"));
	}

	static int musicId() throws Exception {
		return (Integer) field("currentResId");
	}

	static ShadowSoundPool effects() throws Exception {
		return shadowOf((SoundPool) field("soundPool"));
	}

	private boolean played(int id) {
		// The game's thread plays sounds while the shadow's list is read, so a read is retried.
		for (;;)
			try {
				// Other exceptions become an AssertionError, so played can be used inside waitFor
				// lambdas without a checked exception.
				return effects().wasResourcePlayed(id);
			} catch (java.util.ConcurrentModificationException e) {
			} catch (Exception e) {
				throw new AssertionError(e);
			}
	}

	@Test
	public void musicPerScreenAndEffectsForTheGamesEvents() throws Exception {
		host = new GameHost().menu();
		assertEquals(R.raw.bg_menu, musicId());
		assertEquals(ShadowMediaPlayer.State.STARTED, music().getState());
		// The Play row; its button sound plays on the tap itself.
		host.tap(240, 364);
		assertTrue(played(R.raw.button));
		host.runUntil(5, 2000);
		// Level 1 on the carousel opens its dialogue, which plays the communication sound.
		host.tap(236, 371);
		host.runUntil(10, 2000);
		host.waitFor(() -> played(R.raw.communication), 3000);
		// The bottom-right tap leaves the dialogue for the stage, state 3, with its own music.
		host.tap(400, 775);
		host.runUntil(3, 4000);
		assertEquals(R.raw.bg_stage1, musicId());
		assertEquals(ShadowMediaPlayer.State.STARTED, music().getState());
		host.untilPlay();
		host.waitFor(() -> played(R.raw.player_shoot), 3000);
		// A bomb once an enemy is on the field.
		Field f = PlaneView.class.getDeclaredField("enemies");
		f.setAccessible(true);
		Vector<?> enemies = (Vector<?>) f.get(host.activity.gameView);
		// The vector is copied before streaming because the game thread changes it. The wait ends
		// once an enemy is inside the field, so the bomb has a target.
		host.waitFor(() -> new Vector<Object>(enemies).stream().anyMatch(e -> !((EnemyPlane2) e).isOutOfBounds()), 8000);
		host.tap(430, 745);
		host.waitFor(() -> played(R.raw.enemy_bomb), 2000);
		// A coin beside the plane is drawn in and collected.
		host.activity.gameView.spawnPickups(32, PlaneView.player.posX, PlaneView.player.posY - 60);
		host.waitFor(() -> played(R.raw.get_item), 2000);
		// A full charge of 500 makes the transform button transform instead of offering a
		// purchase.
		PlaneView.player.charge = 500;
		host.tap(80, 740);
		assertTrue(played(R.raw.player_shift));
	}

	@Test
	public void menuTogglesSilenceMusicAndEffects() throws Exception {
		host = new GameHost().menu();
		// As a device does, a call in a wrong player state puts the player in its error state.
		music().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		host.tap(380, 40);
		assertFalse(PlaneView.musicOn);
		assertEquals(ShadowMediaPlayer.State.STOPPED, music().getState());
		host.tap(380, 40);
		assertTrue(PlaneView.musicOn);
		assertEquals(ShadowMediaPlayer.State.STARTED, music().getState());
		host.tap(440, 40);
		assertFalse(PlaneView.effectsOn);
		// With effects off, the Play row's tap makes no sound.
		host.tap(240, 364);
		host.runUntil(5, 2000);
		assertFalse(played(R.raw.button));
	}
}
