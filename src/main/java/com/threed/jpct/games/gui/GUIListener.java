package com.threed.jpct.games.gui;

/**
 * Callbacks for one component's tree changes, pointer events and drag and drop.
 */
public interface GUIListener {

	/**
	 * Called if a GUIComponent was added.
	 */
	public void added(GUIComponent added, GUIComponent adder);
	
	/**
	 * Called if a GUIComponent was removed.
	 */
	public void removed(GUIComponent removed, GUIComponent remover);
	
	/**
	 * Called if mouse was clicked on an GUI component.
	 */	
	public void mouseClicked(GUIComponent source, int x, int y, String eventLabel);
	
	/**
	 * Called if a mouse button was pressed on an GUI component.
	 */
	public void mouseDown(GUIComponent source, String eventLabel);
	
	/**
	 * Indicates that the mouse was moved over an GUIComponent, in case of drag work, the mouse was moved
	 * over a drag target while the component was dragged.
	 * 
	 * @param source the GUIComponent
	 * @param target the drag target under the mouse (or null)
	 */
	public void mouseOver(GUIComponent source, GUIComponent target);
	
	/**
	 * Called if something was dropped on a drag target.
	 * 
	 * @param dropped the object being dropped
	 * @param on the drag target
	 * @param x the grid column, or the x position if the target has no grid
	 * @param y the grid row, or the y position if the target has no grid
	 */
	public boolean drop(GUIComponent dropped, GUIComponent on, int x, int y);
	
	/**
	 * Called when the drag of this object starts.
	 */
	public void dragStart(GUIComponent dragged);
	
	/**
	 * Called when the drag of this object has been stopped.
	 */
	public void dragStop(GUIComponent dragged);
	
}
