/*
 * Possible outcomes of a single movement step for a moving object.
 */
package com.threed.jpct.games.rpg.astar.movement;

public enum MoveDecision {
	MOVED, STOPPED, WAITING, ATTACKING
}
