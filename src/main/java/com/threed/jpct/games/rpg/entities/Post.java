/*
 * Configures a post deployable that never fades, with a maximum distance of 5500 and a collision
 * distance of 1000. The name constructor lets other models reuse these settings.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another decoration-style deployable.
 */
public class Post extends Deployable {

	public Post() {
		this("post");
	}
	
	public Post(String name) {
		super(name);
		setMaxDistance(5500);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(1000f);
	}
	
}
