/*
 * Plain weapon view for axes; cloning runs only the copy constructor and adds no collision setup.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class AxeView extends WeaponView {

	private static final long serialVersionUID = 1L;

	public AxeView(Object3D obj) {
		super(obj);
	}
	
	@Override
	public AxeView createClone() {
		return new AxeView(this);
	}
	
}
