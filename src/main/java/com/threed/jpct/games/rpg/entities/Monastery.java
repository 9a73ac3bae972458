/*
 * Non-fading house on the "monastery" or a given prototype, collision distance 2500, door distance
 * zero.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * A monastery
 */
@IsDeployable
public class Monastery extends House {
	
	public Monastery() {
		this("monastery");		
	}
	
	public Monastery(String prototype) {
		super(prototype);
		setMaxDistance(5500);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(2500);	
		setDoorDistance(0);
	}
}
