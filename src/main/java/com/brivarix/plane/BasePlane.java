/*
 * Holds the position, size, image, hit-box, speed, power, health and animation fields that the
 * plane types share. init, hit and addScore have empty bodies here, and getX and getY return posX
 * and posY.
 */
package com.brivarix.plane;

/**
 * State shared by the player's plane and the enemies. health is the hit points.
 */
public class BasePlane {

	public int type;
	public float posX, posY;
	public int width, height;
	public int imageId, imageWidth, imageHeight;
	public int hitWidth, hitHeight;
	public int speed, power;
	public float health;
	public int maxHealth;
	public boolean destroyed;
	public int frame, moveState, stateTimer, baseFallSpeed;

	public void init() {
	}

	public void hit(float amount) {
	}

	public void addScore(int value) {
	}

	public float getX() {
		return posX;
	}

	public float getY() {
		return posY;
	}
}
