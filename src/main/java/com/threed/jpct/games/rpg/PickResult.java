package com.threed.jpct.games.rpg;

import com.threed.jpct.games.rpg.entities.Entity;

/**
 * Used to store the result of a call to Picker.pick(...).
 */
public class PickResult {
	
	/**
	 * Holds PickHandler.PICKED_* codes; clear() resets it to PICKED_NOTHING with a null entity.
	 */
	public int pickType;
	public Entity pickedEntity;
	
	public void clear() {
		
		pickType = PickHandler.PICKED_NOTHING;
		pickedEntity = null;
	}
	
	public void set(int pickType, Entity pickedEntity) {
		
		this.pickType = pickType;
		this.pickedEntity = pickedEntity;
	}
}
