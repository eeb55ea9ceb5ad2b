/*
 * Runs one enemy or boss aircraft built from a LevelData record: it moves along a float path,
 * waits at stop points, fires bullets from its anchor groups, and draws itself according to its
 * type. Each tick, update stores the player and, for types 100 and up, advances the
 * EnemyController first. It then calls movePath, which places the plane, handles stops and
 * repeats, counts down each anchor and calls spawn with that anchor's shot pattern. spawn adds
 * EnemyPlane3 bullets to PlaneView.enemyBullets, or MovementPath entries to PlaneView.linkEffects.
 * draw reads controller state and also writes controller.spinBase, which spawn reads for patterns
 * 100–108. damage lowers health and starts a flash that movePath counts down.
 */
package com.brivarix.plane;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import java.util.Vector;

public class EnemyPlane2 extends BasePlane {
    /**
     * Static, so every instance shares it. Case 102 of draw uses it to choose the frames of the
     * wing parts, capped at 2 for the base parts, and draws extra parts once it is above 2.
     */
    static int bossStage;
    /**
     * Static and shared by all planes. Each update call of any plane advances it through 0 to 3,
     * so with several planes it moves more than once per frame.
     */
    static int tickCounter;
    /**
     * Set by damage. movePath counts flashTimer down and clears this flag once the timer drops
     * below 0.
     */
    boolean flashing;
    int flashTimer;
    /**
     * Written from the anchor just before each spawn call; spawn switches on it to choose the
     * bullet layout.
     */
    int shootPattern;
    /**
     * Toggles between 0 and 1 on every movePath call; type 102 uses it as the propeller frame
     * column.
     */
    int propFrame;
    /**
     * Null until the first update. Every aimed pattern in spawn checks it and fires nothing while
     * it is null.
     */
    PlayerPlane player;
    public float nextX;
    public float nextY;
    /**
     * Heading in radians from atan2(dx, dy), so 0 means a step straight toward +y and π/2 a step
     * toward +x. draw treats exactly 0 as unrotated.
     */
    public double angle;
    private Paint paint;
    /**
     * Path origin. Path points are applied as offsets from the path's first point, so the plane
     * begins here.
     */
    float startX;
    float startY;
    public int spriteIndex;
    public int sheetIndex;
    public int spritePhase;
    int dropFlags;
    /**
     * Index into the current FloatPath's xs and ys. It wraps to 0 at the path's count.
     */
    public int pathStep;
    /**
     * Selects both the FloatPath in PlaneView.paths and its stop layer in PlaneView.pathGroups.
     */
    int pathRow;
    int formation;
    /**
     * Extra passes left over the path. 0 ends the plane at the end of the current pass, a positive
     * value is decremented, and a negative value never ends. For example, 2 gives three passes in
     * all.
     */
    int repeatCount;
    /**
     * Number of stop points, copied from data.pointCount. It bounds both stop arrays and the stop
     * loop in movePath.
     */
    int loopCount;
    /**
     * Each entry encodes a layer child and point: value / 2 picks the PathBuffer and value % 2
     * picks point 0 or 1, so 5 means child 2, point 1.
     */
    int[] stopPoints;
    int[] stopDurations;
    boolean finished;
    /**
     * Ticks left at the current stop. Position and pathStep stay frozen while it is above 0.
     */
    int waitCounter;
    boolean reachedStop;
    /**
     * EntityGroup objects whose Anchor items give firing positions, patterns and reload times.
     */
    Vector entityGroups;
    boolean bossMode;
    EnemyController controller;
    boolean dead;
    /**
     * Turret offsets indexed by controller.spinBase for type 101. Index 6 is straight down, and
     * indices 1–5 and 11–7 mirror in x.
     */
    public static final int[] xOff = {0, 20, 35, 47, 46, 27, 0, -27, -46, -47, -35, -20};
    public static final int[] yOff = {-31, -38, -45, -63, -84, -104, -112, -104, -84, -63, -45, -38};
    /**
     * Hit-box width and height per getImageIndex result, 11 rows.
     */
    public static final int[][] frameTable = {{64, 62}, {64, 62}, {66, 54}, {60, 62}, {70, 62}, {80, 60}, {162, 98}, {196, 102}, {160, 96}, {166, 110}, {166, 110}};
    /**
     * Per getImageIndex row, partCounts gives how many boxes that row has. It matches the row
     * lengths in partOffsets and partSizes, for example 4 boxes for row 7. Single-box rows repeat
     * the frameTable size with a zero offset.
     */
    public static final int[][][] partOffsets = {{new int[2]}, {new int[2]}, {new int[2]}, {new int[2]}, {new int[2]}, {new int[2]}, {{17, 11}, {3, 34}}, {{71, 7}, {47, 12}, {8, 15}, {167, 19}}, {{47, 2}, {3, 28}}, {{63, 5}, {45, 2}, {2, 16}, {142, 16}}, {{63, 5}, {45, 2}, {2, 16}, {142, 16}}};
    public static final int[][][] partSizes = {{{64, 62}}, {{64, 62}}, {{66, 54}}, {{60, 62}}, {{70, 62}}, {{80, 60}}, {{134, 94}, {160, 53}}, {{69, 109}, {120, 74}, {40, 35}, {40, 35}}, {{83, 105}, {171, 45}}, {{62, 126}, {97, 87}, {43, 46}, {43, 46}}, {{62, 126}, {97, 87}, {43, 46}, {43, 46}}};
    public static final int[] partCounts = {1, 1, 1, 1, 1, 1, 2, 4, 2, 4, 4};

