/*
 * Fading human on the "noble" prototype using the human adapter, voice rate 0.95.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * A noble human
 */
public class Noble extends Human {

	public Noble() {
		super("noble");
		adapter = AnimationAdapter.createHumanAdapter();
		setMaxDistance(4500);
		setCollisionDistance(2000);
		setTransparency(-1);
		setFadeable(true);
		setVoiceRate(0.95f);
	}
}
