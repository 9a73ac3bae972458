// Stand-in for the absent 3D engine: only the members the game uses; it accelerates nothing.
package com.threed.jpct;

import java.io.Serializable;

public class OcTree implements Serializable {

	private static final long serialVersionUID = 1L;

	public OcTree(Mesh mesh, int maxPoly, int mode) {
	}

	public void setCollisionUse(boolean use) {
	}

	public void setRenderingUse(boolean use) {
	}
}
