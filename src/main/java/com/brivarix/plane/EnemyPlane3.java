/*
 * A shot sprite whose type, 0 to 12, indexes parallel tables of sheet cell, frame size and frame
 * count. Each update moves it one tick: type 11 first steps backwards, and type 10 is a beam that
 * follows a locked EnemyPlane2 and grows once deployed. Every other type travels speed pixels
 * along angle, where angle 0 points down the screen. draw then picks an unrotated cell, a rotated
 * BitmapCache copy or a chain of beam segments.
 */
package com.brivarix.plane;

import android.graphics.Canvas;
import android.graphics.Paint;

public class EnemyPlane3 extends Sprite {
	/**
	 * Type 10 gets life 40 and a starting length taken from the distance to a screen edge along
	 * angle, and it waits to deploy; every other type gets life 100 and is deployed at once.
	 */
	public EnemyPlane3(int type, float x, float y, int speed, double angle) {
		this.speed = speed;
		this.type = type;
		this.x = x;
		this.y = y;
		this.angle = angle;
		if (this.type == 10) {
			this.life = 40;
			if (angle == 0) {
				// Straight down to the bottom edge: viewHeight 800 and y 200 give 600.
				this.height = PlaneView.viewHeight - (int) this.y;
			} else if (angle > 0 && angle < Math.PI) {
				// viewWidth 480, x 80 and angle PI/6 (sine 0.5) give (480 - 80) / 0.5 = 800.
				this.height = (int) ((PlaneView.viewWidth - this.x) / Math
						.sin(angle));
			} else if (angle > Math.PI && angle < (2 * Math.PI)) {
				this.height = (int) (this.x / Math.sin(angle));
			} else if (angle == Math.PI) {
				this.height = (int) (this.y);
			}
			this.deployed = false;
		} else {
			this.life = 100;
			this.deployed = true;
		}
		this.timer = 0;
		// state holds this type's frame count; update wraps timer below it.
		this.state = frameCount[type];
		this.timer2 = 0;
	}

	/**
	 * Thirteen-entry tables indexed by type: the frame's top-left corner on the sheet, its size
	 * and its number of animation frames.
	 */
	public static final int[] srcX = { 0, 60, 0, 0, 120, 104, 122, 137, 152, 0,
			140, 0, 0 };
	public static final int[] srcY = { 52, 52, 26, 0, 39, 0, 0, 0, 0, 67, 0,
			0, 0 };
	public static final int[] frameWidth = { 15, 15, 26, 26, 18, 9, 15, 15, 15,
			60, 35, 17, 26 };
	public static final int[] frameHeight = { 15, 15, 26, 26, 11, 35, 39, 39,
			39, 20, 70, 59, 199 };
	public static final int[] frameCount = { 4, 4, 4, 4, 4, 2, 1, 1, 1, 2, 2, 1,
			1 };
	public static final int[] damageTable = { 1, 1, 2, 8, 2, 3, 4, 4, 4, 2, 5, 5,
			4 };
	public static int frameIndex = 0;
	/**
	 * Type 11 counts its opening recoil steps here, up to 5; type 10 counts its wait before
	 * deploying.
	 */
	public int timer2;
	public EnemyPlane2 target;
	public Anchor lockOffset;
	boolean deployed;

	public void update() {
		// These are type 11's first five updates: the first three each step 4 pixels against its
		// heading, and life does not drop during any of them.
		if (this.type == 11 && this.timer2 < 5) {
			if (this.timer2 <= 2) {
				this.x -= 4 * Math.sin(this.angle);
				this.y -= 4 * Math.cos(this.angle);
			}
			this.timer2++;
			if (this.timer2 > 5)
				this.timer2 = 5;
		} else {
			if (this.type == 10) {
				// A beam stays put until setTarget supplies both a target and an offset; once
				// locked, it moves with the target.
				if (this.target != null && this.lockOffset != null) {
					this.x = this.target.posX
							- this.target.imageWidth
							/ 2 + this.lockOffset.posX;
					this.y = this.target.posY
							- this.target.imageHeight / 2
							+ this.lockOffset.posY;
					// Eleven locked updates pass with length 0; on the update where timer2 passes
					// 10 the beam deploys, and after that its length runs from its top down to
					// viewHeight.
					if (!this.deployed) {
						this.timer2++;
						if (this.timer2 > 10)
							this.deployed = true;
						this.height = 0;
					} else
						this.height = (int) (PlaneView.viewHeight - (this.target.posY
								- this.target.imageHeight / 2 + this.lockOffset.posY));
				}
			} else {
				this.x += this.speed * Math.sin(this.angle);
				this.y += this.speed * Math.cos(this.angle);
			}
			// Type 10 expires after 41 life-consuming updates, counting down from 40; every other
			// type only clamps life at 0.
			this.life--;
			if (this.life < 0) {
				if (this.type == 10)
					this.expired = true;
				this.life = 0;
			}
		}
		this.timer++;
		if (this.timer >= this.state)
			this.timer = 0;
	}

