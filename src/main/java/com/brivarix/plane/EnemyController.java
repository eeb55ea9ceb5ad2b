/*
 * Scripts one enemy's behaviour per stage type, chosen from `parent.type` (100 to 106). The
 * constructor turns a path table into a per-step position array through `stageInit` and
 * `fillPath`, may load item batches with `loadItems`, and for types 103 to 106 enters state 0
 * right away. Each frame `update(index)` spawns any item batch whose trigger point matches the
 * path position at `index`, then runs the stage's own update, which moves through states with
 * `setState`. State entry actions replace or add entity groups in the shared `parent.entityGroups`
 * through `placeGroup` and `clearGroups`, and several stages also push bullets straight into
 * `PlaneView.enemyBullets`.
 */
package com.brivarix.plane;

import java.lang.reflect.Array;

/**
 * Drives one enemy's scripted behaviour for its stage. It builds a movement path from `pathTable`,
 * places entity groups into `parent.entityGroups` from `groupTable`-style tables, and spawns item batches when
 * the path reaches set points. Each `stageXXXUpdate` is meant to be called once per frame.
 */
public class EnemyController {
   // Path layout: segment count, then per segment: point count, x/y pairs, steps, skip flag
   public static final int[] introPattern = new int[]{6, 2, 270, -30, 270, 130, 50, 0, 2, 270, 130, 500, 190, 100, 0, 2, 500, 190, 40, 250, 200, 0, 2, 40, 250, 500, 310, 200, 0, 2, 500, 310, 270, 370, 100, 0, 2, 270, 370, 270, -40, 20, 0};
   /**
    * One straight segment of 100 steps from (270,-30) to (270,400). Path index k holds y = -30 +
    * 430·k/100, so index 50 is y 185, and the extra final slot 100 holds the end point.
    */
   public static final int[] stage1Pattern = new int[]{1, 2, 270, -30, 270, 400, 100, 0};
   /**
    * Same start and step count as stage 1 but ending at y 300, so index 50 is y = -30 + 330·50/100
    * = 135. The three tables after it hold the same values.
    */
   public static final int[] stage2Pattern = new int[]{1, 2, 270, -30, 270, 300, 100, 0};
   public static final int[] stage3Pattern = new int[]{1, 2, 270, -30, 270, 300, 100, 0};
   public static final int[] stage4Pattern = new int[]{1, 2, 270, -30, 270, 300, 100, 0};
   public static final int[] stage5Pattern = new int[]{1, 2, 270, -30, 270, 300, 100, 0};
   // Group layout: anchor count, group count value, then six values per anchor
   public static final int[] bossPattern = new int[]{10, 0, 30, 115, 6, 2, 10, 30, 57, 119, 6, 2, 10, 30, 88, 124, 6, 2, 10, 30, 436, 124, 6, 2, 10, 30, 464, 119, 6, 2, 10, 30, 492, 115, 6, 2, 10, 30, 189, 125, 4, 1, 12, 20, 234, 125, 4, 1, 12, 20, 297, 125, 4, 1, 12, 20, 345, 125, 4, 1, 12, 20};
   public static final int[] sidePattern = new int[]{3, 0, 166, 144, 1, 62, 14, 30, 272, 144, 1, 62, 14, 30, 220, 180, 1, 62, 14, 30};
   public static final int[] leftFlankPattern = new int[]{4, 0, 210, 389, 10, 500, 14, 80, 407, 199, 10, 501, 14, 80, 214, 23, 10, 502, 14, 80, 9, 199, 10, 503, 14, 80};
   public static final int[] rightFlankPattern = new int[]{4, 0, 316, 353, 10, 504, 14, 80, 281, 20, 10, 505, 14, 80, 113, 25, 10, 506, 14, 80, 130, 353, 10, 507, 14, 80};
   public static int orbitRadius = 100;
   public static final double[] angleTable = new double[]{-1.0471975511965976D, -0.5235987755982988D, 0.0D, 0.5235987755982988D, 1.0471975511965976D, -0.7853981633974483D, -0.2617993877991494D, 0.2617993877991494D, 0.7853981633974483D};
   public static final int[] patSlot0 = new int[]{9, 0, 220, 141, 0, 102, 14, 20, 220, 141, 0, 100, 14, 20, 220, 141, 0, 101, 14, 20, 220, 141, 0, 104, 14, 20, 220, 141, 0, 103, 14, 20, 220, 141, 0, 105, 7, 40, 220, 141, 0, 106, 7, 40, 220, 141, 0, 108, 7, 40, 220, 141, 0, 107, 7, 40};
   public static final int[] patSlot1 = new int[]{3, 160, 212, 118, 1, 90, 14, 30, 212, 118, 1, 90, 14, 40, 212, 118, 1, 90, 14, 50};
   public static final int[] patSlot2 = new int[]{2, 0, 93, 233, 3, 3, 10, 10, 197, 233, 3, 3, 10, 10};
   public static final int[] patSlot3 = new int[]{2, 0, 80, 60, 11, 1, 14, 60, 188, 60, 11, 1, 14, 60};
   public static final int[] patSlot4 = new int[]{6, 0, 93, 233, 1, 50, 10, 10, 93, 233, 1, 51, 10, 10, 93, 233, 1, 52, 10, 10, 197, 233, 1, 50, 10, 10, 197, 233, 1, 51, 10, 10, 197, 233, 1, 52, 10, 10};
   public static final int[] patSlot5 = new int[]{1, 0, 145, 189, 10, 500, 0, 50};
   public static final int[] patSlot6 = new int[]{2, 0, 120, 221, 10, 500, 0, 50, 169, 221, 10, 500, 0, 50};
   public static final int[] patSlot7 = new int[]{8, 70, 105, 160, 0, 74, 14, 5, 105, 167, 0, 74, 14, 10, 105, 160, 0, 74, 14, 15, 105, 167, 0, 74, 14, 20, 222, 160, 0, 74, 14, 5, 222, 167, 0, 74, 14, 10, 222, 160, 0, 74, 14, 15, 222, 167, 0, 74, 14, 20};
   public static final int[] patSlot9 = new int[]{8, 0, 105, 167, 1, 65, 14, 60, 222, 167, 1, 65, 14, 60, 60, 140, 2, 72, 14, 93, 60, 140, 2, 73, 14, 93, 60, 140, 2, 60, 14, 93, 268, 140, 2, 72, 14, 93, 268, 140, 2, 73, 14, 93, 268, 140, 2, 60, 14, 93};
   public static final int[] patSlot10 = new int[]{2, 0, 106, 83, 11, 0, 20, 133, 221, 83, 11, 0, 20, 133};
   public static final int[] patSlot11 = new int[]{2, 0, 71, 154, 10, 500, 1, 140, 257, 154, 10, 500, 1, 140};
   public static final int[] patSlot12 = new int[]{4, 100, 106, 83, 11, 1, 14, 30, 69, 26, 11, 1, 14, 50, 221, 83, 11, 1, 14, 30, 258, 26, 11, 1, 14, 50};
   public static final int[] patSlot13 = new int[]{13, 160, 164, 98, 7, 78, 14, 20, 164, 98, 7, 77, 14, 25, 164, 98, 7, 76, 14, 30, 164, 98, 7, 75, 14, 35, 164, 98, 7, 76, 14, 40, 164, 98, 7, 77, 14, 45, 164, 98, 7, 78, 14, 50, 164, 98, 7, 79, 14, 55, 164, 98, 7, 80, 14, 60, 164, 98, 7, 81, 14, 65, 164, 98, 7, 80, 14, 70, 164, 98, 7, 79, 14, 75, 164, 98, 7, 78, 14, 80};
   public static final int[] patSlot14 = new int[]{8, 160, 105, 160, 0, 74, 14, 20, 105, 167, 0, 74, 14, 30, 105, 174, 0, 74, 14, 40, 105, 181, 0, 74, 14, 50, 222, 160, 0, 74, 14, 20, 222, 167, 0, 74, 14, 30, 222, 174, 0, 74, 14, 40, 222, 181, 0, 74, 14, 50};
   public static final int[] patSlot15 = new int[]{6, 100, 73, 74, 1, 20, 14, 20, 73, 74, 1, 20, 14, 30, 73, 74, 1, 20, 14, 40, 254, 74, 1, 20, 14, 20, 254, 74, 1, 20, 14, 30, 254, 74, 1, 20, 14, 40};
   public static final int[] patSlot16 = new int[]{8, 60, 58, 181, 8, 3, 14, 20, 278, 181, 8, 3, 14, 20, 58, 181, 8, 3, 14, 25, 278, 181, 8, 3, 14, 25, 58, 181, 8, 3, 14, 30, 278, 181, 8, 3, 14, 30, 58, 181, 8, 3, 14, 35, 278, 181, 8, 3, 14, 35};
   public static final int[] patSlot17 = new int[]{3, 0, 134, 57, 3, 62, 14, 20, 169, 50, 3, 62, 14, 20, 203, 57, 3, 62, 14, 20};
   public static final int[] patSlot18 = new int[]{4, 80, 68, 191, 0, 74, 14, 30, 267, 191, 0, 74, 14, 30, 68, 191, 0, 74, 14, 40, 267, 191, 0, 74, 14, 40};
   public static final int[] patSlot19 = new int[]{2, 200, 122, 131, 1, 603, 14, 20, 213, 131, 1, 602, 14, 20};
   public static final int[] patSlot20 = new int[]{1, 0, 169, 216, 10, 500, 14, 200};
   public static final int[] patSlot21 = new int[]{6, 120, 68, 191, 1, 74, 14, 20, 267, 191, 1, 74, 14, 20, 68, 191, 1, 74, 14, 25, 267, 191, 1, 74, 14, 25, 68, 191, 1, 74, 14, 30, 267, 191, 1, 74, 14, 30};
   public static final int[] patSlot22 = new int[]{2, 100, 35, 137, 0, 1, 14, 30, 300, 137, 0, 1, 14, 30};
   public static final int[] patSlot23 = new int[]{2, 0, 103, 125, 2, 65, 14, 20, 164, 125, 2, 65, 14, 20};
   public static final int[] patSlot24 = new int[]{4, 100, 61, 105, 1, 74, 14, 20, 209, 105, 1, 74, 14, 20, 61, 105, 1, 74, 14, 25, 209, 105, 1, 74, 14, 25};
   public static final int[] patSlot25 = new int[]{1, 0, 134, 145, 10, 500, 14, 200};
   public static final int[] patSlot26 = new int[]{8, 160, 134, 111, 8, 1, 14, 20, 134, 111, 8, 1, 14, 25, 134, 111, 8, 1, 14, 30, 134, 111, 8, 1, 14, 35, 134, 111, 8, 1, 14, 40, 134, 111, 8, 1, 14, 45, 134, 111, 8, 1, 14, 50, 134, 111, 8, 1, 14, 55};
   public static final int[] patSlot27 = new int[]{2, 160, 34, 212, 10, 500, 1, 30, 199, 212, 10, 500, 1, 30};
   public static final int[] patSlot28 = new int[]{4, 160, 93, 80, 1, 90, 14, 40, 141, 80, 1, 90, 14, 50, 93, 98, 1, 90, 14, 60, 141, 98, 1, 90, 14, 70};
   public static final int[] patSlot29 = new int[]{3, 160, 34, 212, 10, 500, 1, 30, 199, 212, 10, 500, 1, 30, 117, 239, 10, 500, 1, 30};
   public static final int[] patSlot30 = new int[]{4, 160, 93, 80, 1, 90, 14, 40, 141, 80, 1, 90, 14, 50, 93, 98, 1, 90, 14, 60, 141, 98, 1, 90, 14, 70};
   // Item layout: batch count, then per batch: path point index, anchor count, six values per anchor
   public static final int[] patSlot31 = new int[]{1, 11, 15, -80, -50, 11, 1, 10, -1, -40, -90, 11, 1, 10, -1, 0, -10, 11, 1, 10, -1, 40, -90, 11, 1, 10, -1, 80, -50, 11, 1, 10, -1, 190, -50, 11, 1, 10, -1, 230, -90, 11, 1, 10, -1, 270, -10, 11, 1, 10, -1, 310, -90, 11, 1, 10, -1, 360, -50, 11, 1, 10, -1, 460, -50, 11, 1, 10, -1, 500, -90, 11, 1, 10, -1, 540, -10, 11, 1, 10, -1, 580, -90, 11, 1, 10, -1, 620, -50, 11, 1, 10, -1};
   public static final int[] defaultData = new int[]{1, 1};
   public static final int[] sheetWidths = new int[]{425, 425, 425, 425, 425};
   public static final int[] sheetHeights = new int[]{392, 392, 392, 392, 392};
   /**
    * depthOffsetsB holds the rows of depthOffsetsA in reverse order, so depthOffsetsB[i] equals
    * depthOffsetsA[6 - i]; with this pairing the two arms in `fireArmShots` swap depth offsets
    * when subState changes from 4 to 5.
    */
   public static final int[][] depthOffsetsA = new int[][]{new int[]{84, 124}, new int[]{63, 134}, new int[]{45, 137}, new int[]{24, 140}, new int[]{12, 140}, new int[]{6, 136}, new int[]{6, 128}};
   public static final int[][] depthOffsetsB = new int[][]{new int[]{6, 128}, new int[]{6, 136}, new int[]{12, 140}, new int[]{24, 140}, new int[]{45, 137}, new int[]{63, 134}, new int[]{84, 124}};
   /**
    * Seven rows, indexed by `no / 4 % 7` in `fireArmShots`, for the first arm; the sums are
    * measured from posX minus half imageWidth and posY minus half imageHeight.
    */
   public static final int[][] aimOffsetsA = new int[][]{new int[]{233, 71}, new int[]{236, 73}, new int[]{240, 74}, new int[]{244, 77}, new int[]{226, 75}, new int[]{209, 72}, new int[]{193, 72}};
   public static final double[] swingAnglesA = new double[]{0.5235987755982988D, 0.3490658503988659D, 0.17453292519943295D, 0.0D, -0.17453292519943295D, -0.3490658503988659D, -0.5235987755982988D};
   /**
    * Second-arm counterpart of aimOffsetsA, read with the same row index but paired with depth row
    * 6 minus that index.
    */
   public static final int[][] aimOffsetsB = new int[][]{new int[]{-101, 72}, new int[]{-89, 73}, new int[]{-72, 74}, new int[]{-51, 75}, new int[]{-57, 74}, new int[]{-63, 73}, new int[]{-64, 71}};
   public static final double[] swingAnglesB = new double[]{-0.5235987755982988D, -0.3490658503988659D, -0.17453292519943295D, 0.0D, 0.17453292519943295D, 0.3490658503988659D, 0.5235987755982988D};
   /**
    * Six rows: `stage104Update` reads rows 0 to 2 for the left shot (plus 82 and 129) and rows 3
    * to 5 for the right shot (plus 201 and 129), both chosen by the same step.
    */
   public static final int[][] burstOffsets = new int[][]{{28, 70}, {35, 70}, {46, 66}, {24, 70}, {17, 70}, {6, 66}};
   /**
    * Holds one PathBuffer per path segment; `update` reads each segment's first two points as item
    * trigger positions.
    */
   public Layer pathLayer;
   /**
    * Per-step x/y values built by `stageInit`; `update(index)` compares its entry at index with
    * the batch trigger points.
    */
   public FloatPath path;
   /**
    * The group most recently built by `newEntityGroup`; `placeGroup` appends this same object to
    * `parent.entityGroups`.
    */
   public EntityGroup entityGroup;
   /**
    * Frame counter whose meaning depends on the stage: a repeating cycle in 103 and 104, a
    * 100-frame wait in 105, a countdown to the next turn in 102, and a step counter in states 2
    * and 5 of 101.
    */
   int cnt;
   int dashTimer;
   int dashDelay;
   int jumpCount;
   /**
    * Created only by `loadItems`; while null, `update` and `clearHits` skip items entirely.
    */
   public ItemList itemList;
   public int state;
   public int angle;
   public double radian;
   public int phase;
   public boolean finished;
   public int subState;
   public int no;
   public boolean burst;
   public int burstCount;
   public int shakeCount;
   public boolean shake;
   /**
    * Indexed by a group's position in `parent.entityGroups`, holding the bulletType of that
    * group's first anchor.
    */
   public int[] groupTypes;
   public int spinBase;
   public int spiralIndex;
   /**
    * Stage 101 state 3 countdown; it starts at -1, and each entry to state 3 or 4 overwrites it
    * with 200 or 30.
    */
   public int attackDelay;
   public int chargeCount;
   public int pauseCount;
   public boolean holdFire;
   public boolean firing;
   public boolean killMode;
   public int cycleCount;
   public int targetNo;
   int dashState;
   int jumpState;
   /**
    * Stage 102 timer: counts 100 down to -1, so one purge cycle is 101 ticks, with group swaps at
    * 80 and 30.
    */
   int purgeTimer;
   /**
    * Stage 102 timer for states 1 and 2: counts 140 down to -1 (141 ticks), with a group swap at
    * 40.
    */
   int clearTimer;
   int jumpOffset;
   public EnemyPlane2 parent;
   public int stageId;
   public int[] pathTable;
   public int[] groupTable;

