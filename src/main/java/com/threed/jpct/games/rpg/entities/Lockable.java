package com.threed.jpct.games.rpg.entities;

/**
 * This interface is used by obstacles that can be locked with a key.
 */
public interface Lockable {

	/**
	 * Sets the locked state and the amount of keys required to unlock this
	 * item.
	 */
	public void setLockedBy(int required);

	/**
	 * Gets the locked state
	 */
	public int getLockedBy();

	/**
	 * Unlocks the object. In general, the implementation will reduce the
	 * locked-by value by one. When reaching zero, the object is unlocked.
	 */
	public void unlock();
}
