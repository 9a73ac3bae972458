package com.threed.jpct.games.rpg;

/**
 * Used to include platform/device dependent stuff to the Main class.
 */
public interface PlatformSpecifics {

	/**
	 * Applies device-dependent setup to the Main class.
	 */
	public void apply();
	
}
