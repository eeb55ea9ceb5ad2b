/*
 * A pickup that PlaneView.spawnPickups creates, one for each drop bit that is set. On each stage
 * tick PlaneView calls update with the player's position. It then calls hitTest with a 120-pixel
 * box to magnetize coins and gems, and with half the player's hit box to collect. drawFrame calls
 * draw. update drifts the pickup straight down until magnetized is set, and after that steps it
 * towards the player by speed, which PlaneView raises while the player drags.
 */
package com.brivarix.plane;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A pickup. kind is one drop bit: 1 health, 2 bomb, 4 weapon, 8 shield, 16 wingman, 32 coin,
 * 64 gem, 128 energy. It drifts down, and once magnetized it homes on the player at speed.
 */
class Enemy {
	public float posX, posY, speed, offsetX, offsetY, startOffsetX, startOffsetY;
	public int kind, color, weaponType;
	public boolean magnetized;

	public Enemy(float x, float y, int kind) {
		this.posX = x;
		this.posY = y;
		this.kind = kind;
		this.speed = 2;
		// A coin is yellow, worth 100 in the view's scoring; a weapon pickup carries type 0 to 2.
		this.color = Color.YELLOW;
		this.weaponType = (int) (Math.random() * 3);
	}

	public void update(float playerX, float playerY) {
		if (!magnetized) {
			posY += speed;
			return;
		}
		offsetX = playerX - posX;
		offsetY = playerY - posY;
		float dist = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
		// Snapping once the pickup is within one step stops it from overshooting the player. With
		// speed 20 and the player 15 away, it lands exactly on the player. Otherwise the offset is
		// scaled to length speed: offset (30, 40) at distance 50 moves it by (12, 16).
		if (dist <= speed) {
			posX = playerX;
			posY = playerY;
		} else {
			posX += offsetX * speed / dist;
			posY += offsetY * speed / dist;
		}
	}

	/**
	 * True when this pickup lies inside the w by h box centred on x, y.
	 */
	public boolean hitTest(int x, int y, int w, int h) {
		return Math.abs(posX - x) < w / 2 && Math.abs(posY - y) < h / 2;
	}

	/**
	 * Images 106-113 by kind bit; 110 is the 8-cell coin sheet (42 px) and 113 the 3-cell weapon
	 * sheet (52 px). The others are drawn whole.
	 */
	public void draw(Canvas canvas, Paint paint) {
		int[] ids = { 106, 107, 113, 108, 109, 110, 111, 112 };
		// numberOfTrailingZeros turns the single drop bit into a table index: kind 32 gives 5,
		// which is image 110. kind must be exactly one bit from 1 to 128. A kind of 0 gives index
		// 32, and a higher bit gives an index past the eight entries.
		int id = ids[Integer.numberOfTrailingZeros(kind)];
		int w = kind == 32 ? 42 : kind == 4 ? 52 : BitmapCache.images[id].getWidth();
		int h = kind == 32 || kind == 4 ? w : BitmapCache.images[id].getHeight();
		// Coins animate by PlaneView.spawnTick modulo 8, and weapon pickups show the cell for
		// their weaponType. The source x is the cell times the cell width, so weaponType 2 reads
		// from x 104.
		int cell = kind == 32 ? PlaneView.spawnTick % 8 : kind == 4 ? weaponType : 0;
		GameScreenPainter.drawSprite(canvas, paint, id, PlaneView.viewOffsetX + posX - w / 2,
				PlaneView.viewOffsetY + posY - h / 2, w, h, cell * w, 0);
	}
}