   /**
    * `parent.type` must already be set, because it selects the tables. Stages 101 and 102 do
    * not call `setState` here, so they start in state 0.
    */
   public EnemyController(EnemyPlane2 parent) {
      // Every slot starts at -1 so a slot with no placed group can be told apart from a recorded
      // type.
      this.groupTypes = new int[24];
      for(int i = 0; i < 24; ++i) {
         this.groupTypes[i] = -1;
      }
      this.spinBase = 0;
      this.spiralIndex = 0;
      this.attackDelay = -1;
      this.chargeCount = 0;
      this.pauseCount = 0;
      this.holdFire = false;
      this.firing = false;
      this.killMode = false;
      this.cycleCount = 0;
      this.targetNo = 0;
      this.dashState = -1;
      this.jumpState = -1;
      this.purgeTimer = 100;
      this.clearTimer = 140;
      this.jumpOffset = 0;
      this.parent = parent;
      this.stageId = this.parent.type;
      // Types outside 100 to 106 match no case, leaving pathTable, path and itemList null.
      switch(this.stageId) {
      case 100:
         this.pathTable = introPattern;
         this.groupTable = bossPattern;
         // Only type 100 loads item batches; for the other types `itemList` stays null and
         // `update` skips the trigger checks.
         this.loadItems(patSlot31);
         this.stageInit(0);
         // This builds the group from `bossPattern` into `entityGroup` but does not add it to
         // `parent.entityGroups`, unlike `placeGroup`.
         this.newEntityGroup(0);
         break;
      case 101:
         this.pathTable = stage1Pattern;
         this.stageInit(0);
         break;
      case 102:
         this.pathTable = stage2Pattern;
         this.stageInit(0);
         break;
      case 103:
         this.pathTable = stage3Pattern;
         this.stageInit(0);
         // stageInit has already read pathTable, so setState can null it here; stageInit cannot be
         // run again afterwards without a new table.
         this.setState(this.stageId, 0);
         break;
      case 104:
      case 106:
         this.pathTable = stage4Pattern;
         this.stageInit(0);
         this.setState(this.stageId, 0);
         break;
      case 105:
         this.pathTable = stage5Pattern;
         this.stageInit(0);
         this.setState(this.stageId, 0);
      }

   }

