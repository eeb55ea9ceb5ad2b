/*
 * Static hit-box tables that PlaneView reads for the current boss. It takes row type minus 100 and
 * loops part from 0 up to partCounts[row], passing partOffsets[row][part] and partSizes[row][part]
 * to bossHitTest, both for the player's shots and for the player's own body. For example, type 104
 * uses row 4, which has two boxes, the first at 9,25 with size 305 by 141.
 */
package com.brivarix.plane;

/**
 * Boss hit boxes, one row per boss type 100..106 (row = type - 100): partCounts[r] boxes, each at
 * partOffsets[r][i] from the image's top-left with size partSizes[r][i].
 */
class BossShapes {
   /**
    * Each count must not exceed the number of boxes in the same row of the two tables below,
    * because PlaneView loops up to the count.
    */
   public static final int[] partCounts = new int[]{3, 1, 3, 3, 2, 1, 3, 3};
   public static final int[][][] partOffsets = new int[][][]{new int[][]{new int[]{5, 63}, new int[]{195, 9}, new int[]{237, 157}}, new int[][]{new int[]{57, 46}}, new int[][]{new int[]{69, 41}, new int[]{10, 22}, new int[]{218, 22}}, new int[][]{new int[]{20, 17}, new int[]{96, 28}, new int[]{143, 161}}, new int[][]{new int[]{9, 25}, new int[]{125, 136}}, new int[][]{new int[]{12, 7}}, new int[][]{new int[]{10, 22}, new int[]{78, 2}, new int[]{120, 102}}};
   public static final int[][][] partSizes = new int[][][]{new int[][]{new int[]{514, 44}, new int[]{131, 143}, new int[]{39, 53}}, new int[][]{new int[]{313, 269}}, new int[][]{new int[]{157, 167}, new int[]{63, 196}, new int[]{63, 196}}, new int[][]{new int[]{286, 109}, new int[]{133, 133}, new int[]{39, 38}}, new int[][]{new int[]{305, 141}, new int[]{89, 88}}, new int[][]{new int[]{211, 212}}, new int[][]{new int[]{241, 62}, new int[]{111, 118}, new int[]{27, 39}}};
}
