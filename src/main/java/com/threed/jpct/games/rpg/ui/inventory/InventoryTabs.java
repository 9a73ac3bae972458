/*
 * Builds a row of tab buttons inside a group on the owner and tracks which one is selected; the
 * selected button uses the pressed texture and white, the rest the plain texture and gray. Item
 * types map to tabs in a fixed order: weapons 0, armor 1, alchemy 2, other 3 and quest 4. Shop
 * mode relabels the last button and opens tab 4, and leaving restores the label and a previous
 * tab. setTabForItem and open index buttons 0 to 4 directly, so they need at least five tabs.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.Logger;
import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.inventory.InventoryTypes;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.ui.Feedbacker;

public class InventoryTabs {

	private Button[] buttons = null;
	/**
	 * Matches the index getTabForItem returns for alchemy types.
	 */
	public static final int ALCHEMY_TAB = 2;
	/**
	 * Tint for every unselected tab.
	 */
	private RGBColor color = new RGBColor(150, 150, 150);
	private int selected = 0;
	private boolean locked = false;
	/**
	 * Label of the last button, saved by enterShop and put back by leaveShop.
	 */
	private String oldLabel = null;

	public InventoryTabs(GUIComponent owner, int selected, int x, int y, String... tabs) {

		buttons = new Button[tabs.length];
		// The group is 80 scaled units per tab and each button is 73 wide, leaving a 7-unit gap;
		// five tabs at scale 1 make a 400-wide group with buttons at x 0, 80, 160, 240 and 320.
		Group g = new Group(x, y, scale(tabs.length * 80), scale(45));
		ClickListener listener = new ClickListener();
		int xPos = 0;
		for (int i = 0; i < buttons.length; i++) {
			Button tab = new Button(xPos, 0, scale(73), scale(45));
			tab.setLabel(tabs[i]);
			tab.setColor(RGBColor.WHITE);
			tab.setListener(listener);
			tab.setTransparency(255);
			if (i == selected) {
				tab.setImage(InventoryTextures.BUTTON_PRESSED);
				tab.setColor(RGBColor.WHITE);
			} else {
				tab.setImage(InventoryTextures.BUTTON);
				tab.setColor(color);
			}
			buttons[i] = tab;
			g.add(tab);
			xPos += scale(80);
		}
		owner.add(g);
		this.selected = selected;
	}

	public void setVisible(int tab, boolean visible) {
		buttons[tab].setVisible(visible);
	}

	/**
	 * Returns the first matching category in fixed order regardless of button visibility, or -1 if
	 * the type is in no list.
	 */
	public int getTabForItem(Item item) {
		int type = item.getType();
		for (int wt : InventoryTypes.getWeaponTypes()) {
			if (type == wt) {
				return 0;
			}
		}
		for (int at : InventoryTypes.getArmorTypes()) {
			if (type == at) {
				return 1;
			}
		}
		for (int aat : InventoryTypes.getAlchemyTypes()) {
			if (type == aat) {
				return 2;
			}
		}
		for (int ot : InventoryTypes.getOtherTypes()) {
			if (type == ot) {
				return 3;
			}
		}
		for (int qt : InventoryTypes.getQuestTypes()) {
			if (type == qt) {
				return 4;
			}
		}

		Logger.log("No tab found for item " + item);
		return -1;
	}

	/**
	 * Only visible tabs are checked, and a later match overwrites an earlier one. Items for sale
	 * always go to tab 4, and a type with no match keeps the current tab. Buttons are restyled
	 * only when the selection changed.
	 */
	public void setTabForItem(Item item) {
		int type = item.getType();
		int oldT = selected;
		if (buttons[0].isVisible()) {
			for (int wt : InventoryTypes.getWeaponTypes()) {
				if (type == wt) {
					selected = 0;
					break;
				}
			}
		}
		if (buttons[1].isVisible()) {
			for (int at : InventoryTypes.getArmorTypes()) {
				if (type == at) {
					selected = 1;
					break;
				}
			}
		}
		if (buttons[2].isVisible()) {
			for (int aat : InventoryTypes.getAlchemyTypes()) {
				if (type == aat) {
					selected = 2;
					break;
				}
			}
		}
		if (buttons[3].isVisible()) {
			for (int ot : InventoryTypes.getOtherTypes()) {
				if (type == ot) {
					selected = 3;
					break;
				}
			}
		}
		if (buttons[4].isVisible()) {
			for (int qt : InventoryTypes.getQuestTypes()) {
				if (type == qt) {
					selected = 4;
					break;
				}
			}
		}
		if (item.isForSale()) {
			selected = 4;
		}
		if (oldT != selected) {
			for (int i = 0; i < 5; i++) {
				if (selected != i) {
					buttons[i].setImage(InventoryTextures.BUTTON);
					buttons[i].setColor(color);
				} else {
					buttons[i].setImage(InventoryTextures.BUTTON_PRESSED);
					buttons[i].setColor(RGBColor.WHITE);
				}
			}
		}
	}

	/**
	 * Ignores locked and visibility and restyles all five buttons.
	 */
	public void open(int tabNum) {
		selected = tabNum;
		for (int i = 0; i < 5; i++) {
			if (selected != i) {
				buttons[i].setImage(InventoryTextures.BUTTON);
				buttons[i].setColor(color);
			} else {
				buttons[i].setImage(InventoryTextures.BUTTON_PRESSED);
				buttons[i].setColor(RGBColor.WHITE);
			}
		}
	}

	public void enterShop() {
		oldLabel = buttons[buttons.length - 1].getLabel();
		buttons[buttons.length - 1].setLabel(LangTranslator.translate("shop"));
		// Tab 4 is the relabelled last button only when there are exactly five tabs.
		open(4);
	}

	public void leaveShop(int oldTab) {
		buttons[buttons.length - 1].setLabel(oldLabel);
		// -1, as returned by getTabForItem for an unknown type, falls back to the first tab.
		if (oldTab != -1) {
			selected = oldTab;
		} else {
			selected = 0;
		}
		open(selected);
	}

	public int getSelected() {
		return selected;
	}

	public int getTabCount() {
		return buttons.length;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	private int scale(int in) {
		// The product is truncated toward zero, so at scale 1.5, 45 becomes 67.
		return (int) (in * InventoryConfig.scale);
	}

	private class ClickListener implements GUIListener {
		@Override
		public void mouseDown(GUIComponent sender, String button) {
			// nothing
		}

		@Override
		public void mouseOver(GUIComponent sender, GUIComponent topLevel) {
			// nothing
		}

		@Override
		public void mouseClicked(GUIComponent sender, int buttons, int clicks, String clickedWith) {
			// While locked, clicks are ignored entirely; otherwise the clicked button, found by
			// identity, becomes selected and all others are reset.
			if (!locked) {
				Feedbacker.giveFeedback(sender);
				for (int i = 0; i < InventoryTabs.this.buttons.length; i++) {
					if (InventoryTabs.this.buttons[i] != sender) {
						InventoryTabs.this.buttons[i].setImage(InventoryTextures.BUTTON);
						InventoryTabs.this.buttons[i].setColor(color);
					} else {
						InventoryTabs.this.buttons[i].setImage(InventoryTextures.BUTTON_PRESSED);
						InventoryTabs.this.buttons[i].setColor(RGBColor.WHITE);
						selected = i;
					}
				}
			}
		}

		@Override
		public void added(GUIComponent what, GUIComponent target) {
			// nothing
		}

		@Override
		public void removed(GUIComponent what, GUIComponent source) {
			// nothing
		}

		@Override
		public boolean drop(GUIComponent source, GUIComponent target, int buttons, int clicks) {
			// Returning false refuses every drop onto a tab button.
			return false;
		}

		@Override
		public void dragStart(GUIComponent sender) {
			// nothing
		}

		@Override
		public void dragStop(GUIComponent sender) {
			// nothing
		}
	}

}
