/*
 * Deployable statue view that stays forced. Clones get a collision mesh built with argument 1.0
 * and check collisions against others.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class FemaleStatueView extends DeployableView {

	private static final long serialVersionUID = 1L;

	public FemaleStatueView(Object3D obj) {
		super(obj);
		setForced(true);
	}

	@Override
	public FemaleStatueView createClone() {
		FemaleStatueView fsv = new FemaleStatueView(this);
		fsv.createCollisionMesh(1.0f);
		fsv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		fsv.setCollisionOptimization(true);
		return fsv;
	}

}
