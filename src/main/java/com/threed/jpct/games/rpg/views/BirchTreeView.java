package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

/**
 * Tree view whose clones get a collision mesh built from their own geometry.
 */
public class BirchTreeView extends TreeView {
	
	private static final long serialVersionUID = 1L;

	public BirchTreeView(Object3D obj) {
		super(obj);
	}

	@Override
	public BirchTreeView createClone() {
		BirchTreeView bt = new BirchTreeView(this);
		bt.createCollisionMesh();
		bt.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		bt.setCollisionOptimization(true);
		// The pivot and center are changed on the clone bt, not on this view, with x and z set to
		// zero.
		SimpleVector uncenter = bt.getRotationPivot();
		uncenter.x = 0;
		uncenter.z = 0;
		bt.setRotationPivot(uncenter);
		bt.setCenter(uncenter);
		return bt;
	}

}
