/*
 * Holds the player plane's position, health, shield, charge and weapon state, with many static
 * fields shared with other classes. moveTo runs once per tick. It applies a pending drag, counts
 * down timers, runs the entry and exit flights and advances the mode machine. setState(1) starts a
 * transformation whose frame counts up to 16 and then calls setState(3). Mode 3 drains charge
 * until it calls setState(2), which counts frame down and ends in setState(0). hit spends the
 * shield before health, and draw layers the plane, effects and shield from these fields.
 */
package com.brivarix.plane;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class PlayerPlane extends BasePlane {

	/**
	 * Shield points; while shieldActive they absorb hits in place of health.
	 */
	int shieldTimer;
	int blinkCounter;
	public int blinkPhase;
	int flashTimer;
	int bombFrame;
	int flashFrame;

	public int animStep;
	public int weaponLevel;
	public int weaponType;
	public int subWeaponLevel;
	public int subWeaponType;
	public int spareSlot;
	/**
	 * Distance the last drag target was clamped by; it is fed back into PlaneView.touchOffsetX and
	 * then zeroed.
	 */
	public float overflowX;
	public float overflowY;
	public int moveCooldown;
	public int score;
	/**
	 * Ranges from 0 to 500; addKills fills it in mode 0 and moveTo drains it in mode 3.
	 */
	public int charge;
	public boolean wingsKept;
	public boolean dragging;
	public boolean dying;
	public int lives;
	public int[] bestScores;
	public int[] bestStars;
	public int spriteId;
	public static int extraLives;

	boolean justHit;
	boolean invincible;
	int invulnerableTimer;
	boolean flashing;
	public boolean entering;

	int maxShieldTimer;
	/**
	 * Ranges from 0 to 3 and indexes spriteIds; EnemyPlane also reads it.
	 */
	public static int mode;
	static boolean shieldActive;
	public static int fuelLevel;
	public static int bombs;
	public static int shieldUpgrade;
	public static int weaponUpgrade;
	public static int energyLevel;
	public static int shieldLevel;
	public static int coins;

	public static int[] upgradeLevels;
	public static int wingCount;
	public static int bonusBombs;
	public static int chargeUpgrade;
	public static int maxFuel;
	public static int wingUpgrade;
	public static int fallSpeed;

	public static final int[] wingOffsetX = { 0, -22, 22 };
	public static final int[] wingOffsetY = { 0, -6, -6 };
	/**
	 * frameOffsets, frameIndices, frameSprites and frameDurations are indexed by shieldLevel 0 to
	 * 6; frameIndices selects the row of frameSizes.
	 */
	public static final int[][] frameSizes = { { 153, 75 }, { 153, 75 },
			{ 149, 149 }, { 149, 149 }, { 149, 149 }, { 170, 150 },
			{ 170, 150 } };
	public static final int[][] frameOffsets = { { 0, -30 }, { 0, -30 },
			new int[2], new int[2], new int[2], new int[2], new int[2] };
	public static final int[] frameIndices = { 0, 0, 2, 2, 2, 5, 5 };
	public static final int[] frameSprites = { 150, 150, 152, 152, 152, 153,
			153 };
	public static final int[] frameDurations = { 1, 1, 6, 6, 6, 5, 5 };
	public static final int[] spriteIds = { 141, 142, 142, 143 };

	public PlayerPlane() {
		init();
	}

	/**
	 * True during either transition animation, which pauses the moveCooldown countdown.
	 */
	public static boolean isTransforming() {
		if (PlayerPlane.mode == 1) {
			return true;
		} else if (PlayerPlane.mode == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Starts at 270,800, invincible, with a hit box half the sprite size.
	 */
	@Override
	public void init() {
		this.type = 3;
		mode = 0;
		this.posX = 270;
		this.posY = 800;
		this.spriteId = spriteIds[mode];
		this.width = 103;
		this.height = 128;
		this.baseFallSpeed = 30;
		fallSpeed = baseFallSpeed;
		this.frame = 1;
		this.blinkPhase = 0;
		this.moveState = 2;
		this.stateTimer = 30;
		this.overflowX = 0;
		this.overflowY = 0;
		this.weaponLevel = 0;
		this.weaponType = 0;
		this.hitWidth = width / 2;
		this.hitHeight = height / 2;
		this.maxHealth = 60;
		this.charge = 0;
		this.blinkCounter = 0;
		this.justHit = false;
		this.bestScores = new int[6];
		this.bestStars = new int[6];
		this.invincible = true;
		this.invulnerableTimer = 0;
	}

	@Override
	public void hit(float amount) {
		// Nothing drains while entering or invincible. While the shield is active, health is not
		// used until shieldTimer reaches zero.
		if (!entering && !invincible) {
			// The shield takes the whole hit even when the hit is larger than what is left; the
			// excess is not passed on to health.
			if (shieldActive) {
				// The cast truncates, so a fractional amount still costs a whole unit: 10 - 0.5
				// becomes 9.
				shieldTimer = (int) (shieldTimer - amount);
				if (shieldTimer <= 0) {
					shieldActive = false;
				}
				justHit = true;
			} else {
				// The transformed mode burns health at half rate.
				if (mode == 3) {
					health -= amount / 2;
				} else {
					health -= amount;
				}
				if (health <= 0) {
					health = 0;
					destroyed = true;
					dying = true;
				}
				if (health == 0) {
					fuelLevel = 0;
				} else {
					// Maps health onto display steps starting at 1: 60 gives 7, 30 gives 4 and 0.5
					// gives 1. Only exactly zero shows 0.
					fuelLevel = (int) (health * 6f / 60 + 1);
				}
			}
		}
	}
	
	public void moveTo(float destX, float destY) {
		// dragging is cleared after use, so each time it is set, only one move is applied.
		if (dragging && !entering) {
			moveCooldown = 0;

			this.posX = destX;
			this.posY = destY;

			// Clamps the plane inside a 540x800 area and records the shift. With width 103 and
			// destX 20, posX becomes 51 and overflowX becomes 31.
			if (this.posX - width / 2 < 0) {
				this.posX = width / 2;
				overflowX = this.posX - destX;
			}

			if (this.posX + width / 2 > 540) {
				this.posX = 540 - width / 2;
				overflowX = this.posX - destX;
			}

			if (this.posY - height / 2 < 0) {
				this.posY = height / 2;
				overflowY = this.posY - destY;

			}

			if (this.posY + height / 2 > 800) {
				this.posY = 800 - height / 2;
				overflowY = this.posY - destY;
			}

			this.dragging = false;

			// The clamp shift is taken off PlaneView.touchOffsetX, truncated to int, so an
			// overflow of 31 lowers it by 31.
			if (overflowX != 0) {
				PlaneView.touchOffsetX = (int) (PlaneView.touchOffsetX - overflowX);
				overflowX = 0;
			}
			
			if (overflowY != 0) {
				PlaneView.touchOffsetY = (int) (PlaneView.touchOffsetY - overflowY);
				overflowY = 0;
			}

			// frame returns to 1 once this has counted down to zero.
			moveCooldown = 20;
		}

		// These timers count down toward 0 in every phase except 0, 3 and 4.
		if (PlaneView.phase != 0 && PlaneView.phase != 3
				&& PlaneView.phase != 4) {
			this.moveState--;
			if (moveState < 0) {
				moveState = 0;
			}
			this.stateTimer--;
			if (stateTimer < 0) {
				stateTimer = 0;
			}
		}
		if (frame != 1 && moveCooldown != 0) {
			if (!isTransforming()) {
				moveCooldown--;
				if (moveCooldown <= 0) {
					frame = 1;
				}
			}
		}

		// In mode 1, frame counts 0 to 16 over 16 updates and then calls setState(3). In mode 2,
		// it counts 15 down to -1 and then calls setState(0).
		if (mode == 1) {
			frame++;
			if (frame > 15) {
				setState(3);
			}
		} else if (mode == 2) {
			frame--;
			if (frame < 0) {
				setState(0);
			}
		} else if (mode == 3) {
			flashFrame++;
			// Cycles 0 to 19, so each of 10 cells shows for two updates.
			if (flashFrame / 2 >= 10) {
				flashFrame = 0;
			}
		}

		blinkPhase++;
		if (blinkPhase > 1) {
			this.blinkPhase = 0;
		}

		if (shieldActive) {
			blinkCounter++;
			// Wraps at the duration for the current level; level 2 counts 0 to 5.
			int maxFrames = frameDurations[shieldLevel];
			if (blinkCounter >= maxFrames) {
				blinkCounter = 0;
			}
		}

		if (mode == 3) {
			// Drops by 2 per update, so a full 500 lasts 250 updates. Then the plane leaves mode 3
			// and PlaneView.projectiles is emptied.
			this.charge = charge - 2;
			if (charge <= 0) {
				charge = 0;
				this.setState(2);
				PlaneView.projectiles.removeAllElements();
			}
		}

		if (weaponType == 2) {
			bombFrame++;
			if (bombFrame > 3) {
				bombFrame = 0;
			}
		}

		if (PlaneView.phase == 0) {
			// A negative fallSpeed moves the plane down by 2 per update until it passes 510, which
			// starts phase 1.
			if (fallSpeed < 0) {
				// 回弹
				posY = posY - fallSpeed;
				if (posY > 510f) {// 回弹结束,进入游戏状态
					PlaneView.phase = 1;
					fallSpeed = baseFallSpeed;
				}
			} else {
				// The rise slows as the plane climbs. At posY 800 the step is 32; at 640 it is 30
				// - 160 * 30 / 320 + 2 = 17.
				fallSpeed = baseFallSpeed - (800 - (int) posY)
						* baseFallSpeed / 320 + 2;
				if (fallSpeed <= 0) {
					fallSpeed = 3;
				}
				posY = posY - fallSpeed;

				if (posY < 480f) {// 做了一个类似弹跳效果
					posY = 480f;
					fallSpeed = -2;
				}
			}
		} else if (PlaneView.phase == 4) {
			// Phase 4 flies the plane up at baseFallSpeed until it leaves the top.
			posY = posY - baseFallSpeed;
			if (posY < 0) {
				// 飞机飞出屏幕
				PlaneView.pendingNextStage = true;
			}
		}

		// After reset, the plane rises from 800 until it is above 640; until then drags and hits
		// are ignored.
		if (entering) {
			posY = posY - fallSpeed;
			if (posY < 640) { // 640是预备范围,飞机进入预备范围则跳出预备状态
				entering = false;
			}
		}

		// justHit is set by hit and cleared here, so it lasts only until the next update.
		this.justHit = false;

		// Invincibility ends once the counter passes 40.
		if (invincible) {
			invulnerableTimer++;
			if (invulnerableTimer > 40) {
				invulnerableTimer = 0;
				invincible = false;
			}
		}

		if (flashing) {
			this.flashTimer++;
			if (flashTimer > 9) {
				flashTimer = 0;
				flashing = false;
			}
		}

		// 计算能量和护盾的显示等级
		energyLevel = charge * 9 / 500;
		// energyLevel runs 0 to 9; 500 gives 9 and 250 gives 4. Any positive charge shows at least
		// 1, so 55 gives 1 instead of 0.
		if (charge > 0 && energyLevel <= 0) {
			energyLevel = 1;
		}

		// A timer of 30 gives 6 and 15 gives 3; the result indexes the shield tables.
		shieldLevel = shieldTimer * 6 / 30;
	}

	@Override
	public void addScore(int value) {
		score += value;
	}

	/**
	 * Nothing is drawn once dead. While invincible, the plane is drawn only when
	 * invulnerableTimer is a multiple of 3, which makes it blink.
	 */
	public void draw(Canvas screen, Paint paint) {
		int sheetId = this.spriteId;
		if (dying) {
			return;
		}

		// 显示无敌闪光效果
		if ((invulnerableTimer % 3 == 0) || (!invincible)) {
			// 显示动画效果
			int srcX;
			// Modes 0 and 3 take column frame across a one-row strip.
			int srcY;
			switch (mode) {
			case 0: // 正常状态
				srcX = width * frame;
				srcY = 0;
				break;
			case 1: // 准备变身
			case 2: // 变身结束
				// 变身动画
				int animFrame;
				// Transition cells sit in a 3-column grid picked by frame / 2. Above cell 5, sheet
				// 143 is drawn at cell 1; for example, frame 7 gives cell 3, at srcX 0 and srcY
				// height.
				if ((frame / 2) > 5) {
					sheetId = 143;
					animFrame = 1;
				} else {
					animFrame = frame / 2;
				}
				srcX = width * (animFrame % 3);
				srcY = height * (animFrame / 3);
				break;
			case 3: // 变身状态
				srcX = width * frame;
				srcY = 0;
				break;
			default:
				srcY = 0;
				srcX = 0;
				break;
			}

			// 显示风格效果
			if (mode != 3) {
				// The exhaust sits under the plane and alternates cells with blinkPhase, except in
				// mode 3.
				GameScreenPainter.drawSprite(screen, paint, 147, PlaneView.viewOffsetX
						+ posX - 12f,
						posY + 26f, 28, 37,
						blinkPhase * 28, 0);
			}
			
			// 绘制飞机
			GameScreenPainter.drawSprite(screen, paint, sheetId, PlaneView.viewOffsetX + posX
					- this.width / 2, posY - this.height / 2, this.width,
					this.height, srcX, srcY);

			if (mode == 1 || mode == 2) {
				// The transition overlay uses 145x177 cells at the same frame / 2 index.
				GameScreenPainter.drawSprite(screen, paint, 144, PlaneView.viewOffsetX
						+ posX - 72, posY - 88, 145, 177, (frame / 2) % 3 * 145,
						(frame / 2) / 3 * 177);

			}

			if (PlaneView.phase != 0 && PlaneView.phase != 3
					&& PlaneView.phase != 4) {
				// The weapon type 2, level 3 effect is drawn above the plane; in mode 3 two copies
				// sit 33 pixels to either side.
				if (weaponType == 2 && weaponLevel == 3) {
					int imgIdx;

					if (mode == 3) {
						imgIdx = 138;
					} else {
						imgIdx = 139;
					}
					if (mode == 3) {
						GameScreenPainter.drawSprite(screen, paint, imgIdx,
								PlaneView.viewOffsetX + posX + 4 - 44 - 33,
								posY - 55 - 59, 89, 119, bombFrame * 89, 0);
						GameScreenPainter.drawSprite(screen, paint, imgIdx,
								PlaneView.viewOffsetX + posX + 4 - 44 + 33,
								posY - 55 - 59, 89, 119, bombFrame * 89, 0);
					} else {
						GameScreenPainter.drawSprite(screen, paint, imgIdx,
								PlaneView.viewOffsetX + posX + 4 - 44,
								posY - 55 - 59, 89, 119, bombFrame * 89, 0);

					}
				}
			}

			if (mode == 3) {
				GameScreenPainter.drawSprite(screen, paint, 145, PlaneView.viewOffsetX
						+ posX - 79 / 2, posY - 107 + 8, 79, 214,
						(flashFrame / 2) % 3 * 79,
						(flashFrame / 2) / 3 * 214);
			}

			// 绘制护盾
			if (shieldActive) {
				// The shield is hidden on the update that took a hit, and shieldLevel must fall
				// within the tables.
				if (!justHit && shieldLevel >= 0 && shieldLevel < frameSizes.length) {
					try {
						int shieldFrame = 0;
						// Levels 0 and 1 show cell 0, levels 5 and 6 show cell 6, and the levels
						// between animate with blinkCounter.
						switch (shieldLevel) {
						case 0:
						case 1:
							shieldFrame = 0;
							break;
						case 5:
						case 6:
							shieldFrame = 6;
							break;
						default:
							shieldFrame = blinkCounter;
							break;
						}

						int spriteIndex = frameSprites[shieldLevel];
						float drawX = PlaneView.viewOffsetX + posX
								+ frameOffsets[shieldLevel][0]
								- frameSizes[frameIndices[shieldLevel]][0] / 2;
						float drawY = posY + frameOffsets[shieldLevel][1]
								- frameSizes[frameIndices[shieldLevel]][1] / 2;
						int srcW = frameSizes[frameIndices[shieldLevel]][0];
						int srcH = frameSizes[frameIndices[shieldLevel]][1];
						int cellColumn = shieldFrame % 3;
						int cellRow = shieldFrame / 3;
						GameScreenPainter.drawSprite(screen, paint, spriteIndex, drawX, drawY, srcW,
								srcH, cellColumn * frameSizes[frameIndices[shieldLevel]][0],
								cellRow *frameSizes[frameIndices[shieldLevel]][1]);

						// Only the two highest shield levels add the extra 134x124 overlay.
						if (shieldLevel == 5 || shieldLevel == 6) {
							GameScreenPainter.drawSprite(screen, paint, 154,
									PlaneView.viewOffsetX + posX - 67, posY - 62,
									134, 124, blinkCounter % 3 * 134,
									blinkCounter / 3 * 124);
						}
					} catch (Exception e) {
						Log.e("Plane", e.getMessage());
					}

				}
			}

			// The flash overlay lasts 10 updates, stepping cells every two of them.
			if (flashing) {
				GameScreenPainter.drawSprite(screen, paint, 146, PlaneView.viewOffsetX
						+ posX
						- 87,
						posY - 76,
						174,
						153,
						(flashTimer / 2) % 3 * 174,
						(flashTimer / 2) / 3 * 153);
			}
		}

	}

	public void release() {
		this.dragging = false;
	}

	/**
	 * Charge is gained only in normal mode. Each call adds baseAmount * 10 * chargeUpgrade,
	 * capped at 500; 3 at chargeUpgrade 1 adds 30.
	 */
	public void addKills(int baseAmount) {
		if (mode == 0) {
			charge += baseAmount * 10 * chargeUpgrade;
			if (charge > 500) {
				charge = 500;
			}
		}
	}

	/**
	 * Restarts the plane at the bottom edge with entering set, so drags are ignored until update
	 * lifts it above 640. Score and bonusBombs are cleared.
	 */
	public void reset() {
		mode = 0;
		// Assumes PlaneView.wingmen holds at least four entries; all of them are turned off.
		for (int i = 0; i < 4; i++) {
			PlaneView.wingmen[i].deactivate();
		}
		this.spriteId = spriteIds[mode];
		// Because draw adds viewOffsetX, the plane appears at screen x 240.
		this.posX = 240 - PlaneView.viewOffsetX;
		this.posY = 800;
		this.width = 103;
		this.height = 128;
		this.baseFallSpeed = 30;
		fallSpeed = baseFallSpeed;
		this.frame = 1;
		this.blinkPhase = 0;
		this.moveState = 2;
		this.stateTimer = 30;
		this.overflowX = 0;
		this.overflowY = 0;
		this.hitWidth = width / 2;
		this.hitHeight = height / 2;
		this.entering = true;
		this.dying = false;
		this.blinkCounter = 0;
		this.justHit = false;
		this.invincible = true;
		this.invulnerableTimer = 0;
		this.destroyed = false;
		this.score = 0;
		this.dragging = false;
		this.bonusBombs = 0;
	}

	/**
	 * state must be 0 to 3 because it indexes spriteIds. Entering 3 saves weaponLevel and
	 * weaponType before overwriting them and activates 0, 2 or 4 wingmen depending on
	 * wingCount. State 0 restores them and deactivates the same number of wingmen.
	 */
	public void setState(int state) {
		int seekerCount = 0;
		// wingCount 1 or 2 uses 2 wingmen, 3 or more uses 4, and 0 uses none.
		if (PlayerPlane.wingCount >= 1 && PlayerPlane.wingCount <= 2) {
			seekerCount = 2;
		} else if (PlayerPlane.wingCount > 2) {
			seekerCount = 4;
		}
		switch (state) {
		case 0:
			this.frame = 1;
			for (int i = 0; i < seekerCount; i++) {
				PlaneView.wingmen[i].deactivate();
			}
			this.weaponLevel = subWeaponLevel;
			this.weaponType = subWeaponType;
			break;
		case 1:
			this.frame = 0;
			PlaneView.soundPlayer.playSound(9);
			break;
		case 2:
			this.frame = 15;
			PlaneView.soundPlayer.playSound(9);
			break;
		case 3:
			this.flashFrame = 0;
			this.frame = 1;
			for (int i = 0; i < seekerCount; i++) {
				PlaneView.wingmen[i].activate();
			}
			subWeaponLevel = this.weaponLevel;
			subWeaponType = this.weaponType;
			this.weaponType = 2;
			this.weaponLevel = 3;
			break;
		}
		// Set after the switch, so the case bodies still see the old mode.
		mode = state;
		this.spriteId = spriteIds[mode];
	}

	public int getScore() {
		return score;
	}

	/**
	 * Starting values for the static upgrade fields.
	 */
	public void initDefaults() {
		maxFuel = 2;
		weaponUpgrade = 0;
		shieldUpgrade = 1;
		wingUpgrade = 1;
		chargeUpgrade = 1;
		bombs = 1;
		coins = 0;
		extraLives = 1;
	}

	/**
	 * Health starts at maxFuel * 10, so the default 2 gives 20 and a fuelLevel of 2. A shield needs
	 * upgradeLevels[2] above 1; a value of 4 gives a timer of 30 and level 6. An upgradeLevels[3] of 2
	 * gives wingCount 3.
	 */
	public void revive() {
		PlayerPlane.wingCount = 0;
		this.weaponLevel = PlayerPlane.upgradeLevels[1];
		this.weaponType = 0;
		this.maxHealth = 60;
		this.health = PlayerPlane.maxFuel * 60 / 6;
		this.fuelLevel = (int) (health * 6f / 60);
		this.charge = 0;
		if (PlayerPlane.upgradeLevels[2] > 1) {
			shieldActive = true;
			// upgradeLevels[2] 3 gives a timer of 22, which is shield level 4.
			maxShieldTimer = PlayerPlane.upgradeLevels[2] * 30 / 4;
			shieldTimer = PlayerPlane.upgradeLevels[2] * 30 / 4;
			shieldLevel = shieldTimer * 6 / 30;
		} else {
			shieldActive = false;
		}
		if (PlayerPlane.upgradeLevels[3] > 1) {
			// upgradeLevels[3] 3 gives wingCount 4.
			PlayerPlane.wingCount = (PlayerPlane.upgradeLevels[3] * 6 / 4);
		} else {
			PlayerPlane.wingCount = (0);
		}
	}

	/**
	 * animStep cycles 0 to 8 for weapon types 0 and 1, and type 2 resets it.
	 */
	public void updateFireCooldown() {
		switch (weaponType) {
		case 0:
		case 1:
			// moveState is reset here and counted down in moveTo; weapon type 2 at level 3 uses 1
			// instead of 8.
			moveState = 2;
			animStep++;
			if (animStep > 8) {
				animStep = 0;
			}
			break;
		case 2:
			if (weaponLevel == 3) {
				moveState = 1;
				animStep = 0;
			} else {
				moveState = 8;
				animStep = 0;
			}
			break;
		case 3:
			// Weapon type 3 restarts stateTimer, which moveTo counts down.
			stateTimer = 30;
			break;
		}
	}

	@Override
	public float getX() {
		return posX;
	}

	@Override
	public float getY() {
		return posY;
	}

}
