/*
 * Configures a robed human that uses the monk animation adapter, fades, has color type 1 and
 * speaks at a voice rate of 0.89.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * A robed human.
 * 
 */
public class RobedHuman extends Human {
	
	public RobedHuman() {
		super("robe");
		adapter = AnimationAdapter.createMonkAdapter();
		setMaxDistance(4500);
		setCollisionDistance(2000f);
		setTransparency(-1);
		setFadeable(true);
		setColorType(1);
		setVoiceRate(0.89f);
	}	

}
