/*
 * Moves an enemy along its angle on each update and draws it from a sprite sheet chosen by type.
 * update adds speed * sin(angle) to x and speed * cos(angle) to y. Type 3 also slows down, pauses
 * and then climbs faster. draw centres the image on x,y, shifted by PlaneView.viewOffsetX. It
 * reads shared state: PlayerPlane.weaponUpgrade as the default sheet column, PlayerPlane.mode and
 * sharedFrame for type 2, and a BitmapCache image for type 1 that is rotated on first draw and
 * reused afterwards.
 */
package com.brivarix.plane;

import android.graphics.Canvas;
import android.graphics.Paint;

public class EnemyPlane extends Sprite {
	
	/**
	 * Sheet column used only when drawing type 4; nothing shown changes it from 0.
	 */
	public int spriteFrame;
	int weaponLevel;
	public int rotatedSlot;
	public int side;
	public int spriteId;
	public int phaseCounter;
	public int animFrame;
	public double speed2;
	public boolean rotated;
	
	/**
	 * Every per-type table here is indexed directly by type.
	 */
	public static final int[] typeDamages = { 1, 1, 3, 5, 3, 1 };
	public static final int[] typeSpeeds = { 30, 30, 60, 12, 50, 30 };
	public static final int[] typeSpriteX = { 0, 0, 0, 0, 0 };
	public static final int[] typeSpriteY = { 118, 56, 0, 0, 0 };
	public static final int[] typeWidths = { 23, 32, 66, 15, 26 };
	public static final int[] typeHeights = { 32, 62, 70, 54, 199 };
	public static final double[][] typeAngles = {
			{ 1.5707963267948966, 4.71238898038469 },
			{ 1.5707963267948966, 4.71238898038469, 0.7853981633974483, -0.7853981633974483 },
			{ 1.5707963267948966, 4.71238898038469, 0.5235987755982988, 
				1.0471975511965976,
				5.759586531581287, 
				5.235987755982989 },
			{ 1.5707963267948966, 4.71238898038469, 0.3490658503988659, 0.6981317007977318,
				1.0471975511965976, -0.3490658503988659, -0.6981317007977318, -1.0471975511965976 } };
			
	/**
	 * Static, so every type 2 enemy shows the same sheet column at once.
	 */
	public static int sharedFrame = 0;

	public EnemyPlane(int type, int weaponLevel, float x, float y, float angle, int cacheSlot, boolean rotated) {
		this.type = type;
		this.weaponLevel = weaponLevel;
		this.x = x;
		this.y = y;
		
		// spriteId is read only by the final, generic draw branch.
		if (type == 2) {
			this.spriteId = 140;
		} else {
			this.spriteId = 133;
		}
		
		this.width = typeWidths[type];
		this.height = typeHeights[type];
		this.angle = angle;
		// speed comes from typeSpeeds. speedX, speedY and speed2 hold the width, height and angle
		// rather than velocities.
		this.speed = typeSpeeds[type];
		this.rotated = rotated;
		// The cacheSlot argument is stored as rotatedSlot, which is the cache slot for the
		// rotated image. The spriteFrame field itself starts at 0.
		this.rotatedSlot = cacheSlot;
		this.speedX = width;
		this.speedY = height;
		this.speed2 = angle;
		this.damage = typeDamages[type];
		this.side = 0;
		this.spriteFrame = 0;
	}

	public void update() {
		boolean holding = false;

		// Type 3 dive: while angle is not Math.PI, speed drops by 1 per update and the plane holds
		// still from phaseCounter 9. Starting from speed 12, it moves on updates 1 to 8 and holds
		// on updates 9 to 11. On update 11 speed is reset to 30 and angle to Math.PI, and the
		// plane still does not move that update. After that, speed grows by 5 per update, so the
		// next step is 35.
		if (type == 3) {
			if (angle != Math.PI) {
				phaseCounter++;
				speed--;
				if (phaseCounter >= 9) {
					holding = true;
				}
				if (phaseCounter > 10) {
					phaseCounter = 0;
					speed = 30;
					angle = Math.PI;
				}
			} else {
				speed+=5;
				holding = false;
			}	
		}
		
		if (!holding) {
			// Angle 0 increases y and Math.PI decreases it, because y uses cos and x uses sin.
			this.x += speed * Math.sin(angle);
			this.y += speed * Math.cos(angle);
		}

		// Alternates 0 and 1 each update; it picks the flame cell in the type 3 draw.
		animFrame++;
		if (animFrame > 1) {
			animFrame = 0;
		}
	}

