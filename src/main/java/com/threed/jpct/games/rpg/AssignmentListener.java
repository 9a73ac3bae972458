package com.threed.jpct.games.rpg;

import com.threed.jpct.games.rpg.views.ViewObject;

/**
 * Used to signal that an object has been registered/assigned.
 */
public interface AssignmentListener {
	
	/**
	 * Called with the view object that has just been registered or assigned.
	 */
	public void hasBeenAssigned(ViewObject v);
	
}
