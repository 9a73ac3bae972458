/*
 * Mutable placement record holding a world position, a rotation matrix, a scale, an id and a
 * location target id, each read and written through plain accessors.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;

public class Location {

	/** Vector to hold the position in the world space */
	private SimpleVector position = new SimpleVector();

	/** Matrix to carry the rotation */
	private Matrix rotation = new Matrix();

	private float scale;

	private int id;

	private int locationTarget;

	/**
	 * Keeps the passed vector and matrix references themselves, so later changes to them show
	 * through the getters; scale, id and location target stay 0 until set.
	 */
	public Location(SimpleVector position, Matrix rotation) {
		this.position = position;
		this.rotation = rotation;
	}

	public void setPosition(SimpleVector position) {
		this.position = position;
	}

	public SimpleVector getPosition() {
		return this.position;
	}

	public void setRotation(Matrix rotation) {
		this.rotation = rotation;
	}

	public Matrix getRotation() {
		return this.rotation;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return this.scale;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setLocationTarget(int locationTarget) {
		this.locationTarget = locationTarget;
	}

	public int getLocationTarget() {
		return this.locationTarget;
	}
}
