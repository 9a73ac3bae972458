package com.threed.jpct.games.rpg.event;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;

/**
 * The message broker for all messages that needs to be visualized. This class
 * links the core to the UI and connects both using message passing.
 * 
 * 
 */
public class Messenger {

	/**
	 * Stays null until injectGui is called; post before that throws a NullPointerException after
	 * logging.
	 */
	private static GameIcons gui = null;

	/**
	 * Injects a GameIcons object to connect both. Must be called before posting
	 * messages.
	 * 
	 * @param gui
	 *            the GUI that will display the messages
	 */
	public static void injectGui(GameIcons gui) {
		Messenger.gui = gui;
	}

	/**
	 * Posts a message. It'll be visualized to the player.
	 * 
	 * @param message
	 *            the message (to display)
	 */
	public static void post(String message) {
		// Logged first, so the message reaches the log even if the GUI call fails.
		Logger.log(message);
		gui.addMessage(message);
	}
}
