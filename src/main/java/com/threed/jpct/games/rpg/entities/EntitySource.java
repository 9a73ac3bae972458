/*
 * Integer source codes 0 to 2: undefined, wilderness and dungeon.
 */
package com.threed.jpct.games.rpg.entities;

public interface EntitySource {
	
	public static final int UNDEFINED = 0;
	public static final int WILDERNESS = 1;
	public static final int DUNGEON = 2;

}
