/*
 * Configures an old man as a human that uses the human animation adapter, fades and speaks at a
 * voice rate of 0.92.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * An old man.
 * 
 */
public class OldMan extends Human {
	
	public OldMan() {
		super("oldman");
		adapter = AnimationAdapter.createHumanAdapter();
		setMaxDistance(4500);
		setCollisionDistance(2000f);
		setTransparency(-1);
		setFadeable(true);
		setVoiceRate(0.92f);
	}	

}
