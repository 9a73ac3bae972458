package com.threed.jpct.games.rpg.quests;

/**
 * Notified when a new quest has been started or when a quest has
 * advanced.
 */
public interface QuestStateListener {
	/**
	 * Called when a quest state changed
	 * 
	 * @param started true if a quest has been started
	 * @param advanced true if a quest's stage changed
	 */
	public void questChanged(boolean started, boolean advanced);
}