   /**
    * Drops every group in `parent.entityGroups`. A state change that calls this before `placeGroup` therefore
    * shows only the groups placed after it.
    */
   public void clearGroups() {
      // With groupTable null, `newEntityGroup` can only run again after `placeGroup` sets a new
      // table.
      this.groupTable = null;
      this.parent.entityGroups.removeAllElements();
   }

   public void newEntityGroup(int ptr) {
      // groupTable[0] is the anchor count and groupTable[1] goes to `count`; anchors start at
      // index 2. For bossPattern, 10 anchors read indices 2 to 61, the full 62-value table.
      int groupSize = this.groupTable[0];
      this.entityGroup = new EntityGroup(groupSize);
      this.entityGroup.count = this.groupTable[1];
      int index = 2;

      for(int i = 0; i < groupSize; ++i) {
         int[] values = new int[6];

         // The inner loop advances `index` in its update clause and `j` in its body, so each pass
         // copies one value and `index` carries on across anchors.
         for(int j = 0; j < 6; ++index) {
            values[j] = this.groupTable[index];
            ++j;
         }

         Anchor anchor = new Anchor(values[0], values[1], values[2], values[3], values[4], values[5]);
         // Anchors with bulletType 10 start with `remaining` at 0.
         if (anchor.bulletType == 10) {
            anchor.remaining = 0;
         }

         this.entityGroup.items.addElement(anchor);
      }

   }

