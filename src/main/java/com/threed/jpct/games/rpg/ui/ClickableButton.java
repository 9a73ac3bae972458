/*
 * Abstract button model: it stores a label string and leaves the click action to subclasses, which
 * ConfirmDialog invokes.
 */
package com.threed.jpct.games.rpg.ui;

public abstract class ClickableButton {

	private String externalLabel;

	public ClickableButton(String externalLabel) {
		setExternalLabel(externalLabel);
	}

	public abstract void click();

	public String getExternalLabel() {
		return externalLabel;
	}

	public void setExternalLabel(String externalLabel) {
		this.externalLabel = externalLabel;
	}

}
