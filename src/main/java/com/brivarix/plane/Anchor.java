/*
 * Data holder of a float position plus integer bullet and timing settings; EnemyPlane3 adds posX
 * and posY to a locked target's top-left corner.
 */
package com.brivarix.plane;

/**
 * remaining starts equal to the full duration.
 */
class Anchor {
	public Anchor(int x, int y, int bulletType, int shotPattern, int bulletSpeed, int duration) {
		this.posX = x;
		this.posY = y;
		this.bulletType = bulletType;
		this.shotPattern = shotPattern;
		this.bulletSpeed = bulletSpeed;
		this.duration = duration;
		this.remaining = duration;
	}

	public float posX, posY;
	public int bulletType, shotPattern;
	public int bulletSpeed;
	public int duration;
	public int remaining;
}
