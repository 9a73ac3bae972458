/*
 * View for deployable objects; every instance starts out forced. Clones check collisions against
 * others with collision optimization on.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class DeployableView extends ViewObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Only changed through setForced; isForced exposes it.
	 */
	private boolean forced = false;

	public DeployableView(Object3D obj) {
		super(obj, true);
		setForced(true);
	}

	@Override
	public DeployableView createClone() {
		DeployableView dv = new DeployableView(this);
		dv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		dv.setCollisionOptimization(true);
		return dv;
	}

	public boolean isForced() {
		return forced;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

}
