/*
 * Declares an enum whose single constant is LOADING_DUNGEON.
 */
package com.threed.jpct.games.rpg.ui;

public enum Blits {
	LOADING_DUNGEON;
}
