/*
 * Pairs a Vector of items with a count starting at zero and a capacity.
 */
package com.brivarix.plane;

import java.util.Vector;

class EntityGroup {
	public EntityGroup(int size) {
		capacity = size;
		items = new Vector();
		count = 0;
	}

	public int count;
	public Vector items;
	public int capacity;
}
