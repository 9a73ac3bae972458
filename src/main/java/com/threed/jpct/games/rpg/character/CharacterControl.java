package com.threed.jpct.games.rpg.character;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.MouseMapper;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.character.CharacterWindow;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;
import com.threed.jpct.games.rpg.util.Ticker;

/**
 * Controls the display and processing of the character window.
 * 
 */
public class CharacterControl {

	/**
	 * Created once in the constructor and kept for the lifetime of this control.
	 */
	private CharacterWindow window = null;
	private boolean visible = false;
	private MouseMapper mouse;
	private Player player;

	/**
	 * Creates the character window, initially hidden.
	 * 
	 * @param guiScale
	 *            additional GUI scale, ignored if 0
	 */
	public CharacterControl(float guiScale, Player player, SkillTree skillTree, GameIcons gameIcons,
			MouseMapper mouse, SoundManager sounds) {
		this.mouse = mouse;
		this.player = player;
		// Zero means keep the GUI's current scale.
		if (guiScale != 0f) {
			GUI.setAdditionalScale(guiScale);
		}
		window = new CharacterWindow(player, skillTree, sounds, 800, 480);
		// Also unpauses the ticker and deactivates the mouse, so creating the control leaves the
		// game running.
		setVisible(false);
	}

	/**
	 * Returns true, if a request was made to close the window.
	 */
	public boolean isCloseRequested() {
		return window.isCloseRequested();
	}

	/**
	 * (De-)Activates the display for the character info.
	 */
	public synchronized void setVisible(boolean visible) {
		if (visible) {
			// Showing the window pauses game time and gives the mouse to the GUI; hiding reverses
			// both.
			Ticker.setPaused(true);
			mouse.setActive(true);
			window.setVisible(true);
		} else {
			Ticker.setPaused(false);
			mouse.setActive(false);
			window.setVisible(false);
		}
		this.visible = visible;
	}

	/**
	 * Get whether this control is visible.
	 */
	public synchronized boolean isVisible() {
		return visible;
	}

	/**
	 * Evaluates the input, processes and renders the window if visible.
	 */
	public void process(FrameBuffer buffer) {
		// Nothing is evaluated or drawn while hidden, so input goes to the game.
		if (visible) {
			GUI.evaluateInput(mouse);
			window.process();
			GUI.render(buffer);
		}
	}

	/**
	 * Returns the character window managed by this control.
	 */
	public CharacterWindow getWindow() {
		return window;
	}

}
