/*
 * Scrolls two stacked images, imgId and imgId + 1, down an 800-pixel-tall area and wraps each one
 * back above the other once it falls off. scroll picks a speed from PlaneView's state and phase
 * and ramps it up and down once a boss appears; draw clears the view to black and paints both
 * images.
 */
package com.brivarix.plane;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScrollingBackground {
	public ScrollingBackground(int imgId, int offset) {
		int[] ids = { imgId, imgId + 1 };
		this.count = ids.length;
		this.widths = new int[this.count];
		this.heights = new int[this.count];
		this.positions = new int[this.count][2];
		this.imageIds = new int[this.count];
		this.imageIds = ids;
		for (int i = 0; i < this.count; i++) {
			this.widths[i] = BitmapCache.images[ids[i]].getWidth();
			this.heights[i] = BitmapCache.images[ids[i]].getHeight();
		}
		// The first image's bottom sits at y 800 and the second sits directly above it: heights
		// 1000 and 1000 give tops -200 and -1200, and totalHeight 1200.
		int startY = 0;
		for (int i = 0; i < this.count; i++) {
			this.positions[i][0] = 0;
			if (i == 0) {
				startY = 800 - this.heights[0];
				this.positions[0][1] = startY;
			} else {
				this.positions[i][1] += startY - this.heights[i];
			}
		}
		this.totalHeight = 0;
		for (int i = 0; i < this.count; i++)
			this.totalHeight += this.heights[i];
		this.totalHeight -= 800;
		scrollTimer = 0;
		scrollSpeed = 0;
	}

	public int getImageWidth() {
		if (this.widths != null)
			return this.widths[0];
		else
			return -1;
	}

	public void draw(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		canvas.drawRect(new Rect(0, 0, PlaneView.viewWidth,
				PlaneView.viewHeight), paint);
		for (int j = 0; j < this.count; j++) {
			GameScreenPainter.drawSprite(canvas, paint, this.imageIds[j],
					(float) (PlaneView.viewOffsetX + this.positions[j][0]),
					(float) (PlaneView.viewOffsetY + this.positions[j][1]),
					this.widths[j], this.heights[j], 0, 0);
		}
	}

	public void scroll() {
		// This static ramp is shared by every instance: 50 ticks of +2 bring scrollSpeed to 100,
		// then it drops by 1 per tick, and at -1 the timer stops the ramp.
		if (PlaneView.bossActive && scrollTimer != -1) {
			scrollTimer++;
			if (scrollTimer <= 50) {
				scrollSpeed += 2;
			} else {
				scrollSpeed--;
				if (scrollSpeed < 0) {
					scrollSpeed = 0;
					scrollTimer = -1;
				}
			}
		}
		int speed = 1;
		// Outside state 3 the speed is 1; in phase 0, a negative fallSpeed also falls back to 1.
		if (PlaneView.phase == 0 && PlaneView.currentState == 3) {
			speed = PlayerPlane.fallSpeed >= 0 ? PlayerPlane.fallSpeed : 1;
		} else if (PlaneView.currentState == 3) {
			speed = 2 + scrollSpeed;
		}
		// Only phase 2 during currentState 3 holds the background still.
		if ((PlaneView.phase != 2 && PlaneView.currentState == 3)
				|| PlaneView.currentState != 3) {
			for (int i = 0; i < count; i++) {
				positions[i][1] += speed;
				// Once an image's top passes 800 it jumps above the other image and keeps its
				// overshoot: with totalHeight 1200, a top of 803 becomes -1200 + 1 + 3 = -1196.
				if (positions[i][1] >= 800) {
					positions[i][1] = -this.totalHeight + 1
							+ (positions[i][1] - 800);
				}
			}
		}
		// spawnTick still counts in phase 2, while the background stands still.
		if (PlaneView.phase != 3 && PlaneView.phase != 0
				&& PlaneView.currentState == 3) {
			PlaneView.spawnTick++;
		}
	}

	public int count;
	public int[] widths, heights, imageIds;
	public int[][] positions;
	public int totalHeight;
	public static int scrollTimer;
	public static int scrollSpeed;
}
