/*
 * Configures a small hut deployable that never fades, with a collision distance of 2500, a door
 * distance of 210, and an angle range from 0.34 to 0.65. The name constructor lets derived models
 * reuse these values.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another deployable
 * 
 */
@IsDeployable
public class SmallHut extends Deployable {
	
	public SmallHut() {
		this("smallhut");
	}
	
	public SmallHut(String modelName) {
		super(modelName);
		setMaxDistance(5500);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(2500f);
		setDoorDistance(210f);
		setMinAngle(0.34f);
		setMaxAngle(0.65f);
	}
	
}
