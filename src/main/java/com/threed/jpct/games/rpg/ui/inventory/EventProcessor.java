/*
 * GUIListener that also reports which event sources it handles, for filtering.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;

public interface EventProcessor extends GUIListener {
	
	public boolean canProcess(GUIComponent source);

}
