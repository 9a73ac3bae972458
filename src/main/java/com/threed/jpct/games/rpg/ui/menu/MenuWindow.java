/*
 * Builds the main menu: a screen group as wide as the scaled screen holds a fixed, centered window
 * with two overlapping button groups, five main buttons and four save-slot buttons plus back.
 * switchButtons shows one group and hides the other. Each button reports its event label to the
 * one shared listener. setFiles refills the slot labels from save file names and enables
 * "continue" and "load game" only when at least one usable save exists, pointing "continue" at the
 * newest one.
 */
package com.threed.jpct.games.rpg.ui.menu;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.gui.Window;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.util.FileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles the main menu.
 */
public class MenuWindow {

	private static GLFont buttonFont = ManagerProvider.getManager(FontProvider.class).getFont(12, true);
	private static GLFont smallButtonFont = ManagerProvider.getManager(FontProvider.class).getFont(9, true);

	private Group screen = null;
	private Window window = null;
	/**
	 * Tracks the last setVisible value; isVisible returns this rather than asking the window.
	 */
	private boolean visible = false;

	private Group buttons = null;
	private Group loadButtons = null;

	private List<Button> buttonList = new ArrayList<Button>();
	private List<Button> loadButtonList = new ArrayList<Button>();

	private RGBColor grey = new RGBColor(100, 100, 100);

	private GUIListener listener = null;

	/**
	 * Untranslated keys; each is both passed to LangTranslator for the caption and used as the
	 * button's event label.
	 */
	private String[] labels = { "continue", "load game", "new game", "credits", "quit" };

	/**
	 * Creates the main menu.
	 * 
	 * @param pScreen
	 * @param width
	 * @param height
	 * @param pListener the listener which will receive input from this window
	 */
	public MenuWindow(FrameBuffer pScreen, int width, int height, GUIListener pListener) {

		float scaleTmp = GUI.DEFAULT_HEIGHT;

		// The smaller of the height and width ratios to the GUI default size, so the default area
		// fits both ways; e.g. a screen twice the default size in both dimensions gives scale 2
		// and realWidth half the screen width.
		float scale = Math.min((float) pScreen.getHeight() / scaleTmp, (float) pScreen.getWidth()
				/ GUI.DEFAULT_WIDTH);

		int realWidth = (int) (pScreen.getWidth() / scale);

		// The screen group is realWidth wide and a fixed 480 high.
		screen = new Group(realWidth, 480);
		screen.set(0, 0);
		screen.setFixed(true);

		listener = pListener;
		window = new Window(MenuTextures.MENU_BACK, 0, 0, width, height);
		window.setFixed(true);
		window.center();
		window.setTransparency(999);
		window.setAdditive(false);
		window.setVisible(true);

		buttons = new Group(60, 40, 200, 275);
		int counter = 0;
		for (String element : labels) {
			// Buttons are 55 px apart with the fifth pushed 10 px further, giving y = 0, 55, 110,
			// 165, 230; the last ends at 275, the group's height.
			Button button = new Button(0, counter * 55 + (counter == 4 ? 10 : 0), 180, 45);
			button.setFont(buttonFont);
			button.setImage(MenuTextures.BUTTON);
			button.setLabel(LangTranslator.translate(element));
			button.setEventLabel(element);
			button.setListener(listener);
			button.setTransparency(255);
			buttons.add(button);
			buttonList.add(button);
			counter++;
		}

		window.add(buttons);

		// Placed exactly over the main group; only one of the two is visible at a time.
		loadButtons = new Group(60, 40, 200, 275);
		// Four slot buttons at y 0–165; the back button below sits at 230, where the main group's
		// last button is.
		for (int i = 0; i < 4; i++) {
			Button button = new Button(0, i * 55, 180, 45);
			button.setFont(smallButtonFont);
			button.setImage(MenuTextures.BUTTON);
			button.setLabel(LangTranslator.translate("empty"));
			button.setEventLabel("empty");
			button.setListener(listener);
			button.setTransparency(255);
			loadButtons.add(button);
			loadButtonList.add(button);
		}

		Button back = new Button(0, 230, 180, 45);
		back.setFont(buttonFont);
		back.setImage(MenuTextures.BUTTON);
		back.setLabel(LangTranslator.translate("back"));
		back.setEventLabel("back");
		back.setListener(listener);
		back.setTransparency(255);
		loadButtons.add(back);

		loadButtons.setVisible(false);

		window.add(loadButtons);

		screen.add(window);
	}

