/*
 * Point with an id, a location target and a flatten flag, all set in the constructor and by
 * setters. The inherited persist does not write these three fields.
 */
package com.threed.jpct.games.rpg.util;

public class UniquePoint extends Point {
	
	private int id;
	private int locationTarget;
	private boolean flatten;
	
	public UniquePoint(float x, float z, float rotation, int id, int locationTarget, boolean flatten) {
		super(x, z, rotation);
		this.id = id;
		this.locationTarget = locationTarget;
		this.flatten = flatten;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public void setLocationTarget(int id) {
		locationTarget = id;
	}
	
	public int getLocationTarget() {
		return locationTarget;
	}
	
	public boolean isFlatten() {
		return flatten;
	}
	
	public void setFlatten(boolean flatten) {
		this.flatten = flatten;
	}
}
