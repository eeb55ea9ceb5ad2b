package com.brivarix.plane;

import java.util.Vector;

/**
 * selected starts at -1, below any valid children index; index starts at 0.
 */
class Layer {
	public Layer(int layer) {
		this.layer = layer;
		index = 0;
		selected = -1;
	}

	public void addChild(PathBuffer child) {
		children.add(child);
	}

	public Vector children = new Vector();
	public int layer;
	public int index;
	public int selected;
}
