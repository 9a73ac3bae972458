/*
 * Human with the boy animation adapter, speed 3, max distance 4500, fadeable.
 */
package com.threed.jpct.games.rpg.entities;

public class Boy extends Human {
			
	public Boy() {
		super("boy");			
		adapter = AnimationAdapter.createBoyAdapter();		

		setMaxDistance(4500f);
		setCollisionDistance(2000f);
		setTransparency(-1);
		setFadeable(true);
	    
	    setSpeed(3f);
	}

}
