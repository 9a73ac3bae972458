/*
 * Animated vulture view whose clones get a collision mesh, check collisions with others and share
 * the template's animation sequence, without casting shadows.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class VultureView extends AnimalView {

	private static final long serialVersionUID = 1L;

	public VultureView(Object3D model) {
		super(model);
	}

	public ViewObject createClone() {
        VultureView wv = new VultureView(this);
        wv.createCollisionMesh();
        wv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        wv.setCollisionOptimization(true);
        wv.setAnimationSequence(this.getAnimationSequence());
        return wv;
	}
	
}