	public void draw(Canvas canvas, Paint paint) {
		int i;
		int w;
		int h;
		int cellX;
		int cellY;
		int offsetX;
		int offsetY;
		double rotation;
		if (this.type == 10) {
			cellX = srcX[this.type];
			cellY = srcY[this.type];
			w = frameWidth[this.type];
			h = frameHeight[this.type];
			i = 0;
			if (this.deployed) {
				int id = 44;
				// h is replaced by the rotated segment height, which drives the segment count
				for (i = 0; i < (this.height / h) + 1; i++) {
					// Pointing straight down, segments stack h apart and the last is cut to the
					// remainder: height 150 with h 70 draws segments of 70, 70 and 10.
					if (this.angle == 0) {
						if (i == (this.height / h)) {
							GameScreenPainter.drawSprite(canvas, paint, id,
									PlaneView.viewOffsetX + this.x - (w / 2),
									PlaneView.viewOffsetY + this.y + i * h, w,
									this.height % h, cellX + frameIndex * w, cellY);
						} else {
							GameScreenPainter.drawSprite(canvas, paint, id,
									PlaneView.viewOffsetX + this.x - (w / 2),
									PlaneView.viewOffsetY + this.y + i * h, w,
									h, cellX + frameIndex * w, cellY);
						}
					} else {
						// The previous pass left the rotated size in w and h, so the raw frame
						// size is looked up again before rotating.
						cellX = srcX[this.type];
						cellY = srcY[this.type];
						w = frameWidth[this.type];
						h = frameHeight[this.type];
						BitmapCache.prepareRotatedImage(15, cellX + frameIndex * w, cellY,
								w, h, this.angle, 0, 1, 1, (i > 0) ? false
										: true);
						w = BitmapCache.transformedImages[15].getWidth();
						h = BitmapCache.transformedImages[15].getHeight();
						// Segment i sits i unrotated frame lengths (frameHeight) along the heading
						// from the beam's position.
						offsetX = (int) (PlaneView.viewOffsetX + this.x - w / 2 + (int) (i
								* Math.sin(angle) * frameHeight[this.type]));
						offsetY = (int) (PlaneView.viewOffsetY + this.y - h / 2 + (int) (i
								* Math.cos(angle) * frameHeight[this.type]));
						// Right-angle and sixth-of-a-turn headings get an extra shift; any other
						// heading gets none.
						if (this.angle == Math.PI / 2)
							offsetX += w / 2;
						else if (this.angle == Math.PI)
							offsetY -= h / 2;
						else if (this.angle == (Math.PI * 3) / 2)
							offsetX -= w / 2;
						else if (this.angle == Math.PI / 6) {
							offsetX += frameWidth[this.type] * Math.sin(Math.PI
									/ 6);
							offsetY += frameWidth[this.type] * Math.cos(Math.PI
									/ 6);
						} else if (this.angle == 2.6179938779914944) {
							// 5/6 PI
							offsetX += frameWidth[this.type] * Math.sin(Math.PI
									/ 6);
							offsetY -= frameWidth[this.type] * Math.cos(Math.PI
									/ 6);
						} else if (this.angle == 3.665191429188092) {
							// 7/6 PI
							offsetX -= frameWidth[this.type] * Math.sin(Math.PI
									/ 6);
							offsetY -= frameWidth[this.type] * Math.cos(Math.PI
									/ 6);
						} else if (this.angle == 5.759586531581287) {
							// 11/6 PI
							offsetX -= frameWidth[this.type] * Math.sin(Math.PI
									/ 6);
							offsetY += frameWidth[this.type] * Math.cos(Math.PI
									/ 6);
						}
						GameScreenPainter.drawSpriteSized(canvas, paint, 15,
								(float) (offsetX), (float) (offsetY), w, h, 0,
								0);
						id = 15;
					}
				}
			}
			GameScreenPainter.drawSprite(canvas, paint, 45,
					PlaneView.viewOffsetX + this.x - 44 + 3,
					PlaneView.viewOffsetY + this.y - 59, 89, 119,
					(89) * EnemyPlane2.tickCounter, 0);
		} else {
			w = frameWidth[this.type];
			h = frameHeight[this.type];
			cellX = 0;
			cellY = 0;
			if (this.type == 4) {
				cellX = srcX[this.type];
				cellY = srcY[this.type] + this.timer * h;
			} else {
				cellX = srcX[this.type] + this.timer * w;
				cellY = srcY[this.type];
			}
			if (this.type == 11) {
				if (this.angle != 0) {
					BitmapCache.prepareRotatedImage(4, 0, 0, w, h, angle, 0, 1, 1,
							true);
					w = BitmapCache.transformedImages[4].getWidth();
					GameScreenPainter.drawSpriteSized(canvas, paint, 4,
							PlaneView.viewOffsetX + this.x - w / 2,
							PlaneView.viewOffsetY + this.y - h / 2, w, h, cellX, cellY);
					// Once the recoil steps are over, a second rotated piece from image 51 is
					// drawn 28 pixels back along the heading; its column is timer half-widths
					// across.
					if (this.timer2 > 2) {
						w = this.timer * BitmapCache.images[51].getWidth() / 2;
						BitmapCache.prepareRotatedImage(5, w, 0,
								BitmapCache.images[51].getWidth() / 2,
								BitmapCache.images[51].getHeight(), angle, 0, 1, 1,
								true);

						int offset = 28;
						int rotatedWidth = BitmapCache.transformedImages[5].getWidth();
						float backX = offset * (float) Math.sin(angle)
								+ (float) (rotatedWidth / 2) * (float) Math.sin(angle);
						float backY = offset * (float) Math.cos(angle);
						GameScreenPainter.drawSpriteSized(canvas, paint, 5,
								PlaneView.viewOffsetX + this.x - rotatedWidth / 2 - backX,
								PlaneView.viewOffsetY + this.y - h / 2 - backY,
								rotatedWidth, h, cellX, cellY);
					}
				} else {
					GameScreenPainter.drawSprite(canvas, paint, 50,
							PlaneView.viewOffsetX + this.x - w / 2,
							PlaneView.viewOffsetY + this.y - h / 2, w, h, cellX, cellY);
					GameScreenPainter.drawSprite(canvas, paint, 51,
							PlaneView.viewOffsetX + this.x - w / 2,
							PlaneView.viewOffsetY + this.y - h / 2, w, h, cellX, cellY);
				}
			} else if (((this.angle != 0) && ((this.type >= 5 && this.type <= 8) || (this.type == 12)))
					|| ((this.angle != Math.PI / 2) && (this.type == 9))) {
				// Type 9 is rotated unless angle is PI/2, because its rotation is angle - PI/2,
				// which is 0 there; types 5 to 8 and 12 are rotated unless angle is 0.
				int id = 13;
				w = timer * frameWidth[this.type];
				rotation = this.angle;
				int rowOffset = 0;
				if (this.type == 8)
					id = 13;
				else if (this.type == 12)
					id = 21;
				if (this.type == 4) {
					w = 0;
					rowOffset = timer * frameHeight[this.type];
				} else if (this.type == 9) {
					rotation -= Math.PI / 2;
				}
				BitmapCache.prepareRotatedImage(id, w + srcX[this.type],
						rowOffset + srcY[this.type], frameWidth[this.type],
						frameHeight[this.type], rotation, 0, 1, 1, true);
				w = BitmapCache.transformedImages[id].getWidth();
				h = BitmapCache.transformedImages[id].getHeight();
				GameScreenPainter.drawSpriteSized(canvas, paint, id,
						PlaneView.viewOffsetX + this.x - w / 2,
						PlaneView.viewOffsetY + this.y - h / 2, w, h, 0, 0);
			} else {
				GameScreenPainter.drawSprite(canvas, paint, 49,
						PlaneView.viewOffsetX + this.x - w / 2,
						PlaneView.viewOffsetY + this.y - h / 2, w, h, cellX, cellY);
			}
		}
	}

	public void setTarget(EnemyPlane2 target, Anchor lockOffset) {
		this.target = target;
		this.lockOffset = lockOffset;
	}

	/**
	 * Takes the box's centre and size. The sprite spans x - speedX/2 to x + speedX/2 (and likewise
	 * in y), and it misses when that span ends at or before the box's near edge or starts at or
	 * past its far edge. For example, centre 100 and w 20 give edges 90 to 110, and x 85 with
	 * speedX 8 spans 81 to 89, so the result is false.
	 */
	public boolean hitTest(int posX, int posY, int w, int h) {
		float oldPosX = this.x - this.speedX / 2.0F;
		float oldPosY = this.y - this.speedY / 2.0F;
		posX -= w / 2;
		posY -= h / 2;
		if (oldPosX >= posX && oldPosX >= posX + w)
			return false;
		if (oldPosX <= posX && oldPosX + this.speedX <= posX)
			return false;
		if (oldPosY >= posY && oldPosY >= posY + h)
			return false;
		if (oldPosY <= posY && oldPosY + this.speedY <= posY)
			return false;
		return true;
	}
}
