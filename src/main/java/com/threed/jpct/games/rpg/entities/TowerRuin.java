/*
 * Configures a ruined tower deployable that never fades, with a maximum distance of 5500 and a
 * collision distance of 2500.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another deployable sub type...
 *
 */
@IsDeployable
public class TowerRuin extends Deployable {

	public TowerRuin() {
		super("towerruin");
		setMaxDistance(5500);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(2500f);
	}

}
