/*
 * Bush view that picks one of two textures from its entity's position. The current choice is kept
 * in the payload, so the texture is only set when the choice changes.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.entities.Entity;

public class BushView extends ViewObject {
	
	private static final long serialVersionUID = 1L;

	public BushView(Object3D obj) {
		super(obj);
	}

	@Override
	public BushView createClone() {
		return new BushView(this);
	}

	@Override
	public void build() {
		super.build();
		setPayLoad(0);
	}

	@Override
	public void setCurrentEntity(Entity ce) {
		super.setCurrentEntity(ce);

		if (ce != null) {
			SimpleVector pos = ce.getPosition();
			// Float % keeps the sign of the sum, so negative sums choose shrub2. For example, y=1,
			// z=0.2 gives 2.2 and shrub2, while y=3, z=1.5 gives 7.5 and shrub.
			if ((pos.y + pos.y + pos.z) % 10f < 2.5f) {
				if (getPayLoad() != 1) {
					this.setTexture("shrub2");
					setPayLoad(1);
				}
			} else {
				if (getPayLoad() != 0) {
					this.setTexture("shrub");
					setPayLoad(0);
				}
			}
		}
	}
}
