/*
 * Button sized as the covered component plus 150 each way, or 1000x800, that consumes all input
 * while visible.
 */
package com.threed.jpct.games.gui;

public class GlassPane extends Button {

	public GlassPane(GUIComponent glassed) {
		super(0, 0, (glassed == null) ? 1000 : glassed.getWidth() + 150,
				(glassed == null) ? 800 : glassed.getHeight() + 150);
	}

	public boolean evaluateInput(MouseMapper mapper) {
		if (isVisible()) {
			return true;
		}
		return false;
	}

}
