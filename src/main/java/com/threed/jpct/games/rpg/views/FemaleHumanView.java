/*
 * NPC view for women. Clones get a collision mesh that checks against others, this view's
 * animation sequence, back-face culling turned off and shadow casting.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class FemaleHumanView extends NpcView {

	private static final long serialVersionUID = 1L;

	public FemaleHumanView(Object3D obj) {
		super(obj);
	}

	@Override
	public ViewObject createClone() {
		FemaleHumanView fhv = new FemaleHumanView(this);
		fhv.createCollisionMesh();
		fhv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		fhv.setCollisionOptimization(true);
		fhv.setAnimationSequence(getAnimationSequence());
		fhv.setCulling(false);
		fhv.setShadowCaster(true);
		return fhv;
	}

}
