/*
 * Checks that progress survives a restart. A first start writes default values into the main
 * SharedPreferences, and these are checked by key name. Values written through SaveData before a
 * second GameHost are then found in PlayerPlane and SaveData.values.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class SaveDataTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	@Test
	public void progressSurvivesARestart() throws Exception {
		host = new GameHost().menu();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("main", 0);
		// The first run writes the defaults.
		assertEquals(1, prefs.getInt("version", -1));
		assertEquals(2, prefs.getInt("base1", -1));
		assertEquals(1, prefs.getInt("num1", -1));
		assertEquals(0, prefs.getInt("num2", -1));
		// A stage result saves its high score and stars; level 2 is locked.
		host.activity.gameView.updateHighScore(0, 999999);
		host.level(1);
		assertEquals(4, PlaneView.menuState);
		host.close();
		// Progress as the game saves it, then a new start.
		SaveData data = new SaveData(RuntimeEnvironment.getApplication());
		data.setValue(7, 4321);
		data.setValue(6, 5);
		data.setValue(2, 2);
		data.setValue(20, 1);
		host = new GameHost().menu();
		assertEquals(4321, PlayerPlane.coins);
		assertEquals(5, PlayerPlane.bombs);
		assertEquals(2, PlayerPlane.upgradeLevels[1]);
		assertEquals(999999, SaveData.values[8]);
		assertEquals(3, SaveData.values[14]);
		host.level(1).runUntil(10, 2000);
		assertEquals(1, PlaneView.selectedStage);
	}
}
