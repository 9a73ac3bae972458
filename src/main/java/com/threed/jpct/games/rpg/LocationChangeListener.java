/*
 * Callback that receives the Portal involved in a location change.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.games.rpg.entities.Portal;

public interface LocationChangeListener {

	public void locationChanged(Portal portal);
	
}
