/*
 * Parallel x and y float arrays, with count equal to their length.
 */
package com.brivarix.plane;

class FloatPath {
	public FloatPath(int size) {
		count = size;
		xs = new float[size];
		ys = new float[size];
	}

	public float[] xs, ys;
	public int count;
}
