/*
 * Kinds of level that Level.getLevelType can report: wilderness or dungeon.
 */
package com.threed.jpct.games.rpg;

public enum LevelType {
	WILDERNESS,
	DUNGEON;
}
