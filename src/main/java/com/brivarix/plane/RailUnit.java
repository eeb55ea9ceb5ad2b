/*
 * Plain holder of one carousel card's slot, level number, position and scale; the constructor sets
 * all but scaleStep.
 */
package com.brivarix.plane;

/**
 * A level card of the level-select carousel; slot 0 is the selected card, <0 left, >0 right.
 */
class RailUnit {
	public int slot, level;
	public float posX, posY, scale, scaleStep;

	public RailUnit(int slot, float x, float y, float scale, int level) {
		this.slot = slot;
		posX = x;
		posY = y;
		this.scale = scale;
		this.level = level;
	}
}
