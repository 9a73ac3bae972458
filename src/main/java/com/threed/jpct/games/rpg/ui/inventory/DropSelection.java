/*
 * Contract for holding back a drop until a selection is made, then reading and resetting that
 * selection.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;

public interface DropSelection {
	
	public boolean delay(GUIComponent source, GUIComponent dest, int x, int y, GUIListener listener);
	
	public int getSelection();
	
	public boolean selectionDone();
	
	public void clearSelection();

}
