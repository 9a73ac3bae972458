/*
 * Configures a nugget entity that fades, can be picked up and is not a collider, with a maximum
 * distance of 1420.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.persistence.Persistable;

/**
 * A pickable nugget entity.
 * 
 */
public class Nugget extends Entity implements Persistable {

	public Nugget() {
		super("nugget");
		setMaxDistance(1420f);
		setFadeable(true);
		setPickable(true);
		setCollider(false);
	}
	
}
