/*
 * NPC view for boys. Clones get a collision mesh that checks against others, this view's animation
 * sequence, shadow casting and no back-face culling.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class BoyView extends NpcView {

	private static final long serialVersionUID = 1L;

	public BoyView(Object3D obj) {
		super(obj);
	}

	@Override
	public ViewObject createClone() {
		BoyView hv = new BoyView(this);
		hv.createCollisionMesh();
		hv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		hv.setCollisionOptimization(true);
		hv.setAnimationSequence(getAnimationSequence());
		hv.setShadowCaster(true);
		hv.setCulling(false);
		return hv;
	}

}
