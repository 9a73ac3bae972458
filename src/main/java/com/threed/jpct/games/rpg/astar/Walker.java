/*
 * Lets a walking object set and report whether it counts as large.
 */
package com.threed.jpct.games.rpg.astar;

public interface Walker {

	public abstract void setLarge(boolean isLarge);

	public abstract boolean isLarge();

}
