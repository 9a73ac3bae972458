/*
 * Animated chest view. Clones get a scaled collision mesh and this view's animation sequence, and
 * reset poses the chest from its entity right away.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.games.rpg.entities.AnimatedEntity;
import com.threed.jpct.games.rpg.entities.Entity;

public class ChestView extends AnimatedView {
	
	private static final long serialVersionUID = 1L;

	public ChestView(Object3D obj) {
		super(obj);
	}

	@Override
	public ViewObject createClone() {
		ChestView cv = new ChestView(this);
		cv.createCollisionMesh(1.25f, 1.15f);
		cv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		cv.setCollisionOptimization(true);
		cv.setAnimationSequence(getAnimationSequence());
		cv.getAnimationSequence().setClampingMode(1);
		return cv;
	}
	
	@Override
	public void reset(Entity entity){
		// AnimatedView.process skips animation while the entity rests, so the pose is set here.
		// The entity must be an AnimatedEntity or the cast fails.
		super.reset(entity);
		AnimatedEntity ae = (AnimatedEntity)entity;
		animate(ae.getAnimationIndex(), ae.getAnimation());
	}

}
