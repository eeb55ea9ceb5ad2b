/*
 * Mutable holder of four integer fields that all start at zero.
 */
package com.brivarix.plane;

class Bounds {
	int side = 0, portrait = 0, line = 0, bottom = 0;

	public Bounds() {
	}
}
