/*
 * Decides whether a nearby NPC should attack or wait instead of following its path, based on its
 * distance to the player. A null result means the normal movement goes ahead.
 */
package com.threed.jpct.games.rpg.astar.movement;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Npc;

public class ProximityDetector {

	private SimpleVector dir = new SimpleVector();
	private MoveDecision lastDecision = MoveDecision.STOPPED;

	/**
	 * Uses this detector's own last decision as the previous state.
	 */
	public MoveDecision isClose(Player p, Npc obj, long time) {
		if (p.isDead()) {
			return null;// Don't chase a dead player
		}
		return decideMove(p, obj, time, lastDecision);
	}

	public MoveDecision decideMove(Player p, Npc obj, long time, MoveDecision lastState) {

		if (obj == null || p == null) {
			lastDecision = null;
			return null;
		}
		if (obj.isEscaping()) {
			lastDecision = null;
			return null;
		}

		float dist = p.getPosition().distance(obj.getPosition());

		// An aggressive NPC inside its attack distance attacks, but only turns to face the player
		// once within its adjusted weapon range.
		if (obj.isAggressive() && (dist < obj.getAttackDistance())) {

			if (dist < obj.getWeaponRangeAdjusted()) {
				rotate(p.getPosition(), obj, time);
			}
			lastDecision = MoveDecision.ATTACKING;
			return lastDecision;
		}

		// Waiting has two thresholds: it starts below the wait distance and, once waiting, lasts
		// while the distance stays below the wait-resolved distance.
		if ((dist < obj.getWaitDistance() && lastState != MoveDecision.WAITING)
				|| (dist < obj.getWaitResolvedDistance() && lastState == MoveDecision.WAITING)) {
			rotate(p.getPosition(), obj, time);
			lastDecision = MoveDecision.WAITING;
			return lastDecision;
		}
		lastDecision = null;
		return null;
	}

	public void rotate(SimpleVector target, Npc obj, long time) {
		if (obj.canTurn()) {
			dir.set(target);
			dir.sub(obj.getPosition());
			// Zeroing y keeps the turn about the vertical axis only.
			dir.y = 0;
			MovementUtils.interpolateRotation(obj, dir, time);
		}
	}
}