    /**
     * Copies the level record into the plane, sets up stops, the firing groups and the image size,
     * and builds a controller for boss types.
     */
    public EnemyPlane2(LevelData data) {
        this.type = data.type;
        this.startX = data.x;
        this.startY = data.y;
        this.speed = data.speed;
        this.spriteIndex = 0;
        this.sheetIndex = 0;
        this.spritePhase = 1;
        this.power = 20;
        this.dropFlags = data.dropFlags;
        this.pathStep = 0;
        this.pathRow = data.pathIndex;
        this.formation = data.formation;
        this.repeatCount = data.repeatCount;
        this.loopCount = data.pointCount;
        // data.stopPoints and data.stopDurations must hold at least pointCount entries.
        this.stopPoints = new int[this.loopCount];
        this.stopDurations = new int[this.loopCount];
        // The stop arrays are this plane's own copies, so later changes to data do not reach it.
        for (int i = 0; i < this.loopCount; i++) {
            this.stopPoints[i] = data.stopPoints[i];
            this.stopDurations[i] = data.stopDurations[i];
        }
        this.finished = false;
        this.waitCounter = 0;
        this.reachedStop = false;
        this.entityGroups = new Vector();
        // Types 100 and up are bosses. The controller is created with this plane before imageId
        // and health are set, and bosses start at the start point at once. Normal planes get their
        // position on the first movePath call.
        if (this.type >= 100) {
            this.bossMode = true;
            this.controller = new EnemyController(this);
            if (this.controller.entityGroup != null) {
                this.entityGroups.addElement(this.controller.entityGroup);
            }
            this.posX = this.startX;
            this.posY = this.startY;
        } else {
            // Normal planes copy the shared formation template at data.formation, which must
            // exist. The copy has new Anchor objects, so the remaining counts that movePath
            // decrements belong to this plane alone.
            this.entityGroups.addElement(copyBulletGroup((EntityGroup) PlaneView.formations.elementAt(data.formation)));
            this.bossMode = false;
        }
        this.imageId = getImageId(this.type);
        if (this.imageId != -1) {
            if (BitmapCache.images[this.imageId] != null) {
                this.imageWidth = BitmapCache.images[this.imageId].getWidth();
                this.imageHeight = BitmapCache.images[this.imageId].getHeight();
                // Types 1–3 use an image holding five equal frames across, so only a fifth of its
                // width counts as the plane's width.
                if (this.type >= 1 && this.type <= 3) {
                    this.imageWidth /= 5;
                }
            } else {
                Log.e("Plane", "image object is null !");
            }
        } else {
            Log.e("Plane", "image id is negative !");
        }
        // The hit box comes from frameTable, not from the bitmap. Boss types map to row 0 and get
        // 64 by 62 unless setImage or draw changes the sizes later.
        this.hitWidth = frameTable[getImageIndex()][0];
        this.hitHeight = frameTable[getImageIndex()][1];
        this.dead = false;
        this.maxHealth = PlaneView.identity(data.health);
        this.health = PlaneView.identity(data.health);
        // Type 105 starts its controller in phase 10 with radian π/6, which is 30 degrees, and
        // every counter at 0.
        if (this.type == 105) {
            this.controller.finished = false;
            this.controller.subState = 0;
            this.controller.no = 0;
            this.controller.phase = 10;
            this.controller.angle = 0;
            this.controller.radian = 0.5235987755982988d;
        }
    }

