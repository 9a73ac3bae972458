/*
 * Draws a horizontal status bar: a fixed 141x19 frame image with a tinted highlight child whose
 * width follows a fill fraction. The colour and the fraction can be changed at any time, and the
 * frame's y can switch between a stored original position and a fixed top position.
 */
package com.threed.jpct.games.rpg.ui.ingame;

import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.rpg.texture.MiscTextures;

public class Bar {

	private RGBColor color = RGBColor.RED;
	private float percentage = 1f;

	private Image bar = null;
	private Image highlight = null;
	private int orgY = 0;

	public Bar(GUIComponent parent, RGBColor col, int x, int y) {
		orgY = y;
		bar = new Image(x, y, 141, 19, MiscTextures.BAR);
		color = col;
		// The highlight sits inside the frame at (9,2), and its full width of 87 is the value that
		// update scales.
		highlight = new Image(9, 2, 87, 7, MiscTextures.getTexture(col));
		highlight.setTransparency(25);
		bar.add(highlight);

		parent.add(bar);
		bar.setTransparency(255);
		bar.setRepellent(true);
		update();
	}

	public void setYOrg(int org) {
		orgY = org;
	}

	public Image getBar() {
		return bar;
	}

	public void setColor(RGBColor color) {
		this.color = color;
		highlight.setImage(MiscTextures.getTexture(color));
	}

	public RGBColor getColor() {
		return color;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
		update();
	}

	public float getPercentage() {
		return percentage;
	}

	/**
	 * True restores the y last given to the constructor or setYOrg, and false moves the frame to y
	 * 10; setYOrg only stores the value, so it takes effect on the next call with true.
	 */
	public void setToLowPosition(boolean lowPosition) {
		if (lowPosition) {
			bar.setY(orgY);
		} else {
			bar.setY(10);
		}
	}

	private void update() {
		// The width is 87 times the fraction, truncated: 0.5 gives 43.5, drawn as 43 pixels.
		float l = 87 * percentage;
		highlight.setWidth((int) l);
	}

}