   /**
    * Places groups for stage events, called from setState before `state` changes and from stage
    * 101's state 5. For 101, state 2 adds sidePattern on top of the groups already present, state
    * 3 clears first, and state 5 adds patSlot1 without clearing.
    */
   public void event(int stage, int newState) {
      switch(stage) {
      case 101:
         if (newState == 2) {
            this.placeGroup(sidePattern);
         } else if (newState == 3) {
            this.clearGroups();
            this.placeGroup(sidePattern);
            // `parent.sheetIndex` picks the flank. In stage 101 it is advanced in states 1 and 6, and
            // state 6 returns to state 3 only when it equals `targetNo`.
            if (this.parent.sheetIndex == 2) {
               this.placeGroup(leftFlankPattern);
            } else if (this.parent.sheetIndex == 3) {
               this.placeGroup(rightFlankPattern);
            }

            this.placeGroup(patSlot0);
         } else if (newState == 5) {
            this.placeGroup(patSlot1);
         }
         break;
      case 102:
         if (newState == 1) {
            // For 102 neither case clears first, so these groups join those already in
            // `parent.entityGroups`.
            this.placeGroup(patSlot5);
         } else if (newState == 2) {
            this.placeGroup(patSlot6);
         }
      }

   }

   /**
    * Fills `this.path` from index `start` with points spaced evenly along the polyline. Each
    * piece writes its start point but never its end point. A segment needs at least two points,
    * because with one point pieces is 0 and the integer division throws.
    */
   public void fillPath(float[] xs, float[] ys, int steps, int start) {
      // Each of the xs.length - 1 pieces gets the same share of steps.
      int pieces = xs.length - 1;
      // Integer division. For example, 3 points and 101 steps give perPiece = 101/2 = 50, so only 100
      // entries are written and the last slot of that range is left as it was.
      int perPiece = steps / pieces;
      int written = 0;

      // written counts across pieces, so each piece's entries follow the previous piece's; if
      // steps is smaller than pieces, perPiece is 0 and nothing is written.
      for(int i = 0; i < pieces; ++i) {
         for(int j = 0; j < perPiece; ++j) {
            // The float difference makes the division fractional. For example, going from -30 to
            // 130 with perPiece=50, j=25 gives 160·25/50 − 30 = 50.
            this.path.xs[written + start] = (xs[i + 1] - xs[i]) * j / perPiece + xs[i];
            this.path.ys[written + start] = (ys[i + 1] - ys[i]) * j / perPiece + ys[i];
            ++written;
         }
      }

   }

   /**
    * An existing itemList is reused rather than replaced.
    */
   public void loadItems(int[] table) {
      if (this.itemList == null) {
         this.itemList = new ItemList();
      }

      this.itemList.count = table[0];
      int ptr = 1;

      for(int i = 0; i < this.itemList.count; ++i) {
         Batch batch = new Batch();
         // For patSlot31: count 1, then index 11 and size 15, followed by 15·6 = 90 anchor values,
         // 93 values in all.
         batch.index = table[ptr];
         ++ptr;
         batch.size = table[ptr];
         ++ptr;
         // `values` is refilled for each anchor. `Anchor` receives the values as ints, so
         // refilling it does not change anchors already built.
         int[] values = new int[6];

         for(int j = 0; j < batch.size; ++j) {
            for(int k = 0; k < 6; ++ptr) {
               values[k] = table[ptr];
               ++k;
            }

            Anchor anchor = new Anchor(values[0], values[1], values[2], values[3], values[4], values[5]);
            batch.items.addElement(anchor);
         }

         this.itemList.entries.addElement(batch);
      }

   }

   /**
    * Stage 105 loop: state 0 waits 100 frames, then state 1 runs subStates 1, 4, 5 and 3 in that
    * order before subState 3 returns to state 0.
    */
   public void stage105Update() {
      if (this.state == 0) {
         ++this.cnt;
         if (this.cnt >= 100) {
            this.cnt = 0;
            this.setState(this.stageId, 1);
         }
      } else if (this.state == 1) {
         // Swings `angle` up 4 per frame, clamped at 30, and leaves once `no` passes 10. From 0
         // the clamp first hits at no 8 (32 clamped to 30) and the exit waits until no 11; from
         // -30 after a full cycle it takes 16 frames (-30 + 4·16 = 34, clamped).
         if (this.subState == 1) {
            ++this.no;
            this.angle += 4;
            if (this.angle > 30) {
               this.angle = 30;
               if (this.no > 10) {
                  this.subState = 4;
                  this.no = 0;
               }
            }
         } else if (this.subState == 3) {
            ++this.no;
            this.angle -= 4;
            if (this.angle < -30) {
               this.angle = -30;
               if (this.no > 10) {
                  this.subState = 0;
                  this.no = 0;
                  // setState(105, 0) clears groups and places patSlot27 and patSlot28 again.
                  this.setState(this.stageId, 0);
               }
            }
         } else if (this.subState == 4) {
            ++this.no;
            if (this.no % 4 == 0) {
               if (this.no != 28) {
                  this.fireArmShots();
               }

               this.radian -= 0.17453292519943295D;
               if (this.no > 24) {
                  this.radian = -0.5235987755982988D;
                  if (this.no > 5) {
                     this.no = 0;
                     this.subState = 5;
                  }
               }
            }
         } else if (this.subState == 5) {
            ++this.no;
            if (this.no % 4 == 0) {
               if (this.no != 28) {
                  this.fireArmShots();
               }

               this.radian += 0.17453292519943295D;
               if (this.no > 24) {
                  this.radian = 0.5235987755982988D;
                  if (this.no > 5) {
                     this.subState = 3;
                     this.no = 0;
                  }
               }
            }
         }
      }

   }

