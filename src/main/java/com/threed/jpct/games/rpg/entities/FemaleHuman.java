/*
 * Human on the "female" model; Human(String) skips the default Human setup, so only the adapter,
 * opacity and fading are set.
 */
package com.threed.jpct.games.rpg.entities;

public class FemaleHuman extends Human {

	public FemaleHuman() {
		super("female");
		
		adapter = AnimationAdapter.createHumanAdapter();
		setTransparency(-1);
		setFadeable(true);
	}

	
}
