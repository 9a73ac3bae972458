/*
 * Shows one save slot: a status label plus load, save and transfer buttons whose event labels end
 * in the slot index, e.g. "load_2" for pos 2. A disabled button is faded to transparency 10 and
 * has its listener removed so it sends no events. update() does this for load and transfer
 * depending on whether the slot holds a file, and enable() does it for save. The transfer button
 * stays hidden unless debugMode(true) is called.
 */
package com.threed.jpct.games.rpg.ui.ingame;

import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.texture.MiscTextures;
import com.threed.jpct.games.rpg.util.FileUtils;

public class StoragePanel extends Group {

	/**
	 * Loaded once when the class initializes, so the FontProvider manager must be registered
	 * before the first panel is built.
	 */
	private static GLFont reallySmallFont = ManagerProvider.getManager(FontProvider.class).getFont(12, false);

	private Button save = null;

	private Button load = null;

	private Button transfer = null;

	private Label state = null;

	private GUIListener listener;

	/**
	 * Zero-based slot index; it suffixes event labels and is shown as pos + 1.
	 */
	private int pos;

	public StoragePanel(int pos, int x, int y, int w, int h, GUIListener listener) {
		super(x, y, w, h);

		this.listener = listener;
		this.pos = pos;

		// Buttons are stacked at y 70, 130 and 190, each 90 by 40.
		load = new Button(0, 70, 90, 40);
		load.setHeightOffset(3);
		load.setLabel(LangTranslator.translate("load"));
		load.setEventLabel("load_" + pos);
		load.setTransparency(255);
		load.setImage(MiscTextures.GENERIC_BUTTON);
		add(load);

		save = new Button(0, 130, 90, 40);
		save.setLabel(LangTranslator.translate("save"));
		save.setHeightOffset(3);
		save.setEventLabel("save_" + pos);
		save.setTransparency(255);
		save.setImage(MiscTextures.GENERIC_BUTTON);
		add(save);

		transfer = new Button(0, 190, 90, 40);
		transfer.setLabel("Transfer");
		transfer.setHeightOffset(3);
		transfer.setEventLabel("transfersave_" + pos);
		transfer.setTransparency(255);
		transfer.setImage(MiscTextures.GENERIC_BUTTON);
		transfer.setVisible(false);
		add(transfer);

		state = new Label(5, 10, 80);
		state.setFont(reallySmallFont);
		add(state);

		// The transfer button gets no listener here; only update() with a non-null filename
		// attaches one.
		load.setListener(listener);
		save.setListener(listener);
	}

	public void enable(boolean enabled) {
		if (enabled) {
			save.setTransparency(255);
			save.setListener(listener);
		} else {
			save.setTransparency(10);
			save.setListener(null);
		}
	}

	public void debugMode(boolean debugMode) {
		transfer.setVisible(debugMode);
	}

	/**
	 * A null filename means an empty slot: load and transfer are disabled and the label reads the
	 * slot number and "empty" on two lines.
	 */
	public void update(String filename) {
		if (filename == null) {
			load.setTransparency(10);
			this.transfer.setTransparency(10);
			load.setListener(null);
			this.transfer.setListener(null);
			String text = LangTranslator.translate("slot") + " " + (pos + 1) + "\n"
					+ LangTranslator.translate("empty");
			state.setLabel(text);
		} else {
			load.setTransparency(255);
			this.transfer.setTransparency(255);
			load.setListener(listener);
			this.transfer.setListener(listener);
			// FileUtils builds the label text from the file name and slot.
			String text = FileUtils.getFileLabel(filename, pos, false);
			state.setLabel(text);
		}
	}
}
