/*
 * Runs the dialog window for one NPC conversation at a time. setDialog opens the window, shows the
 * current entry and installs a click listener: Next and Prev cycle through the available answers,
 * Text submits the selected answer and prints the NPC's reply, and Close requests closing. process
 * redraws the window each frame, shows the selected answer and greys out the arrows when there is
 * at most one choice. setVisible(false) clears the conversation. Listener, process and setVisible
 * synchronize on the window object.
 */
package com.threed.jpct.games.rpg.dialog;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.GUIAdapter;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.rpg.GUIControl;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.ui.Feedbacker;
import com.threed.jpct.games.rpg.ui.dialog.DialogWindow;
import com.threed.jpct.games.rpg.util.Ticker;

/**
 * The game's dialog system's UI. 
 * 
 */
public class DialogControl implements GUIControl {

	/**
	 * Position in the current entry's filtered answer list; reset to 0 whenever the entry changes.
	 */
	private int index = 0;
	private Dialog dialog;
	private Npc npc;
	private DialogEntry currentEntry;
	private boolean closeRequested = false;
	private InventoryControl inventory = null;
	private boolean disabled = false;

	private DialogWindow window;
	/**
	 * Raw time of the last close, used by setDialog's reopen guard.
	 */
	private long lastClose = 0;
	private long lastChoice = 0;

	public DialogControl(FrameBuffer fb, InventoryControl inventory) {
		window = new DialogWindow(fb, 500, 380);
		this.inventory = inventory;
		window.setVisible(false);
	}

	@Override
	public void disable() {
		if (isVisible() && !disabled) {
			disabled = true;
			window.setHidden(true);
		}
	}

