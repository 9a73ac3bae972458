/*
 * Lists four directions: up, down, left and right.
 */
package com.threed.jpct.games.rpg;

public enum Direction {
	
	UP,
	DOWN,
	LEFT,
	RIGHT;

}
