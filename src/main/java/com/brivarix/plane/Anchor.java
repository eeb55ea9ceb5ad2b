package com.brivarix.plane;

/**
 * remaining starts equal to the full duration.
 */
class Anchor {
	public Anchor(int x, int y, int w, int h, int cooldown, int duration) {
		this.posX = x;
		this.posY = y;
		this.width = w;
		this.height = h;
		this.cooldown = cooldown;
		this.duration = duration;
		this.remaining = duration;
	}

	public float posX, posY;
	public int width, height;
	public int cooldown;
	public int duration;
	public int remaining;
}
