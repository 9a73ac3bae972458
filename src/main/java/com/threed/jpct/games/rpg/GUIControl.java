/*
 * Contract for GUI elements that can be enabled, disabled, shown, hidden or asked to close.
 */
package com.threed.jpct.games.rpg;

public interface GUIControl {
	
	public void disable();
		
	public void enable();
	
	public boolean isCloseRequested();
	
	public boolean isVisible();
	
	public void setVisible(boolean visible);
		
}
