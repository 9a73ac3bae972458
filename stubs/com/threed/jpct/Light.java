// Stand-in for the absent 3D engine: a light that stores its settings and returns them (nothing is lit).
package com.threed.jpct;

public class Light {

	private final SimpleVector position = new SimpleVector();
	private final SimpleVector intensity = new SimpleVector(255, 255, 255);
	private float attenuation = -1;
	private float discardDistance = -1;
	private float distanceOverride = -1;
	private boolean enabled = true;

	/**
	 * The world argument is ignored in this stub, unlike jPCT, where the constructor adds the new
	 * light to that world.
	 */
	public Light(World world) {
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public void setPosition(SimpleVector pos) {
		position.set(pos);
	}

	public SimpleVector getPosition() {
		return new SimpleVector(position);
	}

	public SimpleVector getPosition(SimpleVector fill) {
		fill.set(position);
		return fill;
	}

	public void setIntensity(float r, float g, float b) {
		intensity.set(r, g, b);
	}

	/**
	 * Goes through setIntensity(float, float, float), which subclasses override.
	 */
	public void setIntensity(SimpleVector col) {
		setIntensity(col.x, col.y, col.z);
	}

	public SimpleVector getIntensity() {
		return new SimpleVector(intensity);
	}

	public void setAttenuation(float attenuation) {
		this.attenuation = attenuation;
	}

	public float getAttenuation() {
		return attenuation;
	}

	public void setDiscardDistance(float distance) {
		discardDistance = distance;
	}

	public float getDiscardDistance() {
		return discardDistance;
	}

	public void setDistanceOverride(float distance) {
		distanceOverride = distance;
	}

	public float getDistanceOverride() {
		return distanceOverride;
	}
}
