/*
 * Fires enemy bullets for one firing pattern, one step per update call. Type 0 sweeps angle from
 * startAngle toward angleLimit, and type 1 fires a single bullet after a delay. Each bullet is
 * added to PlaneView.enemyBullets, and finished marks the end of the pattern.
 */
package com.brivarix.plane;

import android.util.Log;

class MovementPath {
	public int type;
	public int frameCount;
	public float startX;
	public float startY;
	public int bulletKind;
	public int bulletSpeed;
	public double startAngle;
	public double angle;
	public double angleStep;
	public double angleLimit;
	public boolean finished;

	/**
	 * endAngle becomes angleLimit, the end angle of the sweep.
	 */
	public MovementPath(int type, int x, int y, int bulletKind, int bulletSpeed,
			double startDirection, double endAngle, double turnRate) {
		this.type = type;
		startX = x;
		startY = y;
		this.bulletKind = bulletKind;
		this.bulletSpeed = bulletSpeed;
		startAngle = startDirection;
		angle = startDirection;
		angleStep = turnRate;
		angleLimit = endAngle;
		finished = false;
	}

	public void update() {
		boolean shouldFire = false;
		if (type == 0) {
			// Example: start 0, step 0.5, limit 1.5 fires at 0.5 and 1.0, then reaches 1.5,
			// finishes, and does not fire. A zero step logs an error and never finishes.
			angle += angleStep;
			if (angleStep > 0.0D) {
				if (angle >= angleLimit)
					finished = true;
				else
					shouldFire = true;
			} else if (angleStep < 0.0D) {
				if (angle <= angleLimit)
					finished = true;
				else
					shouldFire = true;

			} else {
				Log.e("Plane", "anglePreFrame can not to be zero !");
			}

		} else if (type == 1) {
			// frameCount starts at 0, so the seventh call finishes and fires once at the unchanged
			// startAngle.
			frameCount += 1;
			if (frameCount > 6) {
				finished = true;
				shouldFire = true;
			}
		}
		if (shouldFire){
			PlaneView.enemyBullets.addElement(new EnemyPlane3(bulletKind, startX, startY, bulletSpeed, angle));
		}
	}
}
