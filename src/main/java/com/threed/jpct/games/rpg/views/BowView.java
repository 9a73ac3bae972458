/*
 * Animated weapon view for bows that pins its rotation pivot to the origin before each pass and
 * gives clones its animation sequence.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;

public class BowView extends AnimatedWeaponView {

	private static final long serialVersionUID = 1L;
	private SimpleVector pivot = new SimpleVector(0f, 0f, 0f);

	public BowView(Object3D obj) {
		super(obj);
	}

	@Override
	public BowView createClone() {
		BowView bv = new BowView(this);
		// The clone gets this view's sequence, which AnimatedWeaponView plays during attacks.
		bv.setAnimationSequence(getAnimationSequence());
		return bv;
	}

	@Override
	public void process(long time, SmokeCloudManager smokeCloudManager,
			SimpleVector center) {
		setRotationPivot(pivot);
		super.process(time, smokeCloudManager, center);
	}

}
