/*
 * Static helpers that read rotation angles back out of a jPCT rotation matrix and test whether two
 * points lie close together on the x/z plane.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;

public class Mathy {
	
	/**
	 * Scratch vector, only used while holding the class lock.
	 */
	static private SimpleVector tmpVec = new SimpleVector();
	
	public static float deriveAngle(Matrix m) {
		synchronized (Mathy.class) {
			// Clamping keeps the asin argument inside [-1, 1], so rounding error in the matrix
			// cannot yield NaN.
			float angle = (float) Math.asin(Math.min(1f,Math.max(-1, -m.get(0, 2))));
			SimpleVector z = m.getZAxis(tmpVec);
			if (z.z < 0) {
				// When the z axis points backwards the angle is mirrored to pi minus angle, e.g.
				// asin result 0.3 becomes about 2.84.
				angle =((float) (1.5707963267948966 - (double) angle + 1.5707963267948966));
			}
			return angle;
		}
	}
	
	public static SimpleVector deriveAngles(Matrix m) {
		SimpleVector v = new SimpleVector();
		float[] d = m.getDump();
		v.x = (float) Math.atan(d[9]/d[10]);		
		v.y = (float) Math.asin(-d[2]);
		v.z = (float) Math.atan(d[4]/d[0]);
		return v;
	}

	public static boolean distance2DBelow(SimpleVector a, SimpleVector b, float threshold) {
		float dx = a.x-b.x;
		// Cheap per-axis rejections run before the squared comparison, and comparing squares
		// avoids a square root.
		if (dx < threshold && dx > -threshold) {
			float dz = a.z-b.z;
			if (dz < threshold && dz > -threshold) {
				if (dx*dx+dz*dz < threshold*threshold) {
					return true;
				}
			}
		}
		return false;
	}

}
