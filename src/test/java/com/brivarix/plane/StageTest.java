/*
 * Tests stage rules while the game runs on its own thread: spawning and fighting, the boss and its
 * health bar, each pickup's effect, the bomb and transform buttons, the flight into the next
 * stage, and boss phases. Static fields are changed only between ticks, through set(), which holds
 * the game with MainActivity.paused. skipTo moves the spawn clock, so a test reaches a wave or
 * boss without playing up to it. load() skips the menu's screens by setting selectedStage and
 * pendingState directly.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class StageTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	/** Stops or restarts the game's ticks, to change statics between two ticks. */
	static void hold(GameHost h, boolean on) throws Exception {
		// paused stops the ticks, and run(150) gives a running tick time to finish before statics
		// change. Resuming needs no wait.
		MainActivity.paused = on;
		h.run(on ? 150 : 0);
	}

	static void set(GameHost h, Runnable r) throws Exception {
		// Every change made between the two hold calls is seen whole by the next tick.
		hold(h, true);
		r.run();
		hold(h, false);
	}

	/** A tap where onTouchEvent sees x,y (it shifts x by viewOffsetX). */
	static void tapAt(GameHost h, int x, int y) throws Exception {
		h.tap(x + PlaneView.viewOffsetX, y);
	}

	/** Rule tests go from the menu straight to a stage's loading screen. */
	static PlaneView load(GameHost h, int stage) throws Exception {
		h.runUntil(2, 5000);
		PlaneView.selectedStage = stage;
		// pendingState 1 asks for loading, state 1, which then moves on to the stage, state 3.
		h.activity.gameView.pendingState = 1;
		h.runUntil(3, 5000);
		return h.activity.gameView;
	}

	/** Counts matching elements of a game vector while the game runs. */
	static long count(Vector<?> v, Predicate<Object> p) {
		// The vector is copied first because the game thread changes it while the stream reads.
		return new ArrayList<Object>(v).stream().filter(p).count();
	}

	/** Moves the spawn clock to the level file's first matching line. */
	static void skipTo(GameHost h, Predicate<LevelData> p) throws Exception {
		set(h, () -> {
			// Walking backwards leaves spawnCursor at the lowest matching index, the first match
			// in the file. If nothing matches, the cursor stays where it was.
			for (int i = PlaneView.levelList.size() - 1; i >= 0; i--)
				if (p.test((LevelData) PlaneView.levelList.elementAt(i)))
					h.activity.gameView.spawnCursor = i;
			// The clock is set to that line's tick, so the line spawns on the next ticks.
			PlaneView.spawnTick = ((LevelData) PlaneView.levelList.elementAt(h.activity.gameView.spawnCursor)).tick;
		});
	}

	@Test
	public void stageSpawnsFightsAndClears() throws Exception {
		host = new GameHost().level(0).stage();
		PlaneView v = host.activity.gameView;
		PlayerPlane p = PlaneView.player;
		// Player shots are in projectiles and carry the plane's weapon type.
		assertTrue(count(PlaneView.projectiles, s -> ((EnemyPlane) s).type == p.weaponType) > 0);
		// A plane flies down the middle into the fire and drops a shield; the next wave shoots.
		skipTo(host, d -> d.tick >= 242);
		host.waitFor(() -> p.score >= 2000 && PlaneView.pickups.size() > 0 && PlaneView.enemyBullets.size() > 0, 6000);
		assertTrue(p.charge > 0);
		// The plane follows the finger (the view pans a little).
		int x = PlaneView.viewOffsetX + (int) p.posX;
		float px = p.posX;
		host.drag(x, 650, x - 150, 600);
		assertEquals(px - 150, p.posX, 30);
		host.drag(x - 150, 600, x, 600);
		// The boss: warning, HP bar; its last hit ends the stage.
		skipTo(host, d -> d.type >= 100);
		host.waitFor(() -> v.boss != null && PlaneView.bossActive && PlaneView.bossWarning, 5000);
		host.waitFor(() -> v.boss.health < v.boss.maxHealth, 5000);
		hold(host, true);
		// The bar is 282 wide at full health. For example, 600 of 1000 health gives (int) (282 *
		// 0.6) = 169.
		assertEquals((int) (282 * v.boss.health / v.boss.maxHealth), PlaneView.bossBarWidth);
		// Health just above zero, so the next hit kills the boss.
		v.boss.health = 0.5f;
		hold(host, false);
		// Phase 3 follows the boss's death, which leaves pickups on the field.
		host.waitFor(() -> PlaneView.phase == 3, 3000);
		assertTrue(v.boss == null && !PlaneView.bossActive && PlaneView.pickups.size() > 0);
		set(host, () -> PlaneView.exitTimer = 95);
		host.waitFor(() -> PlaneView.overlayMode == 1, 2000);
		hold(host, true);
		// The stars for stage 0 and the score saved at index 8 are read while the ticks are held.
		assertTrue(PlaneView.levelStars[0] >= 1);
		assertEquals(p.score, new ScorePrefs(host.activity).loadAll()[8]);
		// Continue: level 2 is locked, so the unlock offer opens.
		SaveData.values[20] = 0;
		hold(host, false);
		// Continue on the result overlay; tapAt adds viewOffsetX.
		tapAt(host, 380, 750);
		host.waitFor(() -> PlaneView.menuState == 4, 2000);
	}

	@Test
	public void eachPickupTakesItsEffect() throws Exception {
		host = new GameHost();
		PlaneView v = load(host, 0);
		host.untilPlay();
		PlayerPlane p = PlaneView.player;
		set(host, () -> {
			// Health 5, score 0 and coins 990 make each effect visible: 10 health gives 15, and
			// coins stop at 1000.
			p.health = 5;
			p.score = 0;
			PlayerPlane.coins = 990;
			SaveData.values[21] = 0;
			PlayerPlane.bonusBombs = PlayerPlane.wingCount = 0;
			PlayerPlane.shieldActive = false;
			v.spawnPickups(255, p.posX, p.posY);
			// The weapon pickup is given type 1, which becomes the plane's new weapon type.
			weapon(1);
		});
		host.waitFor(() -> PlaneView.pickups.isEmpty(), 3000);
		// HP+10, stage bomb, new weapon type, shield, wingman, coin (capped, saved), energy; score.
		assertEquals("[15.0, 1, 1, true, 5, 1, 1000, 1000, 100, 3700]", Arrays.asList(p.health, PlayerPlane.bonusBombs,
				p.weaponType, PlayerPlane.shieldActive, p.shieldTimer, PlayerPlane.wingCount, PlayerPlane.coins,
				SaveData.values[7], p.charge, p.score).toString());
		// The same weapon again raises its level; health stops at maxFuel * 10.
		set(host, () -> {
			// A second type 1 weapon now matches the current type, so it raises weaponLevel to 1.
			// Health 15 + 10 stops at 20.
			v.spawnPickups(5, p.posX, p.posY);
			weapon(1);
		});
		host.waitFor(() -> PlaneView.pickups.isEmpty(), 3000);
		assertEquals(1, p.weaponLevel);
		assertEquals(20, p.health, 0);
		// More than one type 1 shot at level 1 shows the new level is being fired.
		host.waitFor(() -> count(PlaneView.projectiles, s -> ((EnemyPlane) s).type == 1 && ((EnemyPlane) s).weaponLevel == 1) > 1, 2000);
	}

	private static void weapon(int type) {
		// Only kind 4 pickups are given the weapon type.
		for (Object o : PlaneView.pickups)
			if (((Enemy) o).kind == 4)
				((Enemy) o).weaponType = type;
	}

	@Test
	public void bombAndTransformButtons() throws Exception {
		host = new GameHost();
		load(host, 0);
		host.untilPlay();
		PlayerPlane p = PlaneView.player;
		// Stage bombs go first, then saved ones; with none left the buy-bombs offer opens.
		PlayerPlane.bonusBombs = PlayerPlane.bombs = 1;
		for (int i = 0; i < 2; i++) {
			tapAt(host, 430, 745);
			assertTrue(PlaneView.bombActive);
			host.waitFor(() -> !PlaneView.bombActive, 2000);
			host.run(600);
		}
		assertEquals(0, SaveData.values[6]);
		tapAt(host, 430, 745);
		assertEquals(1, PlaneView.menuState);
		// This point closes the offer, back to menuState 0.
		tapAt(host, 400, 200);
		assertEquals(0, PlaneView.menuState);
		// Short of a full charge the transform button offers to buy one.
		set(host, () -> {
			// 490 is short of the full 500, so the button offers to buy a charge.
			p.charge = 490;
			PlayerPlane.wingCount = 1;
		});
		tapAt(host, 80, 740);
		assertEquals(3, PlaneView.menuState);
		tapAt(host, 400, 200);
		set(host, () -> p.addKills(1));
		// Inactive seekers rest; transformed, one wingman sends two to the plane's sides.
		Seeker[] t = PlaneView.wingmen;
		// Before the transform, seeker 0 rests more than 100 away from the plane in y.
		assertTrue(Math.abs(t[0].posY - p.posY) > 100);
		tapAt(host, 80, 740);
		host.waitFor(() -> PlayerPlane.mode == 3, 3000);
		// The transform sets mode 3, with weapon type 2 at level 3.
		assertEquals(2, p.weaponType);
		assertEquals(3, p.weaponLevel);
		// One wingman brings seekers 0 and 1 to 60 left and 60 right of the plane at its height,
		// while seeker 2 stays at rest.
		host.waitFor(() -> Math.abs(t[0].posX - p.posX + 60) + Math.abs(t[1].posX - p.posX - 60) + Math.abs(t[0].posY - p.posY) < 5, 2000);
		assertTrue(Math.abs(t[2].posY - p.posY) > 100);
	}

	@Test
	public void clearedStageFliesOffIntoTheNextStage() throws Exception {
		host = new GameHost();
		load(host, 0);
		host.untilPlay();
		set(host, () -> {
			SaveData.values[20] = 1;
			PlayerPlane.bombs = 8;
			PlayerPlane.bonusBombs = 3;
			// Puts the result overlay near its end, so the stage's exit runs without the stage
			// being played.
			PlaneView.overlayMode = 1;
			PlaneView.overlayCounter = 200;
		});
		// The result closes, the plane flies off, stage bombs are banked (at most 9).
		host.runUntil(10, 4000);
		assertEquals(1, PlaneView.selectedStage);
		// 8 saved plus 3 stage bombs gives 11, which is stored as 9.
		assertEquals(9, SaveData.values[6]);
		tapAt(host, 400, 775);
		host.runUntil(1, 2000);
		// A loadingTick below 5 right after state 1 shows the loading screen was only just
		// entered.
		assertTrue(PlaneView.loadingTick < 5);
		host.runUntil(3, 3000);
		// The next stage's level list holds a type 100 line, so it has loaded.
		assertTrue(count(PlaneView.levelList, d -> ((LevelData) d).type == 100) > 0);
	}

	@Test
	public void bossPhasesFollowItsHealth() throws Exception {
		host = new GameHost();
		PlaneView v = load(host, 2);
		// Stage 2's boss is type 102.
		EnemyPlane2 b = boss(host);
		assertEquals(102, b.type);
		// Boss 102 changes its attack when a hit brings it to 80 %, then to 50 %.
		assertEquals(0, b.controller.state);
		// Health one above 80 %; for example, maxHealth 1000 gives 801, so the next hit brings it
		// to 80 % or less and state 1 follows.
		hit(host, b, b.maxHealth * 8 / 10 + 1);
		host.waitFor(() -> b.controller.state == 1, 2000);
		hit(host, b, b.maxHealth / 2 + 1);
		host.waitFor(() -> b.controller.state == 2, 2000);
		set(host, () -> {
			// Switches to stage 5 through loading, state 1; its boss is type 104.
			PlaneView.selectedStage = 5;
			v.pendingState = 1;
		});
		host.runUntil(1, 2000);
		host.runUntil(3, 3000);
		EnemyPlane2 c = boss(host);
		assertEquals(104, c.type);
		// In its laser state each beam stays anchored on the boss's image.
		set(host, () -> c.controller.cnt = 598);
		// Lasers are enemy bullets of type 10.
		host.waitFor(() -> count(PlaneView.enemyBullets, o -> ((EnemyPlane3) o).type == 10) > 0, 3000);
		hold(host, true);
		for (Object o : PlaneView.enemyBullets) {
			EnemyPlane3 e = (EnemyPlane3) o;
			if (e.type == 10) {
				// Each beam sits at the boss's top-left corner plus its lockOffset.
				assertEquals(c.posX - c.imageWidth / 2 + e.lockOffset.posX, e.x, 0.01);
				assertEquals(c.posY - c.imageHeight / 2 + e.lockOffset.posY, e.y, 0.01);
			}
		}
		// At 40 % it becomes 106, with the damaged image, and its lasers go.
		hit(host, c, c.maxHealth * 2 / 5 + 1);
		// At 40 % the boss changes its type to 106.
		host.waitFor(() -> c.type == 106, 2000);
		hold(host, true);
		assertEquals(38, c.imageId);
		assertEquals(3, c.controller.state);
		assertEquals(0, count(PlaneView.enemyBullets, o -> ((EnemyPlane3) o).type == 10));
		// The bomb's 200 finishes it.
		c.health = 150;
		PlayerPlane.bombs = 1;
		hold(host, false);
		tapAt(host, 430, 745);
		host.waitFor(() -> PlaneView.phase == 3, 2000);
		assertNull(v.boss);
	}

	/** Plays to the stage's boss until the plane's shots reach it. */
	private static EnemyPlane2 boss(GameHost h) throws Exception {
		h.untilPlay();
		// A huge health keeps the plane alive while it fights the boss.
		PlaneView.player.health = 1e6f;
		skipTo(h, d -> d.type >= 100);
		PlaneView v = h.activity.gameView;
		// The boss is returned only once it has taken damage, which shows the plane's shots reach
		// it.
		h.waitFor(() -> v.boss != null && v.boss.health < v.boss.maxHealth, 5000);
		return v.boss;
	}

	/** Sets the boss's health one above a threshold, under the plane's fire. */
	private static void hit(GameHost h, EnemyPlane2 b, int health) throws Exception {
		set(h, () -> {
			b.health = health;
			// The plane is moved under the boss so that its fire hits it.
			PlaneView.player.posX = b.posX;
		});
	}
}
