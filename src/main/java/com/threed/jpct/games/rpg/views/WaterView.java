/*
 * Water view that always calls setForced(true), including for clones, which go through the same
 * constructor.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class WaterView extends DeployableView {

	private static final long serialVersionUID = 1L;
	
	public WaterView(Object3D model) {
		super(model);
		setForced(true);
	}
	
	public WaterView createClone() {
        WaterView wtv=new WaterView(this);         
        return wtv;
	}
}
