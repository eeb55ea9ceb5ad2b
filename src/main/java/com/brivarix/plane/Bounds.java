package com.brivarix.plane;

class Bounds {
	int left = 0, top = 0, right = 0, bottom = 0;

	public Bounds() {
	}
}
