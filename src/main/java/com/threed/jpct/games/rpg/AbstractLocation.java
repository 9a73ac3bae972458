package com.threed.jpct.games.rpg;

import com.threed.jpct.World;
import com.threed.jpct.games.rpg.astar.AStar;
import com.threed.jpct.games.rpg.astar.MapMask;
import com.threed.jpct.games.rpg.astar.MapProvider;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonDoor;
import com.threed.jpct.games.rpg.sound.MuteSoundManager;
import com.threed.jpct.games.rpg.sound.SoundManager;

import java.util.List;

/**
 * AbstractLocation holds all data that is related to a location in the game.
 */
public abstract class AbstractLocation {

	/**
	 * The sound manager used for the current location.
	 */
	protected SoundManager soundManager = new MuteSoundManager();

	/**
	 * Static messages for this level.
	 */
	protected List<MessageData> messages;

	/**
	 * A value of -1 means no count has been set.
	 */
	protected int approxNpcCount = -1;
	
	public List<MessageData> getMessages() {
		return messages;
	}

	public void setMessages(List<MessageData> messages) {
		this.messages = messages;
	}

	public void setSoundManager(SoundManager soundManager) {
		this.soundManager = soundManager;
	}

	/**
	 * @return the sound manager that's associated with this level. If no
	 *         SoundManager has been set before, it returns a pseudo/mute
	 *         implementation.
	 */
	public SoundManager getSoundManager() {
		return soundManager;
	}
	
	/**
	 * Method to obtain an approximate amount of NPCs for this location.
	 */
	public int getApproximateNpcCount(){
		return approxNpcCount;
	}
	
	public void setApproximateNpcCount(int count){
		approxNpcCount = count;
	}

	public abstract World getWorld();
	
	public abstract MapMask getMapMask();

	public abstract MapProvider getMapProvider();

	public abstract AStar getAStar();
	
	public abstract List<DungeonDoor> getDoors();

	public abstract int getStepSound();
	
	/**
	 * Defaults to false; subclasses override this to report sharp edges.
	 */
	public boolean hasSharpEdges(){
		return false;
	}

}
