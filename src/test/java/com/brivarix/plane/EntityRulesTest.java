/*
 * Unit and Robolectric tests of game rules. They cover player damage through invincibility,
 * shield, transform and death; charge from kills; an enemy following its path and holding at a
 * stop; a hit enemy drawn differently; an untransformed crop; and the boss 102 jump. Player mode,
 * shield and charge upgrade are static, so close resets them after every test.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class EntityRulesTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		PlayerPlane.mode = 0;
		PlayerPlane.shieldActive = false;
		PlayerPlane.chargeUpgrade = 1;
		if (host != null)
			host.close();
	}

	@Test
	public void hitsDrainShieldThenHealth() {
		PlayerPlane p = new PlayerPlane();
		p.health = 20;
		// A new plane is invincible for a while, and an entering plane too.
		p.hit(5);
		p.invincible = false;
		p.entering = true;
		p.hit(5);
		assertEquals(20, p.health, 0);
		p.entering = false;
		// The shield takes the damage until its timer is spent.
		PlayerPlane.shieldActive = true;
		p.shieldTimer = 12;
		p.hit(5);
		// 12 minus 5 leaves 7 on the shield timer.
		assertEquals(7, p.shieldTimer);
		// 7.5 is more than the 7 left: the shield ends and health stays 20, so the excess is not
		// passed on.
		p.hit(7.5f);
		assertFalse(PlayerPlane.shieldActive);
		assertEquals(20, p.health, 0);
		p.hit(5);
		// Without the shield, 5 takes 20 down to 15, and the fuel level reads 2.
		assertEquals(15, p.health, 0);
		assertEquals(2, PlayerPlane.fuelLevel);
		// Transformed, damage is halved; at zero the plane dies.
		PlayerPlane.mode = 3;
		p.hit(10);
		// Mode 3 halves 10 to 5, so 15 becomes 10.
		assertEquals(10, p.health, 0);
		PlayerPlane.mode = 0;
		// 12 against 10 health: health stops at 0 rather than -2, and fuel goes to 0.
		p.hit(12);
		assertTrue(p.dying && p.destroyed);
		assertEquals(0, p.health, 0);
		assertEquals(0, PlayerPlane.fuelLevel);
	}

	@Test
	public void killsChargeTheTransformOnlyInNormalMode() {
		PlayerPlane p = new PlayerPlane();
		PlayerPlane.chargeUpgrade = 2;
		p.addKills(1);
		// With chargeUpgrade 2, one kill gives 20 charge; 495 plus 20 would be 515, but the charge
		// is capped at 500.
		assertEquals(20, p.charge);
		p.charge = 495;
		p.addKills(1);
		assertEquals(500, p.charge);
		PlayerPlane.mode = 3;
		p.charge = 100;
		p.addKills(1);
		assertEquals(100, p.charge);
	}

	@Test
	public void enemyFollowsItsPathAndHoldsAtItsStop() throws Exception {
		host = new GameHost();
		StageTest.load(host, 0);
		StageTest.hold(host, true);
		LevelData d = null;
		// The first line with path points is taken, so its stops can be looked up on its path.
		for (Object o : PlaneView.levelList)
			if (d == null && ((LevelData) o).pointCount > 0)
				d = (LevelData) o;
		FloatPath path = (FloatPath) PlaneView.paths.elementAt(d.pathIndex);
		// Stop point k is point k%2 of child k/2 of the path's group; stop 5, for example, is the
		// second point of child 2.
		PathBuffer seg = (PathBuffer) PlaneView.pathGroups[d.pathIndex].children.elementAt(d.stopPoints[0] / 2);
		// sx and sy are the held position, shifted like every path point by the line's start minus
		// the path's first point.
		float sx = d.x + seg.xs[d.stopPoints[0] % 2] - path.xs[0], sy = d.y + seg.ys[d.stopPoints[0] % 2] - path.ys[0];
		EnemyPlane2 e = new EnemyPlane2(d);
		int held = 0, ticks = 0;
		// The 1000-tick limit ends the loop if the enemy never finishes.
		while (!e.finished && ticks++ < 1000) {
			int step = e.pathStep;
			e.update(PlaneView.player);
			// Each tick places it at its path's point relative to the level file's start.
			assertEquals(d.x + path.xs[step] - path.xs[0], e.posX, 0.001);
			assertEquals(d.y + path.ys[step] - path.ys[0], e.posY, 0.001);
			if (e.posX == sx && e.posY == sy)
				held++;
		}
		assertEquals(d.stopDurations[0], held);
		// Every path point takes one tick, except the stop point, which holds for its duration; 10
		// points and a 5-tick stop give 14 ticks.
		assertEquals(path.count + d.stopDurations[0] - 1, ticks);
	}

	/** The first line of the loaded level whose type is in from..to. */
	private static LevelData line(int from, int to) {
		for (Object o : PlaneView.levelList)
			if (((LevelData) o).type >= from && ((LevelData) o).type <= to)
				return (LevelData) o;
		return null;
	}

	@Test
	public void hitEnemyFlashesAndUnturnedCropsAreStored() throws Exception {
		host = new GameHost();
		StageTest.load(host, 2);
		StageTest.hold(host, true);
		EnemyPlane2 e = new EnemyPlane2(line(0, 5));
		e.posX = 240;
		e.posY = 400;
		Bitmap plain = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Bitmap hit = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The same enemy at the same place is drawn before and after one point of damage, and the
		// two pictures must differ.
		e.draw(new Canvas(plain), new Paint());
		e.damage(1);
		e.draw(new Canvas(hit), new Paint());
		assertFalse(plain.sameAs(hit));
		// A crop with no flip, no scale and no turn is stored as it is.
		BitmapCache.transformedImages[15] = null;
		BitmapCache.prepareRotatedImage(15, 0, 0, 20, 30, 0, 0, 1, 1, true);
		assertEquals(20, BitmapCache.transformedImages[15].getWidth());
		assertEquals(30, BitmapCache.transformedImages[15].getHeight());
	}

	@Test
	public void boss102JumpsDownAndBack() throws Exception {
		host = new GameHost();
		StageTest.load(host, 2);
		StageTest.hold(host, true);
		EnemyPlane2 b = new EnemyPlane2(line(102, 102));
		// The jump starts from posY 200; the loop steps only while state 3 lasts, and at most 100
		// times.
		b.posY = 200;
		b.controller.setState(102, 3);
		float lowest = b.posY;
		for (int i = 0; i < 100 && b.controller.state == 3; i++) {
			b.controller.stage102Update();
			// Screen y grows downward, so the largest posY is the lowest point of the jump.
			lowest = Math.max(lowest, b.posY);
		}
		// 60 pixels down, a hold, the same 60 back up, then its dashes again.
		assertEquals(260, lowest, 0);
		assertEquals(200, b.posY, 0);
		assertEquals(2, b.controller.state);
	}
}
