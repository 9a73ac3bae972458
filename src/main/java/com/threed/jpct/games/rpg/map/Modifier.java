/*
 * Scales pixel coordinates from the target texture's size to the frame buffer's size, one method
 * per axis, truncating the result toward zero.
 */
package com.threed.jpct.games.rpg.map;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;

public class Modifier {

	private Texture target;

	public Modifier(Texture target) {
		this.target = target;
	}
	
	public int convertX(FrameBuffer buffer, int input) {
		return (int)(input * ((float)buffer.getWidth()/target.getWidth()));
	}
	
	public int convertY(FrameBuffer buffer, int input) {
		return (int)(input * ((float)buffer.getHeight()/target.getHeight()));
	}
	
}
