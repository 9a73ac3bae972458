/*
 * NPC view for demons. Clones get a collision mesh that checks against others, this view's
 * animation sequence and shadow casting.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class DemonView extends NpcView {

	private static final long serialVersionUID = 1L;

	public DemonView(Object3D obj) {
		super(obj);
	}

	@Override
	public ViewObject createClone() {
		DemonView dv = new DemonView(this);
		dv.createCollisionMesh();
		dv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		dv.setCollisionOptimization(true);
		dv.setAnimationSequence(getAnimationSequence());
		dv.setShadowCaster(true);
		return dv;
	}

}
