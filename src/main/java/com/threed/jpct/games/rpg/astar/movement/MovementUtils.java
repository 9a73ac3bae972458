/*
 * Turns an entity gradually toward a horizontal direction by blending its rotation toward the
 * rotation matrix of dir. The scratch vectors and matrix are static and shared, which is why the
 * method is synchronized.
 */
package com.threed.jpct.games.rpg.astar.movement;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.entities.Entity;

public class MovementUtils {

	private static SimpleVector tmp = new SimpleVector();
	private static SimpleVector tmp2 = new SimpleVector();
	private static Matrix tmpMatrix = new Matrix();

	private static boolean skipInterpolation = false;

	public static synchronized void interpolateRotation(Entity obj,
			SimpleVector dir, long time) {
		dir.getRotationMatrix(tmpMatrix);

		if (skipInterpolation) {
			obj.getRotation().setTo(tmpMatrix);
			return;
		}

		tmp = obj.getRotation().getZAxis(tmp);
		tmp.y = 0;
		// When the target is behind and more than about 90 degrees off, it aims at a direction
		// turned ±1.572 rad from the current facing, whichever is closer. The entity then turns
		// via its side instead of blending straight toward the opposite direction.
		if (tmp.calcDot(dir) < 0) {
			if (Math.abs(tmp.calcAngle(dir)) > 1.57f) {
				tmp2.set(tmp);
				tmp.rotateY(-1.572f);
				tmp2.rotateY(1.572f);
				tmp.y = 0;
				tmp2.y = 0;

				if (tmp.calcAngleFast(dir) < tmp2.calcAngleFast(dir)) {
					tmp.getRotationMatrix(tmpMatrix);
				} else {
					tmp2.getRotationMatrix(tmpMatrix);
				}

			}
		}
		// The blend factor is time*0.125, capped at 1: time 4 gives 0.5, and 8 or more snaps
		// fully.
		obj.getRotation().interpolate(obj.getRotation(), tmpMatrix,
				Math.min(1, time * 0.125f));
	}
}
