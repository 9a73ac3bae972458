/*
 * NPC view for cobras. Clones get a collision mesh that checks against others, this view's
 * animation sequence and shadow casting, with culling left unchanged.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class CobraView extends NpcView {
		
	private static final long serialVersionUID = 1L;

	public CobraView(Object3D obj) {
		super(obj);
	}

	@Override
	public ViewObject createClone() {
		CobraView cv = new CobraView(this);	
		cv.createCollisionMesh();
		cv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		cv.setCollisionOptimization(true);
		cv.setAnimationSequence(getAnimationSequence());
		cv.setShadowCaster(true);
		return cv;
	}
	
}
