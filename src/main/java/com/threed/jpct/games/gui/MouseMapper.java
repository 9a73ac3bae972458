package com.threed.jpct.games.gui;

/**
 * Provides a very simple interface for mouse control in conjunction with jpct's gui.
 */
public interface MouseMapper {

	/**
	 * Enables/disables the delay for "evaluateInput" in a GUI-component.
	 */
	public void setDelayed(boolean delayed);

	/**
	 * Gets the mouse's button status.
	 */
	public boolean buttonDown();

	/**
	 * Gets the maximum mouse y position to be evaluated by the GUI-components.
	 */
	public int getMaxHeight();

	/**
	 * Gets the maximum mouse x position to be evaluated by the GUI-components.
	 */
	public int getMaxWidth();

	/**
	 * Gets the mouse's status.
	 */
	public boolean buttonUp();

	/**
	 * Gets the mouse y position according to the current projection mode/buffer
	 * size.
	 */
	public int getMouseY();

	/**
	 * Gets the mouse x position according to the current projection mode/buffer
	 * size.
	 */
	public int getMouseX();

	/**
	 * Switches mouse evaluation on or off.
	 */
	public void setActive(boolean active);

	/**
	 * Whether the mouse is currently being dragged.
	 */
	public boolean isDragging();

	/**
	 * Set an (optional) offset for the mouse x position.
	 */
	public void setXOffset(int x);

	/**
	 * Resets the mouse's state.
	 */
	public void resetState();
}
