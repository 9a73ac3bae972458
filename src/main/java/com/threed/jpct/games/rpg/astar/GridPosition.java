/*
 * Holds an integer x/z grid coordinate for the path finder, with -9999/-9999 marking an empty
 * position. calculateValue() gives the search score, equals() and hashCode() compare coordinates
 * only so positions work as set keys, and convertTo3D() asks a MapProvider for world coordinates.
 */
package com.threed.jpct.games.rpg.astar;

import com.threed.jpct.SimpleVector;

public class GridPosition {
	
	protected int x = 0;
	protected int z = 0;

	public GridPosition() {
		this(-9999, -9999);
	}

	public GridPosition(GridPosition point) {
		x = point.x;
		z = point.z;
	}

	public GridPosition(int x, int z) {
		this.x = x;
		this.z = z;
	}

	public void clear() {
		x = -9999;
		z = -9999;
	}

	public void divide(int by) {
		x /= by;
		z /= by;
	}

	public boolean isEmpty() {
		return (x == -9999) && (z == -9999);
	}

	/**
	 * Squared distance to the target divided by a weight m that favours stepping toward it: 10
	 * when the step from parent matches the target direction diagonally or straight, 5 when it
	 * matches on one axis, else 1. At 1/1 from 0/0 toward 5/5: (16+16)/10 = 3.2.
	 */
	public float calculateValue(GridPosition parent, GridPosition target) {
		long dX = target.x - x;
		long dZ = target.z - z;
		long drX = x - parent.x;
		long drZ = z - parent.z;

		float m = 1;

		if (((dX > 0) && (dZ > 0) && (drX > 0) && (drZ > 0)) || ((dX < 0) && (dZ < 0) && (drX < 0) && (drZ < 0))) {
			m = 10;
		}

		if (((dX > 0) && (dZ == 0) && (drX > 0) && (drZ == 0)) || ((dX < 0) && (dZ == 0) && (drX < 0) && (drZ == 0))) {
			m = 10;
		}

		if (m == 1f) {
			if ((dX == 0) && (dZ > 0)) {
				if ((drX == 0) && (drZ > 0)) {
					m = 10;
				}
			}
			else {
				if ((dX == 0) && (dZ < 0) && (drX == 0) && (drZ < 0)) {
					m = 10;
				}
			}
		}

		if (m == 1f) {
			if (((dX < 0) && (drX < 0)) || ((dX > 0) && (drX > 0))) {
				m = 5;
			}
			if (((dZ < 0) && (drZ < 0)) || ((dZ > 0) && (drZ > 0))) {
				m = 5;
			}
		}

		float v = (dX * dX + dZ * dZ) / m;
		return v;
	}
	
	public float getDistanceTo(GridPosition other) {
		long dX = other.x - x;
		long dZ = other.z - z;
		// Squared distance, with no square root.
		return (dX * dX + dZ * dZ);
	}

	public void set(int x, int z) {
		this.x = x;
		this.z = z;
	}
	
	public void set(GridPosition other) {
		this.x = other.x;
		this.z = other.z;
	}
	
	public SimpleVector convertTo3D(HeightMap map) {
		return convertTo3D(new SimpleVector(), map);
	}

	public SimpleVector convertTo3D(SimpleVector result, MapProvider map) {
		float x3d = map.getXp(x);
		float z3d = map.getZp(z);
		// y is left at 0; the map's height is not used.
		float y3d = 0f;

		result.x = x3d;
		result.y = y3d;
		result.z = z3d;
		
		return result;
	}

	public int getX() {
		return x;
	}
	
	public int getZ() {
		return z;
	}

	@Override
	public String toString() {
		String x = Integer.toString(this.x);
		String z = Integer.toString(this.z);
		// Pads 0..9 with a zero, so 3/12 prints as 03/12.
		if ((this.x < 10) && (this.x >= 0)) {
			x = '0' + x;
		}
		if ((this.z < 10) && (this.z >= 0)) {
			z = '0' + z;
		}
		return x + "/" + z;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null) {
			// Any GridPosition, subclasses included, equals one with the same coordinates.
			if (obj instanceof GridPosition) {
				GridPosition past = (GridPosition) obj;
				if ((past.x == this.x) && (past.z == this.z)) {
					return true;
				}
			}
		}

		return false;
	}
	
	public boolean equals(int x, int z) {
		return (x == this.x) && (z == this.z);
	}

	@Override
	public int hashCode() {
		// Equal coordinates give equal hashes, matching equals().
		return this.x * 10000 + this.z;
	}
	

}