    /**
     * Fills a 4x5 colour matrix that keeps each channel and adds one offset to red, green and
     * blue, leaving alpha alone. The offset is ((b + 1) * -0.5 + 0.5) * 255: b = 0 gives 0, b = 1
     * gives -127.5 and b = -1 gives +127.5.
     */
    private static void setBrightness(ColorMatrix matrix, float brightness) {
        float offset = ((brightness + 1.0f) * -0.5f + 0.5f) * 255.0f;
        matrix.set(new float[]{1.0f, 0.0f, 0.0f, 0.0f, offset, 0.0f, 1.0f, 0.0f, 0.0f, offset, 0.0f, 0.0f, 1.0f, 0.0f, offset, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
    }

    /**
     * Runs one movement tick, then one firing tick over every anchor, then the flash and propeller
     * counters.
     */
    private void movePath(Layer layer, FloatPath floatPath) {
        // When this guard fails, the plane does not move, but the firing, flash and propeller
        // steps below still run.
        if (!this.dead && layer != null && floatPath != null) {
            if (this.waitCounter == 0) {
                // Example: startX 100, xs[0] 50 and xs[3] 80 put the plane at x 130 on step 3.
                this.posX = (this.startX + floatPath.xs[this.pathStep]) - floatPath.xs[0];
                this.posY = (this.startY + floatPath.ys[this.pathStep]) - floatPath.ys[0];
            }
            // A stop matches only on exact float equality between the current path point and the
            // encoded layer point. The loop ends at the first match with a nonzero duration. A
            // duration of 0 still sets reachedStop, but the plane does not pause.
            for (int i = 0; i < this.loopCount && this.waitCounter == 0; i++) {
                if (floatPath.xs[this.pathStep] == ((PathBuffer) layer.children.elementAt(this.stopPoints[i] / 2)).xs[this.stopPoints[i] % 2] && floatPath.ys[this.pathStep] == ((PathBuffer) layer.children.elementAt(this.stopPoints[i] / 2)).ys[this.stopPoints[i] % 2]) {
                    this.waitCounter = this.stopDurations[i];
                    this.reachedStop = true;
                }
            }
            // Counted down on the tick of arrival too. A duration of 3 goes 3, 2, 1, 0, so the
            // plane holds the point for three ticks and advances on the third. Without a stop the
            // counter drops to -1 and is reset, which also clears reachedStop.
            this.waitCounter--;
            if (this.waitCounter < 0) {
                this.waitCounter = 0;
                this.reachedStop = false;
            }
            if (this.waitCounter == 0) {
                this.pathStep++;
                // At the path's end the step wraps to 0. Bosses are marked dead and other planes
                // finished once repeatCount is 0. angle is not recomputed on the wrap, so the last
                // heading stays.
                if (this.pathStep >= floatPath.count) {
                    this.pathStep = 0;
                    if (this.repeatCount == 0) {
                        if (this.type >= 100) {
                            this.dead = true;
                        } else {
                            this.finished = true;
                        }
                    } else if (this.repeatCount > 0) {
                        this.repeatCount--;
                    }
                } else {
                    // The heading points from the current position to the next step's point and is
                    // used by draw and by pattern 0.
                    this.nextX = (this.startX + floatPath.xs[this.pathStep]) - floatPath.xs[0];
                    this.nextY = (this.startY + floatPath.ys[this.pathStep]) - floatPath.ys[0];
                    this.angle = Math.atan2(this.nextX - this.posX, this.nextY - this.posY);
                }
            }
        }
        // Firing runs only for groups with nonzero capacity and while the plane is inside
        // isOutOfBounds's area. The loop runs to capacity, so items must hold at least capacity
        // anchors.
        for (int groupIndex = 0; groupIndex < this.entityGroups.size(); groupIndex++) {
            EntityGroup entityGroup = (EntityGroup) this.entityGroups.elementAt(groupIndex);
            if (entityGroup != null) {
                if (entityGroup.capacity != 0 && !isOutOfBounds()) {
                    for (int anchorIndex = 0; anchorIndex < entityGroup.capacity; anchorIndex++) {
                        Anchor anchor = (Anchor) entityGroup.items.elementAt(anchorIndex);
                        // remaining 0 means fire now. The anchor position is measured from the
                        // image's top-left corner: posX 200 with imageWidth 64 gives left 168, so
                        // anchor x 10 fires from 178.
                        if (anchor.remaining == 0) {
                            setShootPattern(anchor.shotPattern);
                            if (anchor.bulletType == 10) {
                                int bulletType = anchor.bulletType;
                                float left = this.posX - this.imageWidth / 2;
                                float bulletX = anchor.posX + left;
                                float top = this.posY - this.imageHeight / 2;
                                spawn(bulletType, bulletX, anchor.posY + top, anchor.bulletSpeed, anchor);
                            } else {
                                int bulletType = anchor.bulletType;
                                float left = this.posX - this.imageWidth / 2;
                                float bulletX = anchor.posX + left;
                                float top = this.posY - this.imageHeight / 2;
                                spawn(bulletType, bulletX, anchor.posY + top, anchor.bulletSpeed, anchor);
                            }
                            // Type 104 starts the burst animation that draw shows while
                            // controller.burst is set.
                            if (this.type == 104 && anchor.bulletType == 10) {
                                this.controller.burst = true;
                                this.controller.burstCount = 0;
                            }
                            // A nonzero group count overrides each anchor's own duration.
                            // remaining is decremented on the same tick, so a reload of n fires
                            // every n ticks, and 0 or 1 fires every tick.
                            if (entityGroup.count != 0) {
                                anchor.remaining = entityGroup.count;
                            } else {
                                anchor.remaining = anchor.duration;
                            }
                        }
                        anchor.remaining--;
                        if (anchor.remaining < 0) {
                            anchor.remaining = 0;
                        }
                    }
                }
            }
        }
        // damage sets the timer to 10, so the flash runs for 11 movePath calls after the last hit
        // before it turns off.
        if (this.flashing) {
            this.flashTimer--;
            if (this.flashTimer < 0) {
                this.flashTimer = 0;
                this.flashing = false;
            }
        }
        this.propFrame++;
        if (this.propFrame > 1) {
            this.propFrame = 0;
        }
    }

    /**
     * Types 0–49 map to themselves and 50–99 to type - 44, so 50 gives 6 and 54 gives 10.
     * Negatives and bosses give 0. frameTable has 11 rows, so only results 0–10 can index it.
     */
    public int getImageIndex() {
        if (this.type >= 0 && this.type < 50) {
            return this.type;
        }
        if (this.type < 50 || this.type >= 100) {
            return 0;
        }
        return (this.type - 50) + 6;
    }

    /**
     * Most normal types choose one of three image variants by selectedStage % 3, and type 51 one of
     * two. Boss ids are fixed. Unknown types give -1, which the constructor only logs.
     */
    public int getImageId(int planeType) {
        // Example: with selectedStage 4, type 2 gives 4 % 3 + 66 = 67 and type 51 gives 4 % 2 + 55
        // = 55. draw picks the same ids again each frame rather than reading imageId.
        switch (planeType) {
            case -1:
                return 60;
            case 0:
                return (PlaneView.selectedStage % 3) + 60;
            case 1:
                return (PlaneView.selectedStage % 3) + 63;
            case 2:
                return (PlaneView.selectedStage % 3) + 66;
            case 3:
                return (PlaneView.selectedStage % 3) + 69;
            case 4:
                return (PlaneView.selectedStage % 3) + 72;
            case 5:
                return (PlaneView.selectedStage % 3) + 75;
            case 50:
                return (PlaneView.selectedStage % 3) + 52;
            case 51:
                return (PlaneView.selectedStage % 2) + 55;
            case 52:
                return 57;
            case 53:
                return 58;
            case 54:
                return 59;
            case 100:
                return 20;
            case 101:
                return 24;
            case 102:
                return 32;
            case 103:
                return 36;
            case 104:
                return 37;
            case 105:
                return 41;
            case 106:
                return 38;
            default:
                return -1;
        }
    }

    /**
     * Makes a new group with the same capacity and count and one new Anchor per source item.
     * Positions are truncated to int. remaining is not passed on, so the copy's countdowns start
     * from what the Anchor constructor sets.
     */
    public EntityGroup copyBulletGroup(EntityGroup source) {
        EntityGroup copy = new EntityGroup(source.capacity);
        copy.count = source.count;
        for (int i = 0; i < source.items.size(); i++) {
            Anchor anchor = (Anchor) source.items.elementAt(i);
            copy.items.addElement(new Anchor((int) anchor.posX, (int) anchor.posY, anchor.bulletType, anchor.shotPattern, anchor.bulletSpeed, anchor.duration));
        }
        return copy;
    }

    /**
     * Adds the bullets for the current shootPattern. Multi-bullet layouts add directly and return,
     * and single-bullet cases fall through to the add at the end. Offsets use sin for x and cos
     * for y, matching the heading convention. Patterns not listed here fire nothing.
     */
    public void spawn(int bulletType, float x, float y, int bulletSpeed, Anchor anchor) {
        EnemyPlane3 bullet = null;
        double shotAngle = 0.0d;
        switch (this.shootPattern) {
            case 0:
                // Only types 1–3 fire along their heading; the rest fire straight at angle 0.
                if (isSmallType()) {
                    bullet = new EnemyPlane3(bulletType, x, y, bulletSpeed, this.angle);
                    break;
                } else {
                    bullet = new EnemyPlane3(bulletType, x, y, bulletSpeed, 0.0d);
                    break;
                }
            case 1:
                // Bullet type 11 becomes a kind-1 MovementPath effect instead of a bullet. Other
                // types aim at the player and fire nothing while player is null.
                if (bulletType == 11) {
                    PlaneView.linkEffects.addElement(new MovementPath(1, (int) x, (int) y, bulletType, bulletSpeed, 0.0d, 0.0d, 0.0d));
                    break;
                } else if (this.player != null) {
                    bullet = new EnemyPlane3(bulletType, x, y, bulletSpeed, Math.atan2(this.player.getX() - x, this.player.getY() - y));
                    break;
                }
                break;
            case 2:
                // Two bullets at -15 and +15 degrees, since -π/12 + i·π/6.
                for (int i = 0; i < 2; i++) {
                    PlaneView.enemyBullets.addElement(new EnemyPlane3(bulletType, x, y, bulletSpeed, -0.2617993877991494d + i * Math.PI / 6.0d));
                }
                return;
            case 3:
                // Three bullets at -15, 0 and +15 degrees.
                for (int i = 0; i < 3; i++) {
                    PlaneView.enemyBullets.addElement(new EnemyPlane3(bulletType, x, y, bulletSpeed, -0.2617993877991494d + i * Math.PI / 12.0d));
                }
                return;
            case 20:
                // Two parallel aimed bullets, at x + 14 and x - 14.
                if (this.player != null) {
                    double aimAngle = Math.atan2(this.player.getX() - x, this.player.getY() - y);
                    for (int i = 0; i < 2; i++) {
                        PlaneView.enemyBullets.addElement(new EnemyPlane3(bulletType, 14.0f + x - i * 28, y, bulletSpeed, aimAngle));
                    }
                    return;
                }
                return;
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73: {
                // spreadAngles are 330, 0 and 30 degrees, and pairAngles are 345 and 15 degrees.
                double[] spreadAngles = {5.759586531581287d, 0.0d, 0.5235987755982988d};
                double[] pairAngles = {6.021385919380436d, 0.2617993877991494d};
                int count;
                // Patterns 50–61 cycle the spread angle and fire 3 to 6 bullets: 55 gives (5 % 3)
                // = 30 degrees and 5 / 3 + 3 = 4 bullets. Patterns 66–73 alternate the pair angles
                // with 3 to 6 bullets. Patterns 62–65 aim 3 to 6 bullets at the player, or fire
                // none while player is null.
                if (this.shootPattern >= 50 && this.shootPattern <= 61) {
                    shotAngle = spreadAngles[(this.shootPattern - 50) % 3];
                    count = (this.shootPattern - 50) / 3 + 3;
                } else if (this.shootPattern >= 66 && this.shootPattern <= 73) {
                    shotAngle = pairAngles[(this.shootPattern - 66) % 2];
                    count = (this.shootPattern - 66) / 2 + 3;
                } else if (this.player != null) {
                    shotAngle = Math.atan2(this.player.posX - x, this.player.posY - y);
                    count = this.shootPattern - 62 + 3;
                } else {
                    count = 0;
                }
                // bullets lined up one behind another along the shot direction
                for (int i = 0; i < count; i++) {
                    // Spacing is 18 pixels along the shot, so angle 0 with 3 bullets starts them
                    // at y, y + 18 and y + 36.
                    float dx = (float) (18 * i * Math.sin(shotAngle));
                    float dy = (float) (18 * i * Math.cos(shotAngle));
                    PlaneView.enemyBullets.addElement(new EnemyPlane3(bulletType, x + dx, dy + y, bulletSpeed, shotAngle));
                }
                return;
            }
            case 74:
                // Eight bullets from -45 degrees in steps of 90/7 degrees, so the eighth is at
                // +45.
                for (int i = 0; i < 8; i++) {
                    PlaneView.enemyBullets.addElement(new EnemyPlane3(bulletType, x, y, bulletSpeed, -0.7853981633974483d + i * Math.PI / 2.0d / 7));
                }
                return;
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
                // One bullet at -45 + (pattern - 75) × 15 degrees: 75 gives -45 and 81 gives +45.
                bullet = new EnemyPlane3(bulletType, x, y, bulletSpeed, (-0.7853981633974483d) + (((double) (this.shootPattern - 75)) * Math.PI) / 12.0d);
                break;
            case 90:
                // A full ring of 36 bullets, 10 degrees apart.
                for (int i = 0; i < 36; i++) {
                    PlaneView.enemyBullets.addElement(new EnemyPlane3(bulletType, x, y, bulletSpeed, (((double) i) * Math.PI) / 18.0d));
                }
                return;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108: {
                int rowLimit = 2;
                // Turret directions in degrees: 0, 42, 66, 90, 114, 138, 180, 318, 294, 270, 246
                // and 222, indexed by the spinBase that draw sets for type 101.
                double[] baseAngles = {0.0d, 0.7330382858376183d, 1.1519173063162573d, 1.5707963267948966d, 1.9896753472735353d, 2.4085543677521746d, 3.141592653589793d, 5.550147021341967d, 5.1312680008633285d, 4.71238898038469d, 4.29350995990605d, 3.874630939427411d};
                // The triangle starts on a circle of EnemyController.orbitRadius around the fire
                // point, turned by the turret direction plus the per-pattern entry of
                // EnemyController.angleTable.
                float rowX = (float) (x + EnemyController.orbitRadius * Math.sin(baseAngles[this.controller.spinBase] + EnemyController.angleTable[this.shootPattern - 100]));
                float rowY = (float) (y + EnemyController.orbitRadius * Math.cos(baseAngles[this.controller.spinBase] + EnemyController.angleTable[this.shootPattern - 100]));
                double fanAngle;
                // Patterns 100–104 fan from -60 to +60 degrees in 30-degree steps, and 105–108
                // from -45 to +45, each added to the turret direction.
                if (this.shootPattern >= 100 && this.shootPattern <= 104) {
                    fanAngle = -1.0471975511965976d + (this.shootPattern - 100) * Math.PI / 6.0d + baseAngles[this.controller.spinBase];
                } else {
                    fanAngle = -0.7853981633974483d + (this.shootPattern - 105) * Math.PI / 6.0d + baseAngles[this.controller.spinBase];
                }
                // six bullets in a triangle: rows of 3, 2 and 1
                int column = 0;
                for (int i = 0; i < 6; i++) {
                    // Columns step 20 pixels along (cos(-fan), sin(-fan)). When a row fills, its
                    // start moves 20 pixels along the 60-degree direction and rowLimit drops 2, 1,
                    // 0, which yields 3 + 2 + 1 = 6 bullets.
                    float dx = (float) (20 * column * Math.cos(0.0d - fanAngle));
                    float dy = (float) (20 * column * Math.sin(0.0d - fanAngle));
                    PlaneView.enemyBullets.addElement(new EnemyPlane3(bulletType, rowX + dx, dy + rowY, bulletSpeed, fanAngle));
                    column++;
                    if (column > rowLimit) {
                        column = 0;
                        rowLimit--;
                        rowX = (float) (rowX + 20 * Math.cos(1.0471975511965976d - fanAngle));
                        rowY = (float) (rowY + 20 * Math.sin(1.0471975511965976d - fanAngle));
                    }
                }
                return;
            }
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507: {
                // Base angle is 0 for 500–503, 30 degrees for 504 and 506, and 60 degrees for 505
                // and 507. Quarter turns by (pattern - 500) % 4 are added, so 505 gives 60 + 90 =
                // 150 degrees. The bullet type is forced to 10 and linked to this plane and its
                // anchor.
                double baseAngle = this.shootPattern == 504 ? 0.5235987755982988d
                        : this.shootPattern == 505 ? 1.0471975511965976d
                        : this.shootPattern == 506 ? 0.5235987755982988d : this.shootPattern == 507 ? 1.0471975511965976d : 0.0d;
                bullet = new EnemyPlane3(10, x, y, bulletSpeed, baseAngle + (this.shootPattern - 500) % 4 * Math.PI / 2.0d);
                bullet.setTarget(this, anchor);
                break;
            }
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 605:
            case 606:
            case 607: {
                int sign;
                // Even patterns use sign -1 and odd ones +1. 603 passes 2 × 90 = 180 degrees and a
                // +10-degree step to a kind-0 MovementPath, and 600 passes -90 degrees and -10.
                if ((this.shootPattern - 600) % 2 == 0) {
                    sign = -1;
                } else {
                    sign = 1;
                }
                PlaneView.linkEffects.addElement(new MovementPath(0, (int) x, (int) y, bulletType, bulletSpeed, 0.0d,
                        ((this.shootPattern - 600) / 2 + 1) * sign * Math.PI / 2.0d, sign * Math.PI / 18.0d));
                break;
            }
        }
        if (bullet != null) {
            PlaneView.enemyBullets.addElement(bullet);
        }
    }

    public void setImage(int imageId, int frameX, int frameY) {
        this.imageId = imageId;
        // BitmapCache.images[imageId] must already be loaded. The hit box becomes the full image.
        this.imageWidth = BitmapCache.images[imageId].getWidth();
        this.imageHeight = BitmapCache.images[imageId].getHeight();
        this.hitWidth = this.imageWidth;
        this.hitHeight = this.imageHeight;
    }

    /**
     * Draws the plane centred on posX, posY plus the view offset, using per-type sprites, sheets
     * and rotation slots in BitmapCache.transformedImages.
     */
    public void draw(Canvas canvas, Paint canvasPaint) {
        int rotatedId = 0;
        // While a hit flash runs, the plane is drawn with the flash filter of flashWhite.
        if (this.flashing) {
            // paint is never null here, because damage calls flashWhite before it first sets
            // flashing.
            canvasPaint = this.paint;
        }
        switch (this.type) {
            case 0:
            case 4:
            case 5: {
                // Only an exact heading of 0 uses the plain per-stage sprite. Any other heading
                // rotates the whole image into slot 6, 10 or 11, and the rotated bitmap's own size
                // centres it.
                if (this.angle == 0.0d) {
                    int spriteId = PlaneView.selectedStage % 3 + 60;
                    if (this.type == 4) {
                        spriteId = PlaneView.selectedStage % 3 + 72;
                    } else if (this.type == 5) {
                        spriteId = PlaneView.selectedStage % 3 + 75;
                    }
                    GameScreenPainter.drawSprite(canvas, canvasPaint, spriteId, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2, this.imageWidth, this.imageHeight, 0, 0);
                    break;
                }
                if (this.type == 0) {
                    rotatedId = 6;
                } else if (this.type == 4) {
                    rotatedId = 10;
                } else if (this.type == 5) {
                    rotatedId = 11;
                }
                BitmapCache.prepareRotatedImage(rotatedId, 0, 0, this.imageWidth, this.imageHeight, this.angle, 0, 1.0f, 1.0f, true);
                int width = BitmapCache.transformedImages[rotatedId].getWidth();
                int height = BitmapCache.transformedImages[rotatedId].getHeight();
                GameScreenPainter.drawSpriteSized(canvas, canvasPaint, rotatedId, PlaneView.viewOffsetX + this.posX - width / 2, PlaneView.viewOffsetY + this.posY - height / 2, width, height, 0, 0);
                break;
            }
            case 1:
            case 2:
            case 3: {
                if (this.angle == 0.0d) {
                    int spriteId = PlaneView.selectedStage % 3 + 63;
                    if (this.type == 2) {
                        spriteId = PlaneView.selectedStage % 3 + 66;
                    } else if (this.type == 3) {
                        spriteId = PlaneView.selectedStage % 3 + 69;
                    }
                    GameScreenPainter.drawSprite(canvas, canvasPaint, spriteId, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2, this.imageWidth, this.imageHeight, 0, 0);
                    break;
                }
                int frame = 0;
                int flip = 0;
                int[][] frameSizes = {{69, 77}, {74, 77}, {70, 78}};
                // Chooses a sheet frame and flip from six [from, to) angle ranges. With no
                // matching range, or a headingRow of -1, frame 0 is used unflipped.
                if (PlaneView.pathGroups[this.pathRow].headingRow != -1) {
                    for (int i = 0; i < 6; i++) {
                        if (PlaneView.normalizeAngle(this.angle) >= PlaneView.startAngles[PlaneView.pathGroups[this.pathRow].headingRow][i] && PlaneView.normalizeAngle(this.angle) < PlaneView.endAngles[PlaneView.pathGroups[this.pathRow].headingRow][i]) {
                            frame = PlaneView.moveSteps[PlaneView.pathGroups[this.pathRow].headingRow][i];
                            flip = PlaneView.moveFlags[PlaneView.pathGroups[this.pathRow].headingRow][i];
                            break;
                        }
                    }
                }
                int sizeIndex;
                if (this.type == 1) {
                    rotatedId = 7;
                    sizeIndex = 0;
                } else if (this.type == 2) {
                    sizeIndex = 1;
                    rotatedId = 8;
                } else if (this.type == 3) {
                    sizeIndex = 2;
                    rotatedId = 9;
                } else {
                    sizeIndex = 0;
                }
                // The source x is frame × frame width, so type 2 frame 3 reads the 74 by 77 cell
                // at x 222. imageWidth was divided by 5 in the constructor for these types.
                BitmapCache.prepareRotatedImage(rotatedId, frame * frameSizes[sizeIndex][0], 0, frameSizes[sizeIndex][0], frameSizes[sizeIndex][1], this.angle, flip, 1.0f, 1.0f, true);
                int width = BitmapCache.transformedImages[rotatedId].getWidth();
                int height = BitmapCache.transformedImages[rotatedId].getHeight();
                GameScreenPainter.drawSpriteSized(canvas, canvasPaint, rotatedId, PlaneView.viewOffsetX + this.posX - width / 2, PlaneView.viewOffsetY + this.posY - height / 2, width, height, 0, 0);
                break;
            }
            case 50:
                // Types 50–54 draw fixed sprites that match getImageId for the current stage.
                GameScreenPainter.drawSprite(canvas, canvasPaint, (PlaneView.selectedStage % 3) + 52, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2, this.imageWidth, this.imageHeight, 0, 0);
                break;
            case 51:
                GameScreenPainter.drawSprite(canvas, canvasPaint, (PlaneView.selectedStage % 2) + 55, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2, this.imageWidth, this.imageHeight, 0, 0);
                break;
            case 52:
                GameScreenPainter.drawSprite(canvas, canvasPaint, 57, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2, this.imageWidth, this.imageHeight, 0, 0);
                break;
            case 53:
                GameScreenPainter.drawSprite(canvas, canvasPaint, 58, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2, this.imageWidth, this.imageHeight, 0, 0);
                break;
            case 54:
                GameScreenPainter.drawSprite(canvas, canvasPaint, 59, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2, this.imageWidth, this.imageHeight, 0, 0);
                break;
            case 100:
                GameScreenPainter.drawSprite(canvas, canvasPaint, 20, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2, this.imageWidth, this.imageHeight, 0, 0);
                break;
            case 101: {
                // The size comes from the controller's tables on every draw, so later hit tests
                // use the size of the current sheet.
                this.imageWidth = EnemyController.sheetWidths[this.sheetIndex];
                this.imageHeight = EnemyController.sheetHeights[this.sheetIndex];
                GameScreenPainter.drawSprite(canvas, canvasPaint, this.sheetIndex + 24, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2, this.imageWidth, this.imageHeight, 0, 0);
                int mirror = 0;
                // spinBase is written here while drawing and read by spawn for patterns
                // 100–108, so those shots use the turret frame from the latest draw. It is reset
                // to 0 on every draw and stays 0 when no player is set or the angle falls between
                // 330 and 30 degrees.
                this.controller.spinBase = 0;
                int direction;
                if (this.player != null) {
                    // turret frame follows the direction to the player, in degrees
                    double degrees = PlaneView.normalizeAngle(Math.atan2(this.player.posX - this.posX, this.player.posY - this.posY));
                    if (degrees > 30.0d && degrees <= 54.0d) {
                        this.controller.spinBase = 1;
                        direction = 1;
                    } else if (degrees > 54.0d && degrees <= 78.0d) {
                        this.controller.spinBase = 2;
                        direction = 1;
                    } else if (degrees > 78.0d && degrees <= 102.0d) {
                        this.controller.spinBase = 3;
                        direction = 1;
                    } else if (degrees > 102.0d && degrees <= 126.0d) {
                        this.controller.spinBase = 4;
                        direction = 1;
                    } else if (degrees > 126.0d && degrees <= 150.0d) {
                        this.controller.spinBase = 5;
                        direction = 1;
                    } else if (degrees > 150.0d && degrees <= 210.0d) {
                        this.controller.spinBase = 6;
                        direction = 1;
                    } else if (degrees > 210.0d && degrees <= 234.0d) {
                        this.controller.spinBase = 11;
                        mirror = 1;
                        direction = -1;
                    } else if (degrees > 234.0d && degrees <= 258.0d) {
                        this.controller.spinBase = 10;
                        mirror = 1;
                        direction = -1;
                    } else if (degrees > 258.0d && degrees <= 282.0d) {
                        this.controller.spinBase = 9;
                        mirror = 1;
                        direction = -1;
                    } else if (degrees > 282.0d && degrees <= 306.0d) {
                        this.controller.spinBase = 8;
                        mirror = 1;
                        direction = -1;
                    } else if (degrees > 306.0d && degrees <= 330.0d) {
                        this.controller.spinBase = 7;
                        mirror = 1;
                        direction = -1;
                    } else {
                        direction = 1;
                    }
                } else {
                    direction = 1;
                }
                // Directions 0–6 come straight from sheet 29 at column spinBase × 45. Directions
                // 7–11 flip frame spinBase % 6 into slot 12 and negate its x offset. For spinBase
                // 11 this gives frame 5 with xOff 27 turned into -27, the same as xOff[7].
                if (mirror == 0) {
                    GameScreenPainter.drawSprite(canvas, canvasPaint, 29, PlaneView.viewOffsetX + this.posX - 22.0f + xOff[this.controller.spinBase], PlaneView.viewOffsetY + this.posY - 25.0f + yOff[this.controller.spinBase], 45, 51, this.controller.spinBase * 45, 0);
                } else {
                    BitmapCache.prepareRotatedImage(12, this.controller.spinBase % 6 * 45, 0, 45, 51, 0.0d, mirror, 1.0f, 1.0f, true);
                    GameScreenPainter.drawSpriteSized(canvas, canvasPaint, 12, PlaneView.viewOffsetX + this.posX - 22.0f + xOff[this.controller.spinBase % 6] * direction, PlaneView.viewOffsetY + this.posY - 25.0f + yOff[this.controller.spinBase % 6], 45, 51, 0, 0);
                }
                // pauseCount 1 uses the 5-pixel gauge and 2 or more the 11-pixel one. The right
                // gauge reads from x 22 - width, so pauseCount 1 draws it from x 17.
                int[][] gaugeFrames = {{5, 34, 0, 0}, {11, 34, 0, 0}, {11, 34, 0, 0}};
                if (this.controller.pauseCount > 0) {
                    int gaugeIndex = this.controller.pauseCount - 1;
                    if (this.controller.pauseCount > 2) {
                        gaugeIndex = 2;
                    }
                    GameScreenPainter.drawSprite(canvas, canvasPaint, 30, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2 + 167.0f, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2 + 124.0f, gaugeFrames[gaugeIndex][0], gaugeFrames[gaugeIndex][1], gaugeFrames[gaugeIndex][2], gaugeFrames[gaugeIndex][3]);
                    GameScreenPainter.drawSprite(canvas, canvasPaint, 30, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2 + 250.0f, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2 + 124.0f, gaugeFrames[gaugeIndex][0], gaugeFrames[gaugeIndex][1], 22 - gaugeFrames[gaugeIndex][0], gaugeFrames[gaugeIndex][3]);
                }
                if (this.controller.killMode) {
                    // The charge frame column is chargeCount × 86 on sheet 31.
                    GameScreenPainter.drawSprite(canvas, canvasPaint, 31, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2 + 169.0f, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2 + 72.0f, 86, 83, this.controller.chargeCount * 86, 0);
                }
                break;
            }
            case 102: {
                // This local partOffsets hides the static field inside this case.
                int[][] propOffsets = {{11, -41}, {28, -46}, {48, -52}, {210, -52}, {232, -46}, {250, -40}};
                int[][] partOffsets = {{82, 71}, {190, 71}, {80, 60}, {188, 60}};
                GameScreenPainter.drawSprite(canvas, canvasPaint, 32, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2, this.imageWidth, this.imageHeight, 0, 0);
                for (int i = 0; i < 6; i++) {
                    GameScreenPainter.drawSprite(canvas, canvasPaint, 35, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2 + propOffsets[i][0], PlaneView.viewOffsetY + this.posY - this.imageHeight / 2 + propOffsets[i][1], 37, 65, this.propFrame * 37, 0);
                }
                for (int i = 0; i < 4; i++) {
                    // Parts come in two pairs 10 pixels apart. The source column is min(bossStage,
                    // 2) × 20 + (i % 2) × 10, so bossStage 1 with i = 3 draws at pair offset 190 +
                    // 10 from column 30.
                    GameScreenPainter.drawSprite(canvas, canvasPaint, 33, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2 + partOffsets[i / 2][0] + i % 2 * 10, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2 + partOffsets[i / 2][1], 10, 61, (bossStage > 2 ? 2 : bossStage) * 2 * 10 + i % 2 * 10, 0);
                }
                if (bossStage > 2) {
                    for (int i = 0; i < 2; i++) {
                        GameScreenPainter.drawSprite(canvas, canvasPaint, 34, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2 + partOffsets[i + 2][0], PlaneView.viewOffsetY + this.posY - this.imageHeight / 2 + partOffsets[i + 2][1], 22, 60, (bossStage - 3) * 22, 0);
                    }
                }
                break;
            }
            case 103:
                GameScreenPainter.drawSprite(canvas, canvasPaint, 36, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2, this.imageWidth, this.imageHeight, 0, 0);
                break;
            case 104:
            case 106: {
                int spriteId = 37;
                // The damaged sprite is shown below 40 percent of maxHealth, so with maxHealth 100
                // it appears once health is under 40.
                if (this.health < this.maxHealth * 2 / 5) {
                    spriteId = 38;
                }
                int width = BitmapCache.images[spriteId].getWidth();
                int height = BitmapCache.images[spriteId].getHeight();
                GameScreenPainter.drawSprite(canvas, canvasPaint, spriteId, PlaneView.viewOffsetX + this.posX - width / 2, PlaneView.viewOffsetY + this.posY - height / 2, width, height, 0, 0);
                if (this.type == 104 && this.controller.burst) {
                    // The burst animation cycles five 68-pixel frames by burstCount % 5.
                    GameScreenPainter.drawSprite(canvas, canvasPaint, 40, PlaneView.viewOffsetX + this.posX - width / 2 + 136.0f, PlaneView.viewOffsetY + this.posY - height / 2 + 167.0f, 68, 61, this.controller.burstCount % 5 * 68, 0);
                }
                if (spriteId == 37) {
                    // shakeCount / 3 gives frames 0, 1, 2, then 1, 0 for 3 and 4, and 0 from 5 on.
                    // The same frame is drawn mirrored on the left through slot 22.
                    int frame = this.controller.shakeCount / 3;
                    if (frame > 2 && frame < 5) {
                        frame = 4 - frame;
                    } else if (frame >= 5) {
                        frame = 0;
                    }
                    GameScreenPainter.drawSprite(canvas, canvasPaint, 39, PlaneView.viewOffsetX + this.posX - width / 2 + 201.0f, PlaneView.viewOffsetY + this.posY - height / 2 + 129.0f, 52, 70, frame * 52, 0);
                    // Slot 22 holds a flipped copy of the same frame, drawn on the left at +82.
                    BitmapCache.prepareRotatedImage(22, frame * 52, 0, 52, 70, 0.0d, 1, 1.0f, 1.0f, true);
                    GameScreenPainter.drawSpriteSized(canvas, canvasPaint, 22, PlaneView.viewOffsetX + this.posX - width / 2 + 82.0f, PlaneView.viewOffsetY + this.posY - height / 2 + 129.0f, BitmapCache.transformedImages[22].getWidth(), BitmapCache.transformedImages[22].getHeight(), 0, 0);
                }
                break;
            }
            case 105: {
                // controller.angle moves the right body and arm sideways; the left side uses its
                // negative. Outside state 1 the body shift is 0 and the arms use fixed poses.
                int bodyShift = this.controller.angle;
                int armShift = this.controller.angle;
                double armAngle;
                int armY;
                int armX;
                if (this.controller.state == 1) {
                    // In sub-state 4 the arm steps through seven poses every 4 ticks of
                    // controller.no, and sub-state 5 plays them in reverse. Otherwise the arm is
                    // held at 30 degrees.
                    if (this.controller.subState == 4) {
                        armX = EnemyController.aimOffsetsA[this.controller.no / 4 % 7][0];
                        armY = EnemyController.aimOffsetsA[this.controller.no / 4 % 7][1];
                        armAngle = EnemyController.swingAnglesA[this.controller.no / 4 % 7];
                        armShift = 0;
                    } else if (this.controller.subState == 5) {
                        armX = EnemyController.aimOffsetsA[6 - this.controller.no / 4 % 7][0];
                        armY = EnemyController.aimOffsetsA[6 - this.controller.no / 4 % 7][1];
                        armAngle = EnemyController.swingAnglesA[6 - this.controller.no / 4 % 7];
                        armShift = 0;
                    } else {
                        armAngle = 0.5235987755982988d;
                        armY = 71;
                        armX = 202;
                    }
                } else {
                    armAngle = 0.5235987755982988d;
                    armY = 78;
                    armX = 209;
                    bodyShift = 0;
                }
                // An arm angle of exactly 0 uses the unrotated sheet 42; any other angle is
                // rotated into slot 19.
                if (armAngle == 0.0d) {
                    GameScreenPainter.drawSprite(canvas, canvasPaint, 42, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2 + armX + armShift, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2 + armY, 40, 143, 0, 0);
                } else {
                    BitmapCache.prepareRotatedImage(19, 0, 0, 40, 143, armAngle, 0, 1.0f, 1.0f, true);
                    int width = BitmapCache.transformedImages[19].getWidth();
                    int height = BitmapCache.transformedImages[19].getHeight();
                    GameScreenPainter.drawSpriteSized(canvas, canvasPaint, 19, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2 + armX + armShift, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2 + armY, width, height, 0, 0);
                }
                GameScreenPainter.drawSprite(canvas, canvasPaint, 43, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2 + 182.0f + bodyShift, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2 + 92.0f, 59, 34, 0, 0);
                int leftBodyShift = -this.controller.angle;
                int leftArmShift = -this.controller.angle;
                double leftArmAngle;
                int leftArmY;
                int leftArmX;
                if (this.controller.state == 1) {
                    if (this.controller.subState == 4) {
                        leftArmX = EnemyController.aimOffsetsB[this.controller.no / 4 % 7][0];
                        leftArmY = EnemyController.aimOffsetsB[this.controller.no / 4 % 7][1];
                        leftArmAngle = EnemyController.swingAnglesB[this.controller.no / 4 % 7];
                        leftArmShift = 0;
                    } else if (this.controller.subState == 5) {
                        leftArmX = EnemyController.aimOffsetsB[6 - this.controller.no / 4 % 7][0];
                        leftArmY = EnemyController.aimOffsetsB[6 - this.controller.no / 4 % 7][1];
                        leftArmAngle = EnemyController.swingAnglesB[6 - this.controller.no / 4 % 7];
                        leftArmShift = 0;
                    } else {
                        leftArmAngle = -0.5235987755982988d;
                        leftArmY = 72;
                        leftArmX = -72;
                    }
                } else {
                    leftArmAngle = -0.5235987755982988d;
                    leftArmY = 76;
                    leftArmX = -65;
                    leftBodyShift = 0;
                }
                // The left arm is always flipped through slot 19, reusing it after the right arm
                // has been drawn, so the right arm must be drawn first.
                BitmapCache.prepareRotatedImage(19, 0, 0, 40, 143, leftArmAngle, 1, 1.0f, 1.0f, true);
                int width = BitmapCache.transformedImages[19].getWidth();
                int height = BitmapCache.transformedImages[19].getHeight();
                GameScreenPainter.drawSpriteSized(canvas, canvasPaint, 19, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2 + leftArmX + leftArmShift, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2 + leftArmY, width, height, 0, 0);
                BitmapCache.prepareRotatedImage(20, 0, 0, 59, 34, 0.0d, 1, 1.0f, 1.0f, true);
                int bodyWidth = BitmapCache.transformedImages[20].getWidth();
                int bodyHeight = BitmapCache.transformedImages[20].getHeight();
                GameScreenPainter.drawSpriteSized(canvas, canvasPaint, 20, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2 - 7.0f + leftBodyShift, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2 + 92.0f, bodyWidth, bodyHeight, 0, 0);
                // The main body is drawn last, over both arms and side bodies.
                GameScreenPainter.drawSprite(canvas, canvasPaint, 41, PlaneView.viewOffsetX + this.posX - this.imageWidth / 2, PlaneView.viewOffsetY + this.posY - this.imageHeight / 2, this.imageWidth, this.imageHeight, 0, 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs one game tick for this plane against the given player.
     */
    public void update(PlayerPlane playerState) {
        this.player = playerState;
        if (this.bossMode) {
            // The controller is advanced before movePath, with the step reached on the previous
            // tick, so it can change pathLayer and path before the move.
            this.controller.update(this.pathStep);
            movePath(this.controller.pathLayer, this.controller.path);
            // Cleared here so clearHits and setState run once per stop, on the tick the stop point
            // is reached.
            if (this.reachedStop) {
                this.reachedStop = false;
                this.controller.clearHits();
                this.controller.setState(this.type, 1);
            }
        } else {
            // pathRow indexes both paths and pathGroups, so it must be in range for both.
            if (this.pathRow < PlaneView.paths.size()) {
                FloatPath floatPath = (FloatPath) PlaneView.paths.elementAt(this.pathRow);
                movePath(PlaneView.pathGroups[this.pathRow], floatPath);
            } else {
                Log.e("Plane", "Enemy Logic() Error ! curLine is too big.");
            }
        }
        // With four or more planes, this shared counter can wrap more than once per frame.
        tickCounter++;
        if (tickCounter > 3) {
            tickCounter = 0;
        }
    }

    /**
     * Tests a box of boxWidth by boxHeight, offset from the plane's image top-left, against a box
     * centred on otherX, otherY. For non-negative sizes each axis reduces to a strict overlap, so
     * touching edges miss: left 0 with width 10 against otherLeft 10 gives no hit.
     */
    public boolean hitTest(int offsetX, int offsetY, int boxWidth, int boxHeight, int otherX, int otherY, int otherWidth, int otherHeight) {
        float left = (this.posX - ((float) (this.imageWidth / 2))) + ((float) offsetX);
        float top = (this.posY - ((float) (this.imageHeight / 2))) + ((float) offsetY);
        float otherLeft = ((float) otherX) - ((float) (otherWidth / 2));
        float otherTop = ((float) otherY) - ((float) (otherHeight / 2));
        return (left < otherLeft || left < otherLeft + ((float) otherWidth)) && (left > otherLeft || ((float) boxWidth) + left > otherLeft) && (top < otherTop || top < otherTop + ((float) otherHeight)) && (top > otherTop || ((float) boxHeight) + top > otherTop);
    }

    public void setShootPattern(int pattern) {
        this.shootPattern = pattern;
    }

    /**
     * The area is 540 by 800, with its edges counted as inside. movePath fires only while the
     * plane is inside it.
     */
    public boolean isOutOfBounds() {
        return this.posX < 0.0f || this.posY < 0.0f || this.posX > 540.0f || this.posY > 800.0f;
    }

    /**
     * Computes exactly what hitTest computes.
     */
    public boolean bossHitTest(int offsetX, int offsetY, int boxWidth, int boxHeight, int otherX, int otherY, int otherWidth, int otherHeight) {
        float left = (this.posX - ((float) (this.imageWidth / 2))) + ((float) offsetX);
        float top = (this.posY - ((float) (this.imageHeight / 2))) + ((float) offsetY);
        float otherLeft = ((float) otherX) - ((float) (otherWidth / 2));
        float otherTop = ((float) otherY) - ((float) (otherHeight / 2));
        return (left < otherLeft || left < otherLeft + ((float) otherWidth)) && (left > otherLeft || ((float) boxWidth) + left > otherLeft) && (top < otherTop || top < otherTop + ((float) otherHeight)) && (top > otherTop || ((float) boxHeight) + top > otherTop);
    }

    public void damage(int damage) {
        this.health -= (float) damage;
        // flashWhite runs only when a flash is not already showing, but each hit resets the timer
        // to 10, so repeated hits extend the flash.
        if (!this.flashing) {
            flashWhite();
        }
        this.flashing = true;
        this.flashTimer = 10;
        // health keeps dropping on further hits. destroyed is only ever set here, never cleared.
        if (this.health <= 0.0f) {
            this.destroyed = true;
        }
    }

    public boolean isSmallType() {
        return this.type >= 1 && this.type <= 3;
    }

    /**
     * Creates the flash paint once and gives it a new colour filter on each call. With brightness
     * 1, setBrightness shifts red, green and blue by -127.5.
     */
    public void flashWhite() {
        if (this.paint == null) {
            this.paint = new Paint();
        }
        ColorMatrix colorMatrix = new ColorMatrix();
        setBrightness(colorMatrix, 1.0f);
        this.paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }
}
