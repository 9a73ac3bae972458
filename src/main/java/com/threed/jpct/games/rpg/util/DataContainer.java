/*
 * Pairs a translation vector with a rotation matrix; both start out null.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;

public class DataContainer {

	public SimpleVector trans = null;
	public Matrix rot = null;
	
}
