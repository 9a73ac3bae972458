/*
 * Enterable building: range 5500, collision 2500, door distance 160, angle window 0.046 to 0.075,
 * exit rotation -PI/2.
 */
package com.threed.jpct.games.rpg.entities;

@IsDeployable
public class House extends Deployable {

	public House() {
		this("house1");
	}
	
	public House(String name) {
		super(name);
		setMaxDistance(5500);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(2500);
		setDoorDistance(160);
		setMinAngle(0.046f);
		setMaxAngle(0.075f);
		setExitRotation((float) (-Math.PI / 2.0));
	}

}
