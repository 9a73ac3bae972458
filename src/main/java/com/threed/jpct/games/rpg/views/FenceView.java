/*
 * Wall part for fences. Clones get a collision mesh, check collisions against others and use
 * collision optimization.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class FenceView extends WallPartView {

	private static final long serialVersionUID = 1L;

	public FenceView(Object3D obj) {
		super(obj);
	}
	
	@Override
	public FenceView createClone() {
		FenceView fv = new FenceView(this);
		fv.createCollisionMesh();
		fv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		fv.setCollisionOptimization(true);
		return fv;
	}
}
