/*
 * Places a bag's view at its entity's position, rotated by the entity's rotation followed by the
 * bag's own view rotation.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.entities.Bag;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;

public class BagView extends ViewObject {

	private static final long serialVersionUID = 1L;

	public BagView(Object3D obj) {
		super(obj);
	}

	@Override
	public BagView createClone() {
		return new BagView(this);
	}

	@Override
	public void process(long tm, SmokeCloudManager scm, SimpleVector center) {
		// The current entity must be a non-null Bag. Any other entity fails at the cast below,
		// after the translation has already been changed.
		Entity entity = getCurrentEntity();
		clearTranslation();
		translate(entity.getPosition());
		getRotationMatrix().setTo(entity.getRotation());
		// matMul adds the bag's extra rotation to the matrix just set, so this line has to come
		// after setTo.
		getRotationMatrix().matMul(((Bag)entity).getViewRotation());
		enableLazyTransformations();
	}
}
