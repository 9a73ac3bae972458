/*
 * Omni grass that fades and is visible to 1500; its transparency is 30 with complex grass,
 * otherwise 40.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.config.Settings;

public class Grass extends Entity {

	public Grass() {
		super("grass");

		setMaxDistance(1500);
		setTransparency(Settings.complexGrass ? 30 : 40);
		setFadeable(true);
		setOmni(true);
	}

}
