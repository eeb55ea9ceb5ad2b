/*
 * Public fields shared by moving objects such as EnemyPlane: position, size, angle, speed, damage
 * and type.
 */
package com.brivarix.plane;

public class Sprite {
	
	public int life;
	public int state;
	public int timer;
	public int damage;
	
	public float speedX;
	public float speedY;
	public int speed;
	public double angle;
	public float x;
	public float y;
	public int width;
	public int height;
	public int type;
	boolean expired;

}
