// Stand-in for the absent 3D engine: only the members the game uses. Draws nothing.
package com.threed.jpct.util;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Primitives;
import com.threed.jpct.World;

/**
 * A world holding one cube whose polygons the game can retexture.
 */
public class SkyBox {

	private final World world = new World();

	public SkyBox(float size) {
		world.addObject(Primitives.getCube(size / 2));
	}

	public World getWorld() {
		return world;
	}

	public void render(World w, FrameBuffer fb) {
	}
}
