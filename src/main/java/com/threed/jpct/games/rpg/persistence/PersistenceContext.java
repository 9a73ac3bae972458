package com.threed.jpct.games.rpg.persistence;

import com.threed.jpct.games.rpg.ViewManager;
import com.threed.jpct.games.rpg.character.SkillTree;
import com.threed.jpct.games.rpg.util.Ticker;

/**
* This class transfers global information to a class being restored.
*/
public class PersistenceContext {

	/**
	* The skill tree handed down to objects being restored.
	*/
	private SkillTree skillTree = null;

	/**
	* The game time at the moment this context was created.
	*/
	private long now = Ticker.getTime();

	/**
	* The time when the game was saved before.
	*/
	private long saveTime;

	/**
	* The ViewManager to hand down some essential references which many classes
	* rely on.
	*/
	private ViewManager viewManager = null;
	
	/**
	 * The save format version of the game being restored.
	 */
	private int version;
	

	public void setViewManager(ViewManager viewManager) {
		this.viewManager = viewManager;
	}

	public ViewManager getViewManager() {
		return viewManager;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}

	public long getSaveTime() {
		return saveTime;
	}

	
	/**
	* Maps a time stamp from the saved session onto the current game time.
	* Values less than or equal to 0 are returned unchanged.
	*/
	public long adjustTime(long origTime) {
		// Keeps the elapsed time since the save: with saveTime 1000, origTime 800 and now 5000,
		// the result is 4800.
		if (origTime <= 0) {
			return origTime;
		} else {
			long diff = saveTime - origTime;
			return now - diff;
		}

	}

	public void setSkillTree(SkillTree skillTree) {
		this.skillTree = skillTree;
	}

	public SkillTree getSkillTree() {
		return skillTree;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
			
}
