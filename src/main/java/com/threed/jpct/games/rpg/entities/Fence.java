/*
 * Wall part on the "fence" model with WallPart's defaults.
 */
package com.threed.jpct.games.rpg.entities;

public class Fence extends WallPart {

	public Fence() {
		super("fence");
	}

}
