/*
 * Enterable building like House, but with door distance 240, an angle window of 0.61 to 0.82 and
 * no exit rotation set.
 */
package com.threed.jpct.games.rpg.entities;

@IsDeployable
public class Hut extends Deployable {

	public Hut() {
		this("hut");
	}

	public Hut(String name) {
		super(name);
		setMaxDistance(5500);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(2500);
		setDoorDistance(240);
		setMinAngle(0.61f);
		setMaxAngle(0.82f);
	}
}
