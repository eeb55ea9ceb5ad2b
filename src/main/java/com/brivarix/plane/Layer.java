package com.brivarix.plane;

import java.util.Vector;

/**
 * headingRow starts at -1, no row of the heading tables; pointCount starts at 0.
 */
class Layer {
	public Layer(int id) {
		this.id = id;
		pointCount = 0;
		headingRow = -1;
	}

	public void addChild(PathBuffer child) {
		children.add(child);
	}

	public Vector children = new Vector();
	public int id;
	public int pointCount;
	public int headingRow;
}