   // Builds the movement path from the segment data in pathTable
   public void stageInit(int index) {
      if (this.pathLayer != null) {
         this.pathLayer = null;
      }

      // Reads the table in order with ptr: for each segment the point count, that many x/y pairs,
      // the step count and the flag.
      int segmentCount = this.pathTable[0];
      this.pathLayer = new Layer(segmentCount);
      int ptr = 1;

      for(int i = 0; i < segmentCount; ++i) {
         int points = this.pathTable[ptr];
         PathBuffer segment = new PathBuffer(points);
         ++ptr;

         for(int j = 0; j < points; ++j) {
            segment.xs[j] = this.pathTable[ptr++];
            segment.ys[j] = this.pathTable[ptr++];
         }

         segment.length = this.pathTable[ptr++];
         // `index` is the total number of steps across all segments; for `introPattern`,
         // 50+100+200+200+100+20 = 670.
         this.pathLayer.pointCount += segment.length;
         // A nonzero flag makes the segment active, and the fill loop below skips active segments,
         // so their range of `path` is not written here.
         segment.active = this.pathTable[ptr++] != 0;
         this.pathLayer.addChild(segment);
      }

      // One extra slot for the final endpoint, which `fillPath` never writes. For
      // `introPattern`, index 670 gets (270,-40).
      this.path = new FloatPath(this.pathLayer.pointCount + 1);
      int offset = 0;

      for(int i = 0; i < this.pathLayer.children.size(); ++i) {
         if (!((PathBuffer)this.pathLayer.children.elementAt(i)).active) {
            this.fillPath(((PathBuffer)this.pathLayer.children.elementAt(i)).xs, ((PathBuffer)this.pathLayer.children.elementAt(i)).ys, ((PathBuffer)this.pathLayer.children.elementAt(i)).length, offset);
         }

         // offset advances even for skipped segments, so each segment keeps its own index range;
         // for introPattern the ranges start at 0, 50, 150, 350, 550 and 650.
         offset += ((PathBuffer)this.pathLayer.children.elementAt(i)).length;
      }

      // The last point of the last segment fills the extra slot at index pointCount.
      PathBuffer last = (PathBuffer)this.pathLayer.children.lastElement();
      this.path.xs[this.pathLayer.pointCount] = last.xs[last.capacity - 1];
      this.path.ys[this.pathLayer.pointCount] = last.ys[last.capacity - 1];
   }

   /**
    * Runs the entry actions for `newState`, then stores it in `state`. Branches therefore still see the
    * previous `state`.
    */
   public void setState(int stageId, int newState) {
      switch(stageId) {
      case 101:
         if (newState == 2) {
            this.event(this.parent.type, 2);
         } else if (newState == 3) {
            // 200 frames of countdown in state 3 before state 4.
            this.attackDelay = 200;
            this.event(this.parent.type, 3);
         } else if (newState == 4) {
            // The 30 set here is overwritten with 200 on the next entry to state 3. spiralIndex
            // restarts at spinBase, which stays 0 in this class.
            this.attackDelay = 30;
            this.spiralIndex = this.spinBase;
            this.clearGroups();
            this.holdFire = true;
            this.killMode = true;
         } else if (newState == 6) {
            // (int)(random·1000) is 0 to 999, so % 2 + 2 gives 2 or 3; state 6 leaves once
            // sheetIndex lands on this value.
            this.targetNo = (int)(Math.random() * 1000.0D) % 2 + 2;
            this.clearGroups();
         }
         break;
      case 102:
         // Entering state 1 starts the wandering: the first direction comes from here and cnt 100
         // delays the first turn by 100 frames.
         if (newState == 1) {
            this.placeGroup(patSlot3);
            this.pathTable = null;
            this.cnt = 100;
            // The modulo applies to a double, so the factor is any value in [0, 3) and the angle
            // any value from 0 up to 3π/2, not only multiples of π/2.
            this.parent.angle = Math.random() * 1000.0D % 3.0D * Math.PI / 2.0D;
            this.parent.speed = 3;
         } else if (newState == 2) {
            this.event(102, 2);
         } else if (newState == 3) {
            // jumpState 1 makes stage102Update raise posY in steps and pauses purgeTimer;
            // jumpCount 20 is how long it stays at the lowest offset.
            this.jumpState = 1;
            this.jumpCount = 20;
         }
         break;
      case 103:
         // Every 103 state change starts from no groups, so each state shows only the sets placed
         // in its branch.
         this.clearGroups();
         if (newState == 0) {
            this.placeGroup(patSlot7);
            this.placeGroup(patSlot9);
            this.placeGroup(patSlot10);
            this.pathTable = null;
         } else if (newState == 1) {
            this.placeGroup(patSlot11);
            this.placeGroup(patSlot12);
            this.placeGroup(patSlot13);
         } else if (newState == 2) {
            this.placeGroup(patSlot14);
            this.placeGroup(patSlot15);
            this.placeGroup(patSlot11);
            this.placeGroup(patSlot13);
         }
         break;
      case 104:
      case 106:
         // Each 104/106 state change clears groups and stops the shake; only state 1 turns it back
         // on.
         this.clearGroups();
         this.shake = false;
         this.shakeCount = 0;
         if (newState == 0) {
            this.placeGroup(patSlot16);
            this.placeGroup(patSlot17);
            this.pathTable = null;
         } else if (newState == 1) {
            this.placeGroup(patSlot18);
            this.placeGroup(patSlot19);
            this.shake = true;
         } else if (newState == 2) {
            this.placeGroup(patSlot20);
            this.placeGroup(patSlot21);
            this.placeGroup(patSlot22);
         } else if (newState == 3) {
            this.placeGroup(patSlot23);
            this.placeGroup(patSlot24);
         } else if (newState == 4) {
            this.placeGroup(patSlot25);
            this.placeGroup(patSlot26);
         }
         break;
      case 105:
         // Entering state 1 places no groups, so state 1 of stage 105 runs with none.
         this.clearGroups();
         if (newState == 0) {
            this.placeGroup(patSlot27);
            this.placeGroup(patSlot28);
            this.pathTable = null;
         } else if (newState == 1 && this.subState == 0) {
            this.subState = 1;
         }
      }

      this.state = newState;
   }

   /**
    * Replaces `groupTable`, builds the group and appends it. The first anchor's bulletType is recorded under
    * the group's index in `entityGroups`. `groupTypes` has 24 slots, so `entityGroups` must not grow past 24 groups.
    */
   public void placeGroup(int[] table) {
      this.groupTable = table;
      this.newEntityGroup(0);
      this.parent.entityGroups.addElement(this.entityGroup);
      // The group was just appended as a new object, so indexOf returns size - 1. clearGroups does
      // not reset groupTypes, so slots beyond the current group count keep older values.
      this.groupTypes[this.parent.entityGroups.indexOf(this.entityGroup)] = ((Anchor)this.entityGroup.items.firstElement()).bulletType;
   }

