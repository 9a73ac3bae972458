/*
 * Deployable fountain view that stays forced. Clones get a collision mesh and check collisions
 * against others with optimization on.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class FountainView extends DeployableView {

	private static final long serialVersionUID = 1L;

	public FountainView(Object3D obj) {
		super(obj);
		setForced(true);
	}

	@Override
	public FountainView createClone() {
		FountainView fv = new FountainView(this);
		fv.createCollisionMesh();
		fv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		fv.setCollisionOptimization(true);
		return fv;
	}

}
