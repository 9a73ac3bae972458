/*
 * Steps along a segment in the x/z plane, one unit at a time on its longer axis, and calls the
 * subclass's plot at each point; y is ignored.
 */
package com.threed.jpct.games.rpg.astar;

import com.threed.jpct.SimpleVector;

public abstract class Line2D {

	protected float xs = 0;
	protected float zs = 0;
	protected float xe = 0;
	protected float ze = 0;
	protected float dx = 0;
	protected float dz = 0;

	public Line2D(SimpleVector start, SimpleVector end) {		
		set(start, end);
	}

	public void set(SimpleVector start, SimpleVector end) {
		xs = start.x;
		xe = end.x;
		zs = start.z;
		ze = end.z;
		dx = xe - xs;
		dz = ze - zs;
	}

	/**
	 * Turns dx or dz into the per-step increment and widens the end by 0.5, so set must be called
	 * again before a second draw. Example: (0,0) to (4,2) plots (0,0), (1,0.5), (2,1), (3,1.5) and
	 * (4,2).
	 */
	public void draw() {

		if (Math.abs(dx) > Math.abs(dz)) {
			float xst = 0;
			float zst = zs;

			if (dx != 0) {
				dz /= Math.abs(dx);
			} else {
				dz = 0;
			}

			if (xs > xe) {
				xe -= 0.5;
				for (xst = xs; xst >= xe; xst--) {
					plot(xst, zst);
					zst += dz;
				}
			} else {
				xe += 0.5;
				for (xst = xs; xst <= xe; xst++) {
					plot(xst, zst);
					zst += dz;
				}
			}

		} else {
			float xst = xs;
			float zst = 0;

			if (dz != 0) {
				dx /= Math.abs(dz);
			} else {
				dx = 0;
			}

			if (zs > ze) {
				ze -= 0.5;
				for (zst = zs; zst >= ze; zst--) {
					plot(xst, zst);
					xst += dx;
				}
			} else {
				ze += 0.5;
				for (zst = zs; zst <= ze; zst++) {
					plot(xst, zst);
					xst += dx;
				}
			}
		}

	}

	public abstract void plot(float x, float z);
	
}
