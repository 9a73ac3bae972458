/*
 * Draws a scaled backdrop texture and, when the window is not fixed, lets the mouse drag it by a
 * strip 15 pixels high along its top. A position set to CENTER_FLAG by center is turned into a
 * centered position on the next draw, using the buffer size.
 */
package com.threed.jpct.games.gui;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;

/**
 * Class implementing a GUI-element with a backdrop/texture, mainly used to
 * display dialog-like output on screen. Supports dragging when not fixed.
 */
public class Window extends GUIComponent {

	private static final int CENTER_FLAG = -1000000;

	private Texture backDrop = null;

	private boolean additive = true;

	/**
	 * -999 means no drag is in progress; during a drag it holds the mouse position from the
	 * previous call.
	 */
	private int xDrag = -999;

	private int yDrag = -999;

	public Window(Texture backDrop, int x, int y, int w, int h) {
		set(x, y);
		this.backDrop = backDrop;
		width = w;
		height = h;
		// Windows start fixed, so dragging works only after fixed is cleared.
		fixed = true;
	}

	public Window(Texture backDrop, int x, int y) {
		this(backDrop, x, y, backDrop.getWidth(), backDrop.getHeight());
	}

	public void center() {
		xpos = CENTER_FLAG;
		ypos = CENTER_FLAG;
	}

	public boolean evaluateInput(MouseMapper mouse) {
		if (isVisible()) {
			boolean ret = super.evaluateInput(mouse, reverseEvaluation);
			if (!ret && !fixed) {
				int x = getX();
				int y = getY();
				int my = mouse.getMouseY();
				int mx = mouse.getMouseX();

				// A drag that has started continues outside the strip until the button is
				// released; each call moves the window by the mouse delta and consumes the input.
				if ((mx >= x && mx <= x + width && my >= y && my <= y + 15) || xDrag != -999) {
					if (mouse.buttonDown()) {
						if (xDrag == -999) {
							xDrag = mx;
							yDrag = my;
						}

						int xd = mx - xDrag;
						int yd = my - yDrag;

						set(x + xd, y + yd);

						xDrag = mx;
						yDrag = my;

						ret = true;
					} else {
						xDrag = -999;
						yDrag = -999;
					}
				} else {
					xDrag = -999;
					yDrag = -999;
				}

				reallyMoveToFront();
				return ret;
			} else {
				reallyMoveToFront();
				return ret;
			}
		}

		reallyMoveToFront();
		return false;
	}

	public synchronized void draw(FrameBuffer buffer) {
		if (visible) {
			float s = GUI.getScale(buffer.getWidth(), buffer.getHeight());
			float sS = s * 2f;

			if (xpos == CENTER_FLAG) {
				// Example: a buffer 1024 wide at scale 1 with a width of 300 gives (int)(512 - 150
				// + 0.5) = 362; the value is kept afterwards, so later resizes don't center the
				// window again.
				xpos = (int) ((buffer.getWidth() / sS) - width / 2f + 0.5f);
			}

			if (ypos == CENTER_FLAG) {
				ypos = (int) ((buffer.getHeight() / sS) - height / 2f + 0.5f);
			}

			int yPos = (int) ((getParentY() + ypos) * s);
			// Skips the blit only when the window lies fully above the buffer.
			if (yPos + (int) (height * s) > 0) {
				buffer.blit(backDrop,
						0,
						0,
						(int) ((getParentX() + xpos) * s),
						(int) ((getParentY() + ypos) * s),
						backDrop.getWidth(),
						backDrop.getHeight(),
						(int) (width * s),
						(int) (height * s),
						transparency,
						additive,
						null);
			}

			super.draw(buffer);
		}
	}

	public void setAdditive(boolean additive) {
		this.additive = additive;
	}

	public boolean isAdditive() {
		return additive;
	}

}
