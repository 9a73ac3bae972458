/*
 * Precomputes a grid of grass patch offsets within a radius around the origin. Each call to
 * getAffected then selects the patches that lie near the player or roughly ahead of the player's
 * view, shifted onto a grid aligned with the player's position. The returned list and its Pos
 * objects are reused across calls, so their world coordinates are overwritten each time.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.util.FastList;

import java.util.ArrayList;
import java.util.List;

/**
 * Determines the grass patches around the player that lie roughly in the view direction.
 */
public class LawnMower {

	static class Pos {
		float x, z;
		float xn, zn;
		float dist, absx, absz;

		void seal() {
			absx = Math.abs(x);
			absz = Math.abs(z);
			dist = absx + absz;
		}

		float len() {
			return (float) Math.sqrt(x * x + z * z);
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof Pos) {
				Pos pos = (Pos) o;
				if (pos.x == x && pos.z == z) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			return (int) (x + z);
		}
	}

	private static final float ANGLE = (float) Math.toRadians(69);

	private Pos[] positions = null;

	private FastList<Pos> affected = new FastList<Pos>();
	private int delta = 0;
	private float distance = 0f;
	private boolean enabled = true;

	private SimpleVector tmp = new SimpleVector();
	private SimpleVector dir = new SimpleVector();

	private LawnMower(float dist, int steps) {
		float max = dist + dist / 10f;
		List<Pos> dude = new ArrayList<Pos>();
		if (steps != 0) {
			distance = max;
			// The cast applies to max before dividing, so this is integer division: create(10)
			// gives 100 steps, max 1650 and delta 16.
			delta = (int) max / steps;
			// The sign pairs work out to (-,-), (+,-), (+,+) and (-,+) for passes 0 to 3; only
			// pass 0 keeps the origin, and contains drops axis points already added by an earlier
			// pass.
			for (int i = 0; i < 4; i++) {
				// One pass per quadrant
				int dx = 1;
				int dy = -1;
				int dz = 1;
				if (i == 0) {
					dz = -1;
				}
				if (i == 1) {
					dy = 1;
					dz = -1;
				}
				if (i == 2) {
					dz = 1;
				} else {
					dx = dy;
				}
				for (int x = 0; x < steps; x++) {
					for (int z = 0; z < steps; z++) {
						if(i == 0 || (x != 0 || z != 0)) {
							Pos pos = new Pos();
							pos.x = dx * x * delta;
							pos.z = dz * z * delta;
							if (pos.len() <= max && !dude.contains(pos)) {
								pos.seal();
								dude.add(pos);
							}
						}
					}
				}
			}
		}
		positions = dude.toArray(new Pos[dude.size()]);
		Logger.log("Created "+dude.size()+" patches!");
	}

	public static LawnMower create(float grass) {
		return new LawnMower(1500, (int) (1500 / ((150 / grass))));
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public float getDistance() {
		return distance;
	}

	public FastList<Pos> getAffected(Player player) {
		if (!enabled) {
			affected.clear();
			return affected;
		}
		SimpleVector pos = player.getPosition();
		float x = pos.x;
		float z = pos.z;
		player.getRotation().getZAxis(dir);
		dir.y = 0f;

		// Truncating to a multiple of delta snaps the patch grid to world cells, so patches stay
		// put while the player moves within a cell.
		int ax = (int) (x / delta) * delta;
		int az = (int) (z / delta) * delta;

		affected.truncate();
		for (int i = 0; i < positions.length; i++) {
			Pos p = positions[i];
			float angle = 0f;
			float threshold = ANGLE;
			// Patches within Manhattan distance 200 are always taken; below 400 the allowed angle
			// widens from 69 to about 93 degrees.
			if (p.dist > 200) {
				tmp.set(p.x, 0f, p.z);
				angle = tmp.calcAngleFast(dir);
				if (p.dist < 400) {
					threshold *= 1.35;
				}
			}
			if (angle <= threshold) {
				p.xn = p.x + ax;
				p.zn = p.z + az;
				affected.add(p);
			}
		}

		return affected;
	}

}
