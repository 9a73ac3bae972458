/*
 * Plain container that gives children a sized parent; the two-argument constructor leaves it at
 * 0,0.
 */
package com.threed.jpct.games.gui;

public class Group extends GUIComponent {
	
	public Group(int xpos, int ypos, int width, int height) {
		this.width = width;
		this.height = height;
		this.xpos = xpos;
		this.ypos = ypos;
	}
	
	public Group(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
