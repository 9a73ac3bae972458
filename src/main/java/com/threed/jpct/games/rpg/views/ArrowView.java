/*
 * Weapon view for arrows that pins its rotation pivot to the origin before each base processing
 * pass.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;

public class ArrowView extends WeaponView {
	
	private static final long serialVersionUID = 1L;
	private SimpleVector pivot = new SimpleVector(0f, 0f, 0f);

	public ArrowView(Object3D obj) {
		super(obj);
	}

	@Override
	public ArrowView createClone() {
		ArrowView av = new ArrowView(this);
		// Only the clone gets collision mode 2; the source view keeps its own mode.
		av.setCollisionMode(2);
		return av;
	}

	@Override
	public void process(long time, SmokeCloudManager smokeCloudManager,
			SimpleVector center) {
		setRotationPivot(pivot);
		super.process(time, smokeCloudManager, center);
	}

}
