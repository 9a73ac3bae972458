/*
 * View for dungeon entrances, built with the same constructor flag as deployables. Clones check
 * collisions against others with optimization on.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class DungeonEntranceView extends ViewObject {
	
	private static final long serialVersionUID = 1L;

	public DungeonEntranceView(Object3D obj) {
		super(obj, true);
	}

	@Override
	public DungeonEntranceView createClone() {
		DungeonEntranceView dv = new DungeonEntranceView(this);
		dv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		dv.setCollisionOptimization(true);
		return dv;
	}

}
