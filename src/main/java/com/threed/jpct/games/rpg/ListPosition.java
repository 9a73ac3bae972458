/*
 * Mutable start and end index pair, both zero until assigned.
 */
package com.threed.jpct.games.rpg;

public class ListPosition {

	public int start = 0;

	public int end = 0;
	
}
