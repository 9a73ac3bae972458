/*
 * Wind-swayed plant shown as a bush, transparency 40, distance 3000.
 */
package com.threed.jpct.games.rpg.entities;

public class Bush extends BasePlant {
		
	public Bush() {
		super("bush");
		
		setMaxDistance(3000f);
		setTransparency(40);
		setFadeable(true);
	}	
}
