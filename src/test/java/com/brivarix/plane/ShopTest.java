/*
 * Tests the upgrade shop. A bought upgrade pays its cost and saves the new level and coins. Too
 * few coins, a closed popup or a row at its highest level buy nothing. A shop opened from the
 * pause menu returns to the same running stage, with its images, level list and music intact. As
 * the assertions show, shopBuyState -1 is a closed popup, 0 an offer, 1 too poor and 2 bought.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
public class ShopTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	private void toShop() throws Exception {
		host = new GameHost().menu();
		host.tap(240, 440);
		host.runUntil(6, 2000);
	}

	/**
	 * Reads a key straight from the main preferences, or -1 if it is missing, so saving is checked
	 * apart from the values in memory.
	 */
	private int saved(String key) {
		return host.activity.getSharedPreferences("main", 0).getInt(key, -1);
	}

	@Test
	public void buyingAnUpgradePaysCoinsAndSavesTheLevel() throws Exception {
		toShop();
		PlayerPlane.coins = 5000;
		// A non-empty shopShots shows the shop is running before the taps.
		host.run(500);
		assertFalse(PlaneView.shopShots.isEmpty());
		// Row 0 (health): its buy area, then confirm.
		host.tap(400, 150);
		assertEquals(0, PlaneView.shopBuyState);
		int level = PlayerPlane.upgradeLevels[0];
		// Costs are indexed from the row's base level. For example, with upgradeBase 1 and level 3
		// the cost is upgradeCosts[0][2].
		int cost = PlaneView.upgradeCosts[0][level - PlaneView.upgradeBase[0]];
		host.tap(243, 530);
		assertEquals(2, PlaneView.shopBuyState);
		assertEquals(5000 - cost, PlayerPlane.coins);
		assertEquals(level + 1, PlayerPlane.upgradeLevels[0]);
		// In storage, num2 holds the coins and base1 the row 0 level.
		assertEquals(5000 - cost, saved("num2"));
		assertEquals(level + 1, saved("base1"));
		// A second tap on confirm dismisses the bought popup.
		host.tap(243, 530);
		assertEquals(-1, PlaneView.shopBuyState);
		// A coin pack slot offers its purchase; the back key closes the offer, then leaves.
		host.tap(PlaneView.shopSlotX + PlaneView.shopSlotWidth / 2, 740);
		assertEquals(5, PlaneView.menuState);
		assertEquals(0, PlaneView.shopIndex);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, PlaneView.menuState);
		assertEquals(6, PlaneView.currentState);
		host.key(KeyEvent.KEYCODE_BACK);
		host.runUntil(2, 2000);
	}

	@Test
	public void tooPoorMaxedOrClosedBuysNothing() throws Exception {
		toShop();
		int level = PlayerPlane.upgradeLevels[1];
		PlayerPlane.coins = 0;
		// Row 1 is at y 220. With 0 coins the popup shows state 1, and confirm only closes it.
		host.tap(400, 220);
		assertEquals(1, PlaneView.shopBuyState);
		host.tap(243, 530);
		assertEquals(-1, PlaneView.shopBuyState);
		// Enough coins, but the popup is closed.
		PlayerPlane.coins = 99999;
		host.tap(400, 220);
		assertEquals(0, PlaneView.shopBuyState);
		host.tap(420, 200);
		assertEquals(-1, PlaneView.shopBuyState);
		// At the highest level the row offers nothing.
		PlayerPlane.upgradeLevels[1] = PlaneView.upgradeBase[1] + PlaneView.upgradeMaxes[1];
		host.tap(400, 220);
		assertEquals(-1, PlaneView.shopBuyState);
		assertEquals(99999, PlayerPlane.coins);
		// Nothing was bought: the saved coins are still 0 and base2 is still the starting level,
		// though the coins in memory are 99999.
		assertEquals(0, saved("num2"));
		assertEquals(level, saved("base2"));
		// The back button leaves for the menu and undoes the preview.
		host.tap(440, 60);
		host.runUntil(2, 2000);
		assertEquals(level, PlayerPlane.weaponUpgrade);
	}

	@Test
	public void shopFromAStageReturnsToTheRunningStage() throws Exception {
		host = new GameHost().level(0).stage();
		// The music player and level list are kept so that the return can be checked by identity.
		Object music = SoundTest.field("mediaPlayer");
		Object level = PlaneView.levelList;
		int tick = PlaneView.spawnTick;
		host.tap(430, 50);
		// The pause button, then the shop row of the pause menu at y 380.
		host.tap(240, 380);
		host.runUntil(6, 2000);
		host.run(300);
		host.key(KeyEvent.KEYCODE_BACK);
		// Back from the shop leads to state 3, the stage, not the main menu.
		host.runUntil(3, 2000);
		assertEquals(0, PlaneView.selectedStage);
		assertSame(level, PlaneView.levelList);
		// The images the shop shares with the stage are still there.
		for (int id : PlaneView.resSetShop)
			for (int common : PlaneView.resSetCommon)
				if (id == common)
					assertTrue("image " + id, BitmapCache.images[id] != null && !BitmapCache.images[id].isRecycled());
		// Back at the pause menu; resume runs the same stage on.
		assertTrue(PlaneView.pauseMenuOpen);
		// phase is still 1 and spawnTick has not gone back, so the stage was not reloaded.
		assertTrue(PlaneView.spawnTick >= tick && PlaneView.phase == 1);
		host.tap(240, 280);
		host.run(500);
		assertTrue(PlaneView.spawnTick > tick);
		// The stage music goes on, not restarted.
		assertSame(music, SoundTest.field("mediaPlayer"));
		assertEquals(R.raw.bg_stage1, SoundTest.musicId());
		assertEquals(ShadowMediaPlayer.State.STARTED, SoundTest.music().getState());
	}
}