   public void fireArmShots() {
      // A fresh 7×2 zero array, used only when subState is neither 4 nor 5; both callers in this
      // class run in those subStates.
      int[] dimensions = new int[]{7, 2};
      int[][] depthOffsets = (int[][])Array.newInstance(Integer.TYPE, dimensions);
      if (this.subState == 4) {
         depthOffsets = depthOffsetsA;
      } else if (this.subState == 5) {
         depthOffsets = depthOffsetsB;
      }

      // Row k = no / 4 % 7: volleys at no 4 to 24 use rows 1 to 6. For k 1 in subState 4 the first
      // arm's offset is (236 + 63, 73 + 134) = (299, 207).
      Anchor anchor = new Anchor(aimOffsetsA[this.no / 4 % 7][0] + depthOffsets[this.no / 4 % 7][0], aimOffsetsA[this.no / 4 % 7][1] + depthOffsets[this.no / 4 % 7][1], 8, 1, 14, 0);
      this.parent.setShootPattern(anchor.shotPattern);
      this.parent.spawn(anchor.bulletType, this.parent.posX - this.parent.imageWidth / 2 + anchor.posX, this.parent.posY - this.parent.imageHeight / 2 + anchor.posY, anchor.bulletSpeed, anchor);
      // The second arm pairs aim row k with depth row 6 - k, so in subState 4 its depth is
      // depthOffsetsA[6 - k] and in subState 5 depthOffsetsB[6 - k], which equals
      // depthOffsetsA[k]. For k 1 in subState 4 that is (-89 + 6, 73 + 136) = (-83, 209).
      anchor = new Anchor(aimOffsetsB[this.no / 4 % 7][0] + depthOffsets[6 - this.no / 4 % 7][0], aimOffsetsB[this.no / 4 % 7][1] + depthOffsets[6 - this.no / 4 % 7][1], 8, 1, 14, 0);
      this.parent.setShootPattern(anchor.shotPattern);
      this.parent.spawn(anchor.bulletType, this.parent.posX - this.parent.imageWidth / 2 + anchor.posX, this.parent.posY - this.parent.imageHeight / 2 + anchor.posY, anchor.bulletSpeed, anchor);
   }

   /**
    * index must lie in 0..pointCount, the bounds of `path`.
    */
   public void update(int index) {
      if (this.itemList != null) {
         for(int i = 0; i < this.itemList.count; ++i) {
            // A batch's point index selects a segment (index / 2) and one of that segment's first
            // two points (index % 2), and the batch fires when the path entry at index equals that
            // point exactly. For patSlot31, 11 gives segment 5, point 1, which is (270,-40) in
            // introPattern, the final slot 670. Exact equality can hold because fillPath writes a
            // piece's start point unchanged and stageInit copies the end point.
            if (this.path.xs[index] == ((PathBuffer)this.pathLayer.children.elementAt(((Batch)this.itemList.entries.elementAt(i)).index / 2)).xs[((Batch)this.itemList.entries.elementAt(i)).index % 2] && this.path.ys[index] == ((PathBuffer)this.pathLayer.children.elementAt(((Batch)this.itemList.entries.elementAt(i)).index / 2)).ys[((Batch)this.itemList.entries.elementAt(i)).index % 2]) {
               for(int j = 0; j < ((Batch)this.itemList.entries.elementAt(i)).size; ++j) {
                  Anchor item = (Anchor)((Batch)this.itemList.entries.elementAt(i)).items.elementAt(j);
                  // remaining -1 marks an anchor as ready; setting it to 0 after spawning means
                  // reaching the same point again spawns nothing until clearHits resets it. Unlike
                  // the arm and shake shots, item positions are passed as they are, without adding
                  // the parent's position.
                  if (item.remaining == -1) {
                     this.parent.setShootPattern(item.shotPattern);
                     this.parent.spawn(item.bulletType, item.posX, item.posY, item.bulletSpeed, item);
                     item.remaining = 0;
                     // This checks parent.type, so type 106, though it shares stage104Update,
                     // never sets burst here.
                     if (this.parent.type == 104 && item.bulletType == 10) {
                        this.burst = true;
                        this.burstCount = 0;
                     }
                  }
               }
            }
         }
      }

      // Type 100 has no stage update, so for it only the item triggers run.
      if (this.stageId == 101) {
         this.stage101Update();
      } else if (this.stageId == 102) {
         this.stage102Update();
      } else if (this.stageId == 103) {
         this.stage103Update();
      } else if (this.stageId == 104 || this.stageId == 106) {
         this.stage104Update();
      } else if (this.stageId == 105) {
         this.stage105Update();
      }

   }

   /**
    * A 900-frame cycle runs through states 0/1/2 at `cnt` 0/300/600 while health is above 2/5
    * of `maxHealth`. Below that, a 600-frame cycle runs through states 3/4. State 1 sets `shake`.
    */
   public void stage104Update() {
      ++this.cnt;
      // Integer math: with `maxHealth` 1000 the threshold is 400, so health 401 keeps the first cycle.
      if (this.parent.health > this.parent.maxHealth * 2 / 5) {
         // cnt is set to -1, not 0, so the next frame's increment lands on 0 and re-enters state
         // 0. The constructor's setState covers the first pass, since cnt starts at 0 and the
         // first update makes it 1.
         if (this.cnt >= 900) {
            this.cnt = -1;
         } else if (this.cnt == 600) {
            this.setState(this.parent.type, 2);
         } else if (this.cnt == 300) {
            this.setState(this.parent.type, 1);
         } else if (this.cnt == 0) {
            this.setState(this.parent.type, 0);
         }
      } else if (this.cnt >= 600) {
         this.cnt = -1;
      } else if (this.cnt == 300) {
         this.setState(this.parent.type, 4);
      } else if (this.cnt == 0) {
         this.setState(this.parent.type, 3);
      }

      // burst stays on for 41 frames after update sets it, then turns itself off.
      if (this.burst) {
         ++this.burstCount;
         if (this.burstCount > 40) {
            this.burstCount = 0;
            this.burst = false;
         }
      }

      if (this.shake) {
         // shakeCount runs 1 to 61 and then back to 0, a 62-frame period; shots fire at 0, 3, 6, 9
         // and 12, five pairs per period, except in the first period after setState, which starts
         // from 1 and so skips 0.
         if (this.shakeCount > 60) {
            this.shakeCount = 0;
         } else {
            ++this.shakeCount;
         }

         // `shakeCount` 0,3,6,9,12 gives `step` 0,1,2,3,4, which is remapped to 0,1,2,1,0. The
         // offsets go out and back.
         if (this.shakeCount < 15 && this.shakeCount % 3 == 0) {
            int step = this.shakeCount / 3;
            if (step > 2 && step < 5) {
               step = 4 - step;
            } else if (step >= 5) {
               step = 0;
            }

            // For step 1 the left shot sits at (35 + 82, 70 + 129) = (117, 199) from posX minus
            // half imageWidth and posY minus half imageHeight.
            Anchor anchor = new Anchor(burstOffsets[step][0] + 82, burstOffsets[step][1] + 129, 7, 1, 14, 0);
            this.parent.setShootPattern(anchor.shotPattern);
            this.parent.spawn(anchor.bulletType, this.parent.posX - this.parent.imageWidth / 2 + anchor.posX, this.parent.posY - this.parent.imageHeight / 2 + anchor.posY, anchor.bulletSpeed, anchor);
            // Rows 3 to 5 give the right shot, with 201 and 129 added at spawn; for step 1 that is
            // (17 + 201, 70 + 129) = (218, 199).
            anchor = new Anchor(burstOffsets[step + 3][0], burstOffsets[step + 3][1], 7, 1, 14, 0);
            this.parent.setShootPattern(anchor.shotPattern);
            this.parent.spawn(anchor.bulletType, this.parent.posX - this.parent.imageWidth / 2 + anchor.posX + 201.0F, this.parent.posY - this.parent.imageHeight / 2 + anchor.posY + 129.0F, anchor.bulletSpeed, anchor);
         }
      }

   }

