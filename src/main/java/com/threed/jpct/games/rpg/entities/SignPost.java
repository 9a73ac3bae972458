/*
 * Configures a pickable signpost decoration that never fades, with a maximum distance of 5400 and
 * a collision distance of 1000.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another decoration-style deployable.
 */
@IsDecoration
public class SignPost extends Deployable {

	public SignPost() {
		super("signpost");
		setMaxDistance(5400);
		setTransparency(-1);
		setFadeable(false);
		setPickable(true);		
		setCollisionDistance(1000f);
	}

}
