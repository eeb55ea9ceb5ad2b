package com.brivarix.plane;

/**
 * remaining starts equal to the full duration d.
 */
class Anchor {
	public Anchor(int x, int y, int w, int h, int c, int d) {
		this.posX = x;
		this.posY = y;
		this.width = w;
		this.height = h;
		this.cooldown = c;
		this.duration = d;
		this.remaining = d;
	}

	public float posX, posY;
	public int width, height;
	public int cooldown;
	public int duration;
	public int remaining;
}
