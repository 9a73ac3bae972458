package com.threed.jpct.games.rpg.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds data for nodes for paths.
 */
class NodeData {
	String id;
	/**
	 * Nodes lie on the ground plane; there is no y coordinate.
	 */
	float x, z;
	/**
	 * Ids of connected nodes, resolved by id rather than by reference.
	 */
	List<String> children = new ArrayList<String>();
}
