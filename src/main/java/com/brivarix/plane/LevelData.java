/*
 * A plain record that PlaneView.loadLevelData fills field by field. setPointCount must run before
 * the stop pairs are read, because it allocates both arrays.
 */
package com.brivarix.plane;

/**
 * One enemy line of a level file, in column order; stopPoints/stopDurations hold the stops (point, wait).
 */
class LevelData {
	public int tick, type, x, y, pathIndex, speed, health, dropFlags, formation, repeatCount, pointCount;
	public int[] stopPoints, stopDurations;

	public void setPointCount(int count) {
		stopPoints = new int[count];
		stopDurations = new int[count];
	}
}
