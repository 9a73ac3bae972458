/*
 * Lays out a row of tab buttons in a Group added to the given root and tracks which tab is
 * selected. The shared ClickListener marks the clicked button with the pressed texture and white
 * text, dims the others, and stores the clicked index. The owner reads that index through
 * getSelected; nothing is notified, so the owner has to poll.
 */
package com.threed.jpct.games.rpg.ui.character;

import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.ui.Feedbacker;
import com.threed.jpct.games.rpg.ui.inventory.InventoryConfig;

public class SkillTreeTabs {

	private static GLFont smallFont = ManagerProvider.getManager(
			FontProvider.class).getFont(10, false);
	private Button[] buttons = null;
	/**
	 * Grey text colour for unselected tabs.
	 */
	private RGBColor color = new RGBColor(150, 150, 150);
	private int selected = 0;

	public SkillTreeTabs(GUIComponent root, int preselect, int left, int top,
			String... tabs) {
		buttons = new Button[tabs.length];

		// The group is 90 scaled units wide per tab, matching the button spacing below.
		Group g = new Group(left, top, scale(tabs.length * 90), scale(45));

		ClickListener cl = new ClickListener();

		int i = 0;
		// Buttons are 83 scaled units wide and placed 90 apart, leaving a gap of 7 between them; i
		// accumulates each button's left edge.
		for (int x = 0; x < buttons.length; x++) {
			Button button = new Button(i, 0, scale(83), scale(45));
			button.setLabel(tabs[x]);
			// Take care of longish names
			if (tabs[x].length() > 7) {
				// Names of eight or more characters get the smaller, non-bold font.
				button.setFont(smallFont);
			}
			button.setColor(RGBColor.WHITE);
			button.setListener(cl);
			button.setTransparency(255);

			// A preselect outside 0 to tabs.length - 1 leaves every button unpressed, while
			// selected still holds that value.
			if (x == preselect) {
				button.setImage(CharacterTextures.TOP_BUTTON_PRESSED);
				button.setColor(RGBColor.WHITE);
			} else {
				button.setImage(CharacterTextures.TOP_BUTTON);
				button.setColor(color);
			}
			buttons[x] = button;
			g.add(button);
			i += scale(90);
		}

		root.add(g);
		selected = preselect;
	}

	public int getSelected() {
		return selected;
	}

	public int getTabCount() {
		return buttons.length;
	}

	private int scale(int i) {
		return (int) (InventoryConfig.scale * i);
	}

	private class ClickListener implements GUIListener {

		@Override
		public void mouseClicked(GUIComponent comp, int x, int y, String button) {
			Feedbacker.giveFeedback(comp);
			// Compares by identity. A component that is not one of these buttons leaves selected
			// unchanged, although every button is then redrawn as unselected.
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i] == comp) {
					buttons[i].setImage(CharacterTextures.TOP_BUTTON_PRESSED);
					buttons[i].setColor(RGBColor.WHITE);
					selected = i;
				} else {
					buttons[i].setImage(CharacterTextures.TOP_BUTTON);
					buttons[i].setColor(color);
				}
			}
		}

		@Override
		public void added(GUIComponent comp, GUIComponent type) {
			//Not needed
		}

		@Override
		public void dragStart(GUIComponent comp) {
			//Not needed
		}

		@Override
		public void dragStop(GUIComponent comp) {
		//Not needed
		}

		@Override
		public boolean drop(GUIComponent comp, GUIComponent dropped, int x, int y) {
		//Not needed
			return false;
		}

		@Override
		public void mouseDown(GUIComponent comp, String button) {
		//Not needed
			
		}

		@Override
		public void mouseOver(GUIComponent comp, GUIComponent over) {
		//Not needed	
		}

		@Override
		public void removed(GUIComponent comp, GUIComponent type) {
		//Not needed	
		}

	}

}