   /**
    * Runs the same 900-frame cycle as the upper-health branch of stage104Update: states 0, 1 and 2
    * at cnt 0, 300 and 600, with -1 so the increment wraps to 0.
    */
   public void stage103Update() {
      ++this.cnt;
      if (this.cnt >= 900) {
         this.cnt = -1;
      } else if (this.cnt == 600) {
         this.setState(this.parent.type, 2);
      } else if (this.cnt == 300) {
         this.setState(this.parent.type, 1);
      } else if (this.cnt == 0) {
         this.setState(this.parent.type, 0);
      }

   }

   /**
    * Stage 101 runs states 0 to 6 in order, with state 6 returning to 3, so states 3 to 6 repeat.
    */
   public void stage101Update() {
      // Waits for parent.dead; state 1 then lasts one frame, advancing sheetIndex and moving to
      // state 2.
      if (this.state == 0) {
         if (this.parent.dead) {
            this.setState(this.parent.type, 1);
         }
      } else if (this.state == 1) {
         ++this.parent.sheetIndex;
         this.setState(this.parent.type, 2);
      } else if (this.state == 2) {
         // chargeCount climbs from 0 and clamps at 10 on its eleventh frame; only then does cnt
         // count, so state 3 begins on the 71st frame, with cnt left at 61.
         ++this.chargeCount;
         if (this.chargeCount > 10) {
            this.chargeCount = 10;
            ++this.cnt;
            if (this.cnt > 60) {
               this.setState(this.parent.type, 3);
            }
         }
      } else if (this.state == 3) {
         if (this.cycleCount == 1) {
            this.cycleCount = 2;
         } else if (this.attackDelay != -1) {
            --this.attackDelay;
            if (this.attackDelay < 0) {
               this.attackDelay = 0;
               this.setState(this.parent.type, 4);
            }
         } else if (Math.random() * 1000.0D % 5.0D == 0.0D) {
            this.setState(this.parent.type, 4);
         }
      } else if (this.state == 4) {
         // Entering with chargeCount 10 and holdFire set, ten frames drain chargeCount to 0, then
         // three frames raise pauseCount; on the third, holdFire clears and firing starts, so the
         // first spiral shots come on the 13th frame.
         if (this.chargeCount > 0 && !this.firing) {
            this.holdFire = true;
            --this.chargeCount;
            if (this.chargeCount == 0) {
               this.pauseCount = 0;
            }
         } else if (this.pauseCount < 3 && !this.firing) {
            ++this.pauseCount;
            if (this.pauseCount >= 3) {
               this.pauseCount = 0;
               this.holdFire = false;
               this.firing = true;
            }
         }

         if (!this.holdFire) {
            // Three-armed spiral of shots
            if (this.spiralIndex < 144) {
               // Each frame adds three bullets; spiralIndex·π/18 turns the pattern 10 degrees per
               // frame, so 144 frames cover four full turns. The second and third bullets add
               // fixed offsets, the third's twice the second's.
               PlaneView.enemyBullets.addElement(new EnemyPlane3(0, this.parent.posX, this.parent.posY - 78.0F, 14, this.spiralIndex * Math.PI / 18.0D));
               PlaneView.enemyBullets.addElement(new EnemyPlane3(0, this.parent.posX, this.parent.posY - 78.0F, 14, 2.146754979953025D + this.spiralIndex * Math.PI / 18.0D));
               PlaneView.enemyBullets.addElement(new EnemyPlane3(0, this.parent.posX, this.parent.posY - 78.0F, 14, 4.29350995990605D + this.spiralIndex * Math.PI / 18.0D));
            }

            ++this.spiralIndex;
            // After the spiral, spiralIndex keeps rising while chargeCount climbs from 0; on its
            // 11th step past 144 it clamps to 10, ready for the next state 4, and moves to state
            // 5.
            if (this.spiralIndex > 144) {
               ++this.chargeCount;
               if (this.chargeCount > 10) {
                  this.firing = false;
                  this.holdFire = true;
                  this.chargeCount = 10;
                  this.spiralIndex = 0;
                  this.setState(this.parent.type, 5);
               }
            }
         }
      } else if (this.state == 5) {
         // pauseCount enters at 0, since state 4 reset it, so on the third frame patSlot1 is
         // placed and holdFire clears.
         ++this.pauseCount;
         if (this.pauseCount == 3) {
            this.event(this.parent.type, 5);
            this.holdFire = false;
         }

         // cnt is left at 61 from state 2 the first time, so the first state 5 lasts 99 frames;
         // later passes start from 0 and last 160.
         ++this.cnt;
         if (this.cnt >= 160) {
            this.cnt = 0;
            this.pauseCount = 0;
            this.setState(this.parent.type, 6);
         }
      } else if (this.state == 6) {
         // After 30 frames `parent.sheetIndex` cycles 2,3,4 each frame. After 60 frames it returns to
         // state 3 once `parent.sheetIndex` equals `targetNo`, which happens within three frames.
         ++this.cycleCount;
         if (this.cycleCount > 30) {
            ++this.parent.sheetIndex;
            if (this.parent.sheetIndex > 4) {
               this.parent.sheetIndex = 2;
            }

            if (this.cycleCount > 60 && this.parent.sheetIndex == this.targetNo) {
               this.setState(this.parent.type, 3);
               // killMode, set on entering state 4, is cleared here; cycleCount returns to 0 so
               // the next state 6 again waits 30 and 60 frames.
               this.killMode = false;
               this.cycleCount = 0;
            }
         }
      }

   }