	/**
	 * Makes this window visible or invisible
	 * 
	 * @param pVisible
	 */
	public void setVisible(boolean pVisible) {
		screen.setVisible(pVisible);
		window.setVisible(pVisible);
		visible = pVisible;
	}

	/**
	 * Returns true if this menu is visible.
	 * 
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns the GUI container containing this menu.
	 * 
	 * @return
	 */
	public Group getScreen() {
		return screen;
	}

	/**
	 * If switched to false, the original set of buttons is shown. If switched to
	 * true, the list of possible savegames is shown.
	 * 
	 * @param load
	 */
	public void switchButtons(boolean load) {
		if (load) {
			loadButtons.setVisible(true);
			buttons.setVisible(false);
		} else {
			loadButtons.setVisible(false);
			buttons.setVisible(true);
		}
	}

	/**
	 * Sets the filenames of all files found suitable for loading. The currently
	 * last changed file will be auto-loaded when pressing continue.
	 * 
	 * @param files
	 */
	public void setFiles(String[] files) {
		// Both "continue" and "load game" are first dimmed, greyed and cut off from the listener,
		// and "continue" gets its key back as event label, so they stay inert unless a usable file
		// is found below.
		buttonList.get(0).setTransparency(20);
		buttonList.get(0).setEventLabel(labels[0]);
		buttonList.get(0).setListener(null);
		buttonList.get(0).setColor(grey);
		buttonList.get(1).setTransparency(20);
		buttonList.get(1).setListener(null);
		buttonList.get(1).setColor(grey);
		// Every slot is first set back to "empty" so labels from an earlier call do not linger.
		for (int i = 0; i < loadButtonList.size(); i++) {
			Button button = loadButtonList.get(i);
			button.setLabel(LangTranslator.translate("empty"));
			button.setEventLabel("empty");
			button.setFont(buttonFont);
		}
		String latest = null;
		Date last = null;
		for (String element : files) {
			// Files starting with "savegame9999" fill no slot and are never chosen as the latest.
			if (!element.startsWith("savegame9999")) {
				// FileUtils.getPosFromFile must give 0–3, the range of the four slot buttons.
				Button button = loadButtonList.get(FileUtils.getPosFromFile(element));
				button.setLabel(FileUtils.getFileLabel(element));
				button.setEventLabel(element);
				button.setFont(smallButtonFont);
				Date dateTmp = FileUtils.getDateFromFile(element);
				// The first usable file is taken outright; later ones replace it only if strictly
				// newer, so of two files with the same date the earlier in the array is kept.
				if (latest == null || dateTmp.after(last)) {
					latest = element;
					last = dateTmp;
				}
			}
		}
		if (latest != null) {
			Logger.log("Valid save files found, enabling buttons! Latest file is " + latest);
			buttonList.get(0).setTransparency(255);
			// "continue" now carries the newest file name as its event label, so the listener
			// receives that name instead of "continue".
			buttonList.get(0).setEventLabel(latest);
			buttonList.get(0).setListener(listener);
			buttonList.get(0).setColor(RGBColor.WHITE);
			buttonList.get(1).setTransparency(255);
			buttonList.get(1).setListener(listener);
			buttonList.get(1).setColor(RGBColor.WHITE);
		}
	}

	public void disable() {
	}

	public void enable() {
	}
}
