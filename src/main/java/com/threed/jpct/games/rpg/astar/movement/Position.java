/*
 * A point on the XZ plane that is also a node in a directed waypoint graph, with parent and child
 * links. Equality uses exact coordinates, so copies with the same x and z count as the same node
 * in lists and searches.
 */
package com.threed.jpct.games.rpg.astar.movement;

import java.util.ArrayList;

public class Position implements Comparable<Position> {

	public static final Position NULL_POSITION = new Position(-1e9f, -0.8888889e9f);

	ArrayList<Position> parents = new ArrayList<Position>(1);
	ArrayList<Position> children = new ArrayList<Position>(1);
	private boolean home = false;

	public float x;
	public float z;

	public Position() {

	}

	public Position(float x, float z) {
		this.x = x;
		this.z = z;
	}

	public float distanceTo(float xx, float zz) {
		float xd = x - xx;
		float zd = z - zz;
		return (float) Math.sqrt(xd * xd + zd * zd);
	}

	public float distanceTo(Position p) {
		return distanceTo(p.x, p.z);
	}

	/**
	 * Shares p's link lists instead of copying them, so this object acts as the same graph node as
	 * p.
	 */
	public void setTo(Position p) {
		x = p.x;
		z = p.z;
		children = p.children;
		parents = p.parents;
		home = p.home;
	}

	public void setTo(float x, float z) {
		this.x = x;
		this.z = z;
	}

	/**
	 * Keeps the links two-way, and ignores duplicates by coordinate equality.
	 */
	public void addChild(Position child) {
		if (!children.contains(child)) {
			children.add(child);
			if (!child.parents.contains(this)) {
				child.parents.add(this);
			}
		}
	}

	public int hashCode() {
		// Equal positions hash alike, and different ones can collide: (1,2) and (2,1) both give
		// 30.
		return (int) (x * 10.0f + z * 10.0f);
	}

	public boolean equals(Object obj) {
		if (obj instanceof Position) {
			Position o = (Position) obj;
			if (o.x == x && o.z == z) {
				return true;
			}
		}

		return false;
	}

	public String toString() {
		return x + "/" + z;
	}

	public void setHome(boolean home) {
		this.home = home;
	}

	public boolean isHome() {
		return home;
	}

	@Override
	public int compareTo(Position o) {
		if (o.x == x && o.z == z) {
			return 0;
		}
		// Orders by x descending; a larger own x gives -1.
		return o.x - x < 0 ? -1 : 1;
	}
}
