/*
 * An enemy that closes in on a target point on each chase call, fires a shot downward every
 * eleventh call and flashes briefly after each shot. draw shows one of four 29-pixel-wide frames,
 * plus an overlay while flashing.
 */
package com.brivarix.plane;

import android.graphics.Canvas;
import android.graphics.Paint;

class Seeker {
	public Seeker(float posX, float posY) {
		this.posX = posX;
		this.posY = posY;
		this.width = 29;
		this.height = 57;
		this.fireCooldown = 10;
		this.active = true;
		this.flashing = false;
		this.flashTimer = 0;
	}

	public void deactivate() {
		this.active = false;
	}

	public void chase(float targetX, float targetY) {
		this.fireCooldown--;
		// A flash set on a firing call lasts through the following call and ends on the second
		// call after.
		if (this.flashing) {
			flashTimer++;
			if (flashTimer > 1) {
				flashTimer = 0;
				this.flashing = false;
			}
		}
		// fireCooldown starts at 10 and drops on every call, so the first shot comes on call 11
		// and the next every 11 calls after that.
		if (this.fireCooldown < 0) {
			this.flashing = true;
			this.flashTimer = 0;
			this.fireCooldown = 10;
			EnemyPlane shot = new EnemyPlane(4, 0, this.posX, this.posY
					- this.height, (float) Math.PI, -1, false);
			shot.spriteFrame = 1;
			PlaneView.projectiles.addElement(shot);
		}
		frame++;
		if (frame >= 4)
			frame = 0;
		// The step is a fifth of the whole-pixel distance, at least 4: distance 100 gives 20,
		// while distance 10 gives 2, which is raised to 4.
		this.speed = (int) Math
				.sqrt((targetX - this.posX) * (targetX - this.posX)
						+ (targetY - this.posY) * (targetY - this.posY))
				* 40 / 200;
		if (this.speed <= 4)
			this.speed = 4;
		this.posX += this.speed
				* Math.sin(Math.atan2(targetX - this.posX, targetY - this.posY));
		// This bearing is recomputed after posX has moved, so the y step uses the updated x.
		this.posY += this.speed
				* Math.cos(Math.atan2(targetX - this.posX, targetY - this.posY));
	}

	public void draw(Canvas canvas, Paint paint) {
		GameScreenPainter.drawSprite(canvas, paint, 148, PlaneView.viewOffsetX
				+ this.posX - this.width / 2, PlaneView.viewOffsetY + this.posY
				- this.height / 2, width, height, frame * width, 0);
		if (this.flashing) {
			canvas.drawBitmap(BitmapCache.images[149], PlaneView.viewOffsetX
					+ this.posX - this.width / 2 - 2, PlaneView.viewOffsetY
					+ this.posY - this.height / 2 - 18, paint);
		}
	}

	public void activate() {
		this.active = true;
	}

	/**
	 * True while the seeker is active: its callers move, draw and explode those.
	 */
	public boolean isActive() {
		return this.active;
	}

	int width;
	int height;
	int fireCooldown;
	int frame;
	int speed;
	float posX, posY;
	boolean active;
	boolean flashing;
	int flashTimer;
}
