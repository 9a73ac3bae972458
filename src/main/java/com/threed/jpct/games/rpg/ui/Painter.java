/*
 * Blits a 256x256 region of texture transition_img to the top-left corner, stretched to x by y.
 */
package com.threed.jpct.games.rpg.ui;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.TextureManager;

public class Painter {
	public static void paintDungeonEntrance(FrameBuffer buffer, int x, int y) {
		buffer.blit(TextureManager.getInstance().getTexture("transition_img"), 0, 0, 0, 0, 256, 256, x, y, -1, false);

	}
}
