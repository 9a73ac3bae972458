/*
 * Holds a rectangular region as a center point plus integer extents along x and z.
 */
package com.threed.jpct.games.rpg.util;

public class Area {

	private int xUnits = 0;
	private int zUnits = 0;
	private Point center = null;
	
	public Area(Point location, int xUnits, int zUnits) {
		// Copies only the location's x and z into a new Point, so later changes to the caller's
		// point do not move this area; setCenter, by contrast, stores the passed reference itself.
		center = new Point(location.getX(), location.getZ());
		this.xUnits = xUnits;
		this.zUnits = zUnits;
	}

	public void setxUnits(int xUnits) {
		this.xUnits = xUnits;
	}

	public int getxUnits() {
		return xUnits;
	}

	public void setzUnits(int zUnits) {
		this.zUnits = zUnits;
	}

	public int getzUnits() {
		return zUnits;
	}

	public void setCenter(Point center) {
		this.center = center;
	}

	public Point getCenter() {
		return center;
	}
}