	@Override
	public void enable() {
		if (!isVisible() && disabled) {
			disabled = false;
			window.setHidden(false);
		}
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean setDialog(Npc aNpc, final Dialog aDialog, final InventoryControl inventory) {
		// An open request within 900 raw time units of the last close is ignored and returns
		// false.
		if (Ticker.hasPassedRaw(lastClose, 900)) {
			dialog = aDialog;
			npc = aNpc;
			npc.setTalking(true);
			index = 0;
			// Resumes at the entry the dialog chose last time instead of repeating from the
			// beginning.
			dialog.startOver();
			disabled = false;
			closeRequested = false;
			window.setVisible(true);
			if (inventory != null) {
				inventory.getWindow().setQuickslotGuiVisible(false);
			}

			// Init dialog
			window.setDialog(dialog);
			currentEntry = dialog.getNextEntry();
			String text = currentEntry.getText(Settings.language);
			window.addOutput("{255255255}" + npc.getDisplayName() + ": " + text);

			// init answer buttons
			Answer answer = currentEntry.getAnswers(inventory).get(index);
			if (answer == null) {
				window.setInput("");
			} else {
				window.setInput(answer.getText(Settings.language));
			}
			window.showLabel();

			// Text clicks are ignored for the first 500 after opening.
			final long startMe = Ticker.getTime();
			// Dialog input
			window.setListener(new GUIAdapter() {
				@Override
				public void mouseClicked(GUIComponent source, int button, int count, String iden) {
					synchronized (window) {

						if (!window.isScrolling()) {
							// Dialog buttons
							if (currentEntry != null) {
								if (iden.equals("Next")) {

									int tmp = index;
									index++;
									// Wraps around: with 3 answers, index 2 becomes 3 % 3 = 0.
									// With a single answer the index stays 0, so no feedback is
									// given.
									index = index % currentEntry.getAnswers(inventory).size();
									if (tmp != index) {
										Feedbacker.giveFeedback(source);
									}
								} else if (iden.equals("Prev")) {

									int tmp = index;
									index--;
									// Wraps backwards: index 0 with 3 answers becomes 2.
									if (index < 0) {
										index = currentEntry.getAnswers(inventory).size() - 1;
									}
									if (tmp != index) {
										Feedbacker.giveFeedback(source);
									}
								} else if (iden.equals("Text") && Ticker.hasPassed(startMe, 500)
										&& Ticker.hasPassed(lastChoice, 300)) {
									// Submitting also needs 300 since the previous choice, so a
									// quick second click cannot submit twice.
									Answer answer = currentEntry.getAnswers(inventory).get(index);
									window.addOutput("{155155155}" + LangTranslator.translate("answer")
											+ ": " + answer.getText(Settings.language));
									// Must run before getNextEntry, because it moves the dialog to
									// the follow-up entry.
									dialog.giveAnswer(answer);
									if (answer.getNewNpcPath() != null) {
										Logger.log("New target of " + npc.getName() + " is "
												+ answer.getNewNpcPath().get(0));
										// The NPC gets the answer's waypoints and moves fast and
										// in a hurry; the log line reads the first waypoint.
										npc.setGlobalTargets(answer.getNewNpcPath());
										npc.setFastMode(true);
										npc.setHurry(true);
									}
									index = 0;
									// Null when the answer ended or stopped the dialog; nothing is
									// printed, and the check below requests closing.
									currentEntry = dialog.getNextEntry();
									lastChoice = Ticker.getTime();
									if (currentEntry != null) {
										String text = currentEntry.getText(Settings.language);
										window.addOutput("{255255255}" + npc.getDisplayName() + ": "
												+ text);
									}

								}
							}

							// Close button
							if (iden.equals("Close")) {
								Feedbacker.giveFeedback(source);

								// If possible, enforce ending.
								aDialog.forceClose(currentEntry, inventory);

								// Only sets a flag; the window stays open until setVisible(false)
								// is called, and isCloseRequested reports the flag.
								closeRequested = true;
								lastClose = Ticker.getRawTime();
								// Returning skips the ended check below; lastClose is already
								// stamped.
								return;
							}
						} else {
							// text is scrolling!
							if (window.isLocked()) {
								if (iden.equals("Text")) {
									// While text scrolls in a locked window, a Text click only
									// unlocks it and calls GUI.lock(300).
									window.setLocked(false);
									GUI.lock(300);
								}
							}
						}

						// After any click, an ended or stopped dialog requests closing and starts
						// the reopen guard.
						if (dialog.hasEnded() || dialog.hasStopped()) {
							closeRequested = true;
							lastClose = Ticker.getRawTime();
						}
					}

				}
			});
			return true;
		} else {
			Logger.log("Dialog window just closed, ignoring open request!");
		}
		return false;
	}

	public void process(FrameBuffer buffer, long ticks, InventoryControl inventory) {
		if (window.isVisible() && ticks > 0 && !disabled) {
			synchronized (window) {
				window.process(buffer, ticks);

				// update (grey out) the buttons according to
				// the size of the answeres.
				window.setInput("");
				// The input is cleared first, so no answer shows while text scrolls or when there
				// is no entry. Answers are filtered again every frame, so a change in knowledge or
				// inventory shows up at once.
				if (currentEntry != null && !window.isScrolling()) {
					window.disableButtons(currentEntry.getAnswers(inventory).size() <= 1);
					// A bit a hack...
					window.setInput(currentEntry.getAnswers(inventory).get(index).getText(Settings.language));
				}
			}
		}
	}

	@Override
	public void setVisible(boolean aToggle) {
		synchronized (window) {
			window.setVisible(aToggle);
			if (!aToggle) {
				// Drops the conversation; lastClose is stamped so the reopen guard in setDialog
				// also covers closes made here.
				dialog = null;
				currentEntry = null;
				if (npc != null) {
					npc.setTalking(false);
				}
				npc = null;
				index = 0;
				lastClose = Ticker.getRawTime();
			}
			if (inventory != null) {
				// Uses the inventory given to the constructor: the quickslot bar is shown while
				// the dialog is hidden and hidden while it is shown.
				inventory.getWindow().setQuickslotGuiVisible(!aToggle);
			}
		}
	}

	@Override
	public boolean isVisible() {
		return window.isVisible();
	}

	@Override
	public boolean isCloseRequested() {
		// True only while visible, so a flag left over after hiding does not count; setDialog
		// clears it.
		return window.isVisible() && closeRequested;
	}

}
