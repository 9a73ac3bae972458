package com.threed.jpct.games.gui;

/**
 * A simple helper class implementing a dummy GUIListener to make dealing with GUIListener easier
 */

public abstract class GUIAdapter implements GUIListener {
	
	public void mouseClicked(GUIComponent object, int x, int y, String eventLabel) {
		// Nothing to do
	}

	public void removed(GUIComponent parent, GUIComponent child) {
		// Nothing to do
	}

	public void added(GUIComponent parent, GUIComponent child) {
		// Nothing to do
	}

	public void dragStart(GUIComponent dragged) {
		// Nothing to do		
	}

	public void dragStop(GUIComponent dragged) {
		// Nothing to do		
	}

	/**
	 * Returns false, meaning the drop is not accepted.
	 */
	public boolean drop(GUIComponent dropped, GUIComponent target, int x, int y) {
		return(false);
	}

	public void mouseDown(GUIComponent object, String eventLabel) {
		// Nothing to do		
	}

	public void mouseOver(GUIComponent source, GUIComponent parent) {
		// Nothing to do		
	}
	
}
