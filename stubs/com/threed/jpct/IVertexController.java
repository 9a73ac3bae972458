// Stand-in for the absent 3D engine: only the members the game uses.
package com.threed.jpct;

import java.io.Serializable;

/**
 * Changes a mesh's vertices; see Mesh.setVertexController.
 */
public interface IVertexController extends Serializable {

	boolean setup();

	void apply();
}
