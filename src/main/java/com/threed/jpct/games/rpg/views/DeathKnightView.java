/*
 * NPC view for death knights. Clones get a collision mesh that checks against others, this view's
 * animation sequence and shadow casting.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class DeathKnightView extends NpcView {

	private static final long serialVersionUID = 1L;

	public DeathKnightView(Object3D obj) {
		super(obj);
	}

	@Override
	public ViewObject createClone() {
		DeathKnightView dk = new DeathKnightView(this);
		dk.createCollisionMesh();
		dk.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		dk.setCollisionOptimization(true);
		dk.setAnimationSequence(getAnimationSequence());
		dk.setShadowCaster(true);
		return dk;
	}

}
