/*
 * Shows short text messages one at a time in a button that slides down from above the screen at x
 * 272, waits, then slides back up. Messages wait in a queue, and process drives the animation from
 * elapsed ticks. Each time the bubble has slid fully out, it loads the next queued message or
 * becomes invisible.
 */
package com.threed.jpct.games.rpg.ui.ingame;

import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.texture.MiscTextures;

import java.util.ArrayList;
import java.util.List;

public class Bubble {

	private static GLFont smallFontStrong = ManagerProvider.getManager(
			FontProvider.class).getFont(19, true);
	private static GLFont tinyFontStrong = ManagerProvider.getManager(
			FontProvider.class).getFont(14, true);
	/**
	 * pos is the bubble's current y, between -64 (hidden above) and 1 (fully shown); dir is pixels
	 * per tick, +2 sliding in and -2 sliding out.
	 */
	private int pos = -64;
	private int dir = 2;
	/**
	 * Counts ticks since the current message began sliding in, and is reset once it has slid out.
	 */
	private long waitTicks = 0;
	private Button bubble = new Button(272, -64, 240, 45);
	private List<String> messages;

	public Bubble(GUIComponent base) {
		base.add(bubble);
		bubble.setVisible(false);
		messages = new ArrayList<String>();
		bubble.setFont(smallFontStrong);
		bubble.setColor(RGBColor.WHITE);
		bubble.setImage(MiscTextures.BUBBLE);
		bubble.setTransparency(33);
		bubble.setHeightOffset(2);
		bubble.setRepellent(true);
	}

	public void addMessage(String msg) {
		if (msg != null && msg.length() != 0) {
			// Skips a message that is already queued, or the one currently on display; the label
			// check applies only while the bubble is visible.
			if (!messages.contains(msg)
					&& (!bubble.isVisible() || !(msg.equals(bubble.getLabel())))) {
				messages.add(msg);
				// When hidden, the message moves straight from the queue into the label and the
				// slide-in restarts from -64.
				if (!bubble.isVisible()) {
					dir = 2;
					pos = -64;
					update();
				}
				bubble.setVisible(true);
			}
		}
	}

	public void process(long ticks) {
		if (ticks > 0 && bubble.isVisible()) {
			pos += dir * ticks;
			waitTicks += ticks;
			// From -64 at 2 per tick the top is reached after 33 ticks (-64+66=2, clamped to 1).
			// The bubble then stays until waitTicks exceeds 200, or only 75 if more messages are
			// queued.
			if (pos >= 1) {
				pos = 1;
				if (waitTicks > (messages.isEmpty() ? 200 : 75)) {
					dir = -2;
				}
			} else if (pos <= -64) {
				pos = -64;
				dir = 2;
				if (messages.isEmpty()) {
					bubble.setVisible(false);
				} else {
					update();
				}
				waitTicks = 0;
			}
			bubble.set(272, pos);
		}
	}

	private void update() {
		if (messages.size() > 0) {
			String msg = messages.remove(0);
			// Labels longer than 25 characters switch to the size-14 font instead of size 19.
			if (msg.length() > 25) {
				bubble.setFont(tinyFontStrong);
			} else {
				bubble.setFont(smallFontStrong);
			}
			bubble.setLabel(msg);
		}
	}

}