	public void draw(Canvas canvas, Paint paint) {
		int imageIdx = this.rotatedSlot;
		// Default sheet column for the generic branch and for the rotated type 1 source rectangle.
		int cell = PlayerPlane.weaponUpgrade;
		
		if (type == 4) {
			GameScreenPainter.drawSprite(canvas, paint, 136, PlaneView.viewOffsetX + this.x - typeWidths[type] / 2, this.y
					- typeHeights[type] / 2, typeWidths[type], typeHeights[type], this.spriteFrame * typeWidths[type], 0);
		} else if (type == 2 && PlayerPlane.mode != 3) {
			// This branch runs only when PlayerPlane.mode is not 3; in mode 3 a type 2 enemy falls
			// through to the generic branch and uses sharedFrame.
			if (weaponLevel == 3) {
				// 35x60 cells in sheet 137 start at x 140, so sharedFrame 1 gives srcX 175.
				int srcX = sharedFrame * 35 + 140;
				GameScreenPainter.drawSprite(canvas, paint, 137, PlaneView.viewOffsetX + this.x - 35 / 2, this.y  - 60 / 2,
						35, 60, srcX, 0);
			} else {
				GameScreenPainter.drawSprite(canvas, paint, 136, PlaneView.viewOffsetX + this.x - typeWidths[type] / 2, this.y
						- typeHeights[type] / 2, typeWidths[type], typeHeights[type], 0, 0);
			}
		} else if (type == 3) {
			canvas.drawBitmap(BitmapCache.images[134], PlaneView.viewOffsetX + this.x - typeWidths[type] / 2, this.y
					- typeHeights[type] / 2, paint);
			boolean showFlame = false;
			// The flame shows while climbing at Math.PI, or during the pause at phaseCounter 9 and
			// above, drawn 27 pixels below the centre.
			if (angle == Math.PI) {
				showFlame = true;
			} else {
				if (angle != Math.PI && phaseCounter >= 9) {
					showFlame = true;
				}
			}
			if (showFlame) {
				GameScreenPainter.drawSprite(canvas, paint, 135, PlaneView.viewOffsetX + this.x - 15 / 2, this.y + 27,
						15, 21, animFrame * 15, 0);
			}
		} else if (type == 1 && rotated && rotatedSlot != -1) {
			// The rotated path needs a slot other than -1 because rotatedSlot indexes
			// BitmapCache.transformedImages.
			imageIdx = this.rotatedSlot;

			// The rotated bitmap is built once per rotatedSlot and then reused. width and height
			// take its size.
			if (BitmapCache.transformedImages[imageIdx] == null) {
				int srcX = typeSpriteX[type] + cell
						* typeWidths[type];
				int srcY = typeSpriteY[type];
				int srcW = typeWidths[type];
				int srcH = typeHeights[type];
				// Rotation is measured from Math.PI, so an angle of Math.PI builds an unrotated
				// image.
				double rotation = this.angle - Math.PI;
				int rotFlip = 0;
				float scaleX = 1.0F;
				float scaleY = 1.0F;
				boolean flip = false;
				BitmapCache.prepareRotatedImage(imageIdx, srcX, srcY, srcW, srcH,
						rotation, rotFlip, scaleX, scaleY, flip);
			}
			// Taken from the rotated bitmap, whose size can differ from the source cell, so the
			// image centres correctly.
			this.width = BitmapCache.transformedImages[imageIdx].getWidth();
			this.height = BitmapCache.transformedImages[imageIdx].getHeight();
			GameScreenPainter.drawSpriteSized(canvas, paint, imageIdx, PlaneView.viewOffsetX + this.x
					- this.width / 2, this.y - this.height / 2, this.width,
					this.height, 0, 0);
		} else {
			// Type 2 cycles with the shared frame instead of the player's weapon upgrade.
			if (type == 2) {
				cell = sharedFrame;
			}
			
			// Source x is typeSpriteX + cell * width; for example, type 0 with cell 2 reads x 46,
			// y 118.
			GameScreenPainter.drawSprite(canvas, paint, this.spriteId, PlaneView.viewOffsetX + this.x
					- typeWidths[type] / 2, this.y - typeHeights[type] / 2,
					typeWidths[type], typeHeights[type], typeSpriteX[type] + cell
							* typeWidths[type], typeSpriteY[type]);
		}
	}
}
