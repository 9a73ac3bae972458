/*
 * jPCT World that also owns a ParticleManager and a ShadowManager, both bound to itself and
 * created in the constructor. process advances the particles. It also stores a picking distance,
 * 240 by default, that callers can read and change.
 */
package com.threed.jpct.games.rpg.jpctx;

import com.threed.jpct.World;
import com.threed.jpct.games.rpg.views.transients.ParticleManager;
import com.threed.jpct.games.rpg.views.transients.ShadowManager;

public class XWorld extends World {

	private static final long serialVersionUID = 1L;

	private ParticleManager particleManager = null;
	private ShadowManager shadowManager = null;
	private float pickingDistance = 240f;
	
	public XWorld() {
		this(1);
	}

	public XWorld(float wsc) {
		super();
		particleManager = new ParticleManager(this, 50);
		shadowManager = new ShadowManager(this, wsc);
		shadowManager.setOffset(5f);
	}

	public ParticleManager getParticleManager() {
		return particleManager;
	}
	
	public ShadowManager getShadowManager() {
		return shadowManager;
	}
	
	public void process(long time) {
		// A zero time step skips the particle update entirely.
		if (time == 0){
			return;
		}
		particleManager.move(time);
	}
	
	public float getPickingDistance() {
		return pickingDistance;
	}
	
	public void setPickingDistance(float pickingDistance) {
		this.pickingDistance = pickingDistance;
	}
}
