/*
 * Weapon view that plays its attack animation. After the base weapon processing, it animates while
 * the entity attacks and snaps back once the attack ends.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.entities.AnimatedWeapon;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;

public class AnimatedWeaponView extends WeaponView {

	private static final long serialVersionUID = 1L;
	/**
	 * Set while an attack plays, so the reset to index 0 happens once rather than on every idle
	 * call.
	 */
	private boolean hasToReset = false;

	public AnimatedWeaponView(Object3D obj) {
		super(obj);
	}

	@Override
	public AnimatedWeaponView createClone() {
		return new AnimatedWeaponView(this);
	}

	@Override
	public void process(long time, SmokeCloudManager smokeCloudManager,
			SimpleVector center) {
		super.process(time, smokeCloudManager, center);
		Entity entity = getCurrentEntity();
		// Entities that are not AnimatedWeapon get only the base processing.
		if (entity instanceof AnimatedWeapon) {
			AnimatedWeapon aw = (AnimatedWeapon) entity;
			if (aw.isAttacking()) {
				animate(aw.getAnimationIndex());
				hasToReset = true;
			} else {
				if (hasToReset) {
					hasToReset = false;
					this.animate(0f);
				}
			}
		}
	}
}
