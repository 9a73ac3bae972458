/*
 * Image subclass that adds no behavior; it only passes its arguments on.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.Texture;
import com.threed.jpct.games.gui.Image;

public class Icon extends Image {

	public Icon(int x, int y, int width, int height, Texture texture) {
		super(x, y, width, height, texture);
	}

}