   public void stage102Update() {
      // purgeTimer runs only outside state 0 and not while jumpState is 1.
      if (this.jumpState != 1 && this.state != 0) {
         --this.purgeTimer;
      }

      if (this.purgeTimer < 0) {
         this.purgeTimer = 100;

         // Removing at i shifts the next group into slot i, so i is stepped back to examine it.
         for(int i = 0; i < this.parent.entityGroups.size(); ++i) {
            if (((Anchor)((EntityGroup)this.parent.entityGroups.elementAt(i)).items.firstElement()).bulletType != 11 && ((Anchor)((EntityGroup)this.parent.entityGroups.elementAt(i)).items.firstElement()).bulletType != 10) {
               this.parent.entityGroups.removeElementAt(i);
               --i;
            }
         }
      } else if (this.purgeTimer == 80) {
         this.clearGroups();
         this.placeGroup(patSlot2);
      } else if (this.purgeTimer == 30) {
         for(int i = 0; i < this.parent.entityGroups.size(); ++i) {
            if (((Anchor)((EntityGroup)this.parent.entityGroups.elementAt(i)).items.firstElement()).bulletType != 11 && ((Anchor)((EntityGroup)this.parent.entityGroups.elementAt(i)).items.firstElement()).bulletType != 1 && ((Anchor)((EntityGroup)this.parent.entityGroups.elementAt(i)).items.firstElement()).bulletType != 10) {
               this.parent.entityGroups.removeElementAt(i);
               --i;
            }
         }

         this.clearGroups();
         this.placeGroup(patSlot4);
      }

      // State 0 does nothing here; states 1 and 2 wander and swap groups, and state 3 moves the
      // parent down and back up.
      if (this.state != 0) {
         if (this.state != 1 && this.state != 2) {
            if (this.state == 3) {
               // Going down, offsets 20, 40 and 60 each raise posY by 20 (60 pixels); at 80 it
               // waits, jumpCount counting 19 down to -1 over 21 frames including the one that
               // reached 80.
               if (this.jumpState == 1) {
                  this.jumpOffset += 20;
                  if (this.jumpOffset >= 80) {
                     this.jumpOffset = 80;
                     --this.jumpCount;
                     if (this.jumpCount < 0) {
                        this.jumpCount = 20;
                        this.jumpState = 0;
                        // The way back moves up on offsets 40, 20 and 0: the same 60 pixels.
                        this.jumpOffset = 60;
                     }
                  } else {
                     this.parent.posY += 20.0F;
                  }
               } else if (this.jumpState == 0) {
                  this.jumpOffset -= 20;
                  if (this.jumpOffset < 0) {
                     this.jumpOffset = 0;
                     --this.jumpCount;
                     // After the rise it waits 21 more frames, then state 2 resumes with jumpCount
                     // 100, which the countdown further down uses to start the next drop.
                     if (this.jumpCount < 0) {
                        this.jumpCount = 100;
                        this.setState(this.parent.type, 2);
                     }
                  } else {
                     this.parent.posY -= 20.0F;
                  }
               }
            }
         } else {
            if (this.jumpState != 1) {
               --this.clearTimer;
            }

            // Every 141 ticks, groups whose first anchor has bulletType 10 and bullets of type 10
            // are removed; at tick value 40 the state's own group is placed again after clearing.
            if (this.clearTimer < 0) {
               this.clearTimer = 140;

               for(int i = 0; i < this.parent.entityGroups.size(); ++i) {
                  if (((Anchor)((EntityGroup)this.parent.entityGroups.elementAt(i)).items.firstElement()).bulletType == 10) {
                     this.parent.entityGroups.removeElementAt(i);
                     --i;
                  }
               }

               // Same step-back as above, so the bullet shifted into slot i is also checked.
               for(int i = 0; i < PlaneView.enemyBullets.size(); ++i) {
                  if (((EnemyPlane3)PlaneView.enemyBullets.elementAt(i)).type == 10) {
                     PlaneView.enemyBullets.removeElementAt(i);
                     --i;
                  }
               }
            } else if (this.clearTimer == 40) {
               if (this.state == 1) {
                  this.clearGroups();
                  this.placeGroup(patSlot5);
               } else if (this.state == 2) {
                  this.clearGroups();
                  this.placeGroup(patSlot6);
               }
            }

            // cnt counts down to the next turn: 100 frames between turns in state 1, 70 in state
            // 2.
            --this.cnt;
            if (this.cnt <= 0) {
               this.cnt = 0;
               // Head toward the target when it is not below, otherwise pick a random direction
               if (this.parent.player.posY <= this.parent.posY + this.parent.imageHeight / 2) {
                  // atan2 takes the x difference first, matching the movement below where
                  // sin(angle) drives x and cos(angle) drives y; angle 0 therefore moves along +y.
                  this.parent.angle = Math.atan2(this.parent.player.posX - this.parent.posX, this.parent.player.posY - this.parent.posY);
               } else {
                  // As in setState, the modulo is on a double, so this picks any angle in [0, 2π).
                  this.parent.angle = Math.random() * 1000.0D % 4.0D * Math.PI / 2.0D;
               }

               if (this.state == 1) {
                  this.cnt = 100;
               } else {
                  this.cnt = 70;
               }
            }

            this.parent.posX = (float)(this.parent.posX + this.parent.speed * Math.sin(this.parent.angle));
            this.parent.posY = (float)(this.parent.posY + this.parent.speed * Math.cos(this.parent.angle));
            boolean hit;
            // Each edge sets an angle pointing back inside under the same sin/cos convention: π/2
            // moves +x from the left limit 50, 3π/2 moves -x from 490, 0 moves +y from 0, π moves
            // -y from 400. Only one edge is handled per frame.
            if (this.parent.posX - this.parent.imageWidth / 2 < 50.0F) {
               this.parent.angle = 1.5707963267948966D;
               hit = true;
            } else if (this.parent.posX + this.parent.imageWidth / 2 > 490.0F) {
               this.parent.angle = 4.71238898038469D;
               hit = true;
            } else if (this.parent.posY - this.parent.imageHeight / 2 < 0.0F) {
               this.parent.angle = 0.0D;
               hit = true;
            } else if (this.parent.posY + this.parent.imageHeight / 2 > 400.0F) {
               this.parent.angle = Math.PI;
               hit = true;
            } else {
               hit = false;
            }

            // A wall hit in state 2 starts a 31-frame dash, but only while clearTimer is above 40.
            if (hit && this.state == 2 && this.clearTimer > 40) {
               this.dashState = 1;
               this.dashTimer = 30;
               this.dashDelay = 60;
            }

            // dashState becomes 0 only when a dash ends; from then on, while clearTimer is above
            // 40, a new dash starts every 61 frames.
            if (this.dashState == 0 && this.clearTimer > 40) {
               --this.dashDelay;
               if (this.dashDelay < 0) {
                  this.dashDelay = 0;
                  this.dashState = 1;
                  this.dashTimer = 30;
                  this.dashDelay = 60;
               }
            }

            if (this.dashState == 1) {
               --this.dashTimer;
               if (this.dashTimer < 0) {
                  this.dashState = 0;
                  this.dashTimer = 0;
                  // Only the first dash leads to state 3: after that jumpState is 0, and the
                  // countdown below takes over.
                  if (this.jumpState == -1) {
                     this.setState(this.parent.type, 3);
                  }
               }
            }

            // jumpCount was set to 100 when state 2 resumed, so the next drop comes after 101
            // counted frames; frames with clearTimer at 40 or below do not count.
            if (this.jumpState == 0 && this.clearTimer > 40) {
               --this.jumpCount;
               if (this.jumpCount < 0) {
                  this.jumpCount = 0;
                  this.setState(this.parent.type, 3);
               }
            }
         }
      }

   }

   /**
    * Marks every item anchor as ready again by setting remaining to -1, so each batch fires once
    * more when the path next matches its point.
    */
   public void clearHits() {
      if (this.itemList != null) {
         for(int i = 0; i < this.itemList.count; ++i) {
            for(int j = 0; j < ((Batch)this.itemList.entries.elementAt(i)).size; ++j) {
               ((Anchor)((Batch)this.itemList.entries.elementAt(i)).items.elementAt(j)).remaining = -1;
            }
         }
      }

   }
}
