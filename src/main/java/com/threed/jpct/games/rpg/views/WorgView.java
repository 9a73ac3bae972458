/*
 * Worg NPC view whose clones get a collision mesh, check collisions with others, share the
 * template's animation and cast shadows.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class WorgView extends NpcView {

	private static final long serialVersionUID = 1L;

	public WorgView(Object3D model) {
		super(model);
	}

	public ViewObject createClone() {
        WorgView wv = new WorgView(this);
        wv.createCollisionMesh();
        wv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        wv.setCollisionOptimization(true);
        wv.setAnimationSequence(this.getAnimationSequence());
        wv.setShadowCaster(true);
        return wv;
	}
	
}
