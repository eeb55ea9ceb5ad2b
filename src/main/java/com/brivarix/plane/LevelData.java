package com.brivarix.plane;

/**
 * One enemy line of a level file, in column order; pointXs/pointYs hold the stops (point, wait).
 */
class LevelData {
	public int index, type, x, y, pathIndex, speed, health, dropFlags, shotType, shotInterval, pointCount;
	public int[] pointXs, pointYs;

	public void setPointCount(int count) {
		pointXs = new int[count];
		pointYs = new int[count];
	}
}
