/*
 * Animated view for animals that adds nothing to AnimatedView except a clone made with the copy
 * constructor.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class AnimalView extends AnimatedView {
	
	private static final long serialVersionUID = 1L;

	public AnimalView(Object3D obj) {
		super(obj);
	}

	@Override
	public ViewObject createClone() {
		return new AnimalView(this);
	}
}
