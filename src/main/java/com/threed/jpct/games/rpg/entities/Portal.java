package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.util.Point;

/**
 * Interface for anything that can act as a portal.
 * 
 */
public interface Portal {
	
	/**
	 * The target entry point of this portal's destination.
	 */
	public int getPortalTarget();

	/**
	 * The destination of this portal.
	 */
	public Point getDestination();
	
	/** 
	 * Returns if this portal is ready to be entered.
	 * 
	 * @return true if the portal is ready to be used
	 */
	public boolean isReadyToEnter();
	
	
	
}
