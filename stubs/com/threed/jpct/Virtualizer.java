// Stand-in for the absent 3D engine: texture virtualisation, which has nothing to do here.
package com.threed.jpct;

import android.content.Context;

public class Virtualizer {

	public void setContext(Context context) {
	}

	public void render(World world, FrameBuffer buffer) {
	}

	public void cleanUp() {
	}
}
