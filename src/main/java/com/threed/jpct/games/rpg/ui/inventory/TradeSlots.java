/*
 * Builds the trade area of the inventory window: a four-cell grid backed by its own unified
 * Inventory, plus a trade icon and a trade button, all sized through scale(). The grid's
 * InventoryListener moves items between the grid and tradeInv. process() is meant to run
 * repeatedly and pins a buy or sell badge onto each occupied cell's item view. calculateWealth()
 * reads the same four slots to net the trade against a starting wealth.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.inventory.Inventory;
import com.threed.jpct.games.rpg.inventory.InventoryTypes;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.sound.SoundManager;

public class TradeSlots {

	private GridGroup tradeSlots = null;
	private Image tradeIcon = null;
	private Image tradeSlotsImage = null;
	private Button tradeButton = null;
	private Inventory tradeInv = null;

	/**
	 * Two badges per trade slot: index 2i holds the buy icon and 2i+1 the sell icon, so eight
	 * entries cover the four slots.
	 */
	private Icon[] icons = null;

	public TradeSlots(InventoryWindow window, Image invImage, SoundManager soundMan) {
		tradeIcon = new Image(scale(426), scale(365), scale(40), scale(79), InventoryTextures.TRADE_ICON);
		window.getWindow().add(tradeIcon);
		tradeIcon.setTransparency(255);

		tradeSlots = new GridGroup(scale(16), scale(14), scale(286), scale(62), InventoryTypes.getTradeableTypes());
		tradeSlots.setGrid(scale(72), scale(72));
		tradeSlots.setAcceptsForSale(true);
		tradeSlotsImage = new Image(scale(465), scale(365), scale(300), scale(79), InventoryTextures.ITEM_SLOTS);
		tradeSlotsImage.add(tradeSlots);
		tradeSlotsImage.setTransparency(255);

		tradeButton = new Button(scale(620), scale(432), scale(145), scale(45));
		tradeButton.setLabel(LangTranslator.translate("trade"));
		tradeButton.setHeightOffset(7);
		tradeButton.setImage(InventoryTextures.BUTTON_FLIPPED);
		tradeButton.setColor(RGBColor.WHITE);
		tradeButton.setTransparency(255);
		window.getWindow().add(tradeButton);

		window.getWindow().add(tradeSlotsImage);
		// The slots image is added after the button and then brought to the front, so it is
		// ordered above the components added before it.
		tradeSlotsImage.moveToFront();

		// Four empty slots form the single row that is later read back as tradeInv.get(0); this
		// count must match the 4 passed to InventoryListener and the eight icons.
		Item[] items = new Item[4];
		tradeInv = new Inventory();
		tradeInv.setUnified(true);
		tradeInv.add(items);

		InventoryListener listener = new InventoryListener(tradeSlots, tradeInv, 4, 0, invImage, soundMan);
		listener.setDropSelection(new TradeSlotDropper(window.getWindow()));
		tradeSlots.setListener(listener);

		icons = new Icon[8];
		for (int i = 0; i < 8; i += 2) {
			Icon icon = new Icon(scale(0), scale(0), scale(20), scale(20), InventoryTextures.BUY_ICON);
			icons[i] = icon;
			icon.setTransparency(100);
			icon.setVisible(false);
			icon = new Icon(scale(0), scale(0), scale(20), scale(20), InventoryTextures.SELL_ICON);
			icons[i + 1] = icon;
			icon.setTransparency(100);
			icon.setVisible(false);
		}
	}

	public void setListener(GUIListener listener) {
		tradeButton.setListener(listener);
	}

	public void process() {
		Item[] items = tradeInv.get(0);

		for (int i = 0; i < items.length; i++) {
			Item item = items[i];
			if (item != null) {
				InventoryItemView view = InventoryViewMapper.getView(item);
				// While an item is being dragged, both of its badges stay hidden until it is
				// released.
				if (!view.isDragging()) {
					// For-sale items get the even-index BUY_ICON badge and all others the
					// odd-index SELL_ICON badge, and the other badge of the pair is hidden.
					if (item.isForSale()) {
						displayIcon(view, icons[i * 2]);
						icons[i * 2 + 1].setVisible(false);
					} else {
						displayIcon(view, icons[i * 2 + 1]);
						icons[i * 2].setVisible(false);
					}
				} else {
					hideIcons(i);
				}
			} else {
				hideIcons(i);
			}
		}
	}

	/**
	 * For-sale items subtract their getSum(myself) from myWealth and the others add it. For
	 * example, myWealth 100 with a for-sale item worth 30 and another item worth 50 returns 120.
	 * Empty slots leave the value unchanged.
	 */
	public int calculateWealth(int myWealth, Player myself) {
		Item[] items = tradeInv.get(0);

		for (int i = 0; i < items.length; i++) {
			Item item = items[i];
			if (item != null) {
				if (item.isForSale()) {
					myWealth -= item.getSum(myself);
				} else {
					myWealth += item.getSum(myself);
				}
			}
		}

		return myWealth;
	}

	private void hideIcons(int i) {
		icons[i * 2].setVisible(false);
		icons[i * 2 + 1].setVisible(false);
	}

	/**
	 * Reparents the badge onto the item's view only when it is not already there, detaching it
	 * from any former parent first so one Image never sits in two parents.
	 */
	private void displayIcon(InventoryItemView view, Image image) {
		image.setVisible(true);
		GUIComponent parent = image.getParent();
		if (parent != view) {
			if (parent != null) {
				parent.remove(image);
			}
			view.add(image);
		}
	}

	public void setVisible(boolean visible) {
		tradeSlots.setVisible(visible);
		tradeIcon.setVisible(visible);
		tradeSlotsImage.setVisible(visible);
		tradeButton.setVisible(visible);
	}

	/**
	 * Visibility is reported from the grid alone, which setVisible keeps in step with the other
	 * three components.
	 */
	public boolean isVisible() {
		return tradeSlots.isVisible();
	}

	public void clear() {
		// Row 0 is the only row created in the constructor, so this empties every trade slot.
		tradeInv.clearItems(0);
	}

	public Inventory getInventory() {
		return tradeInv;
	}

	public GridGroup getGrid() {
		return tradeSlots;
	}

	public void setTradeableTypes(int[] types) {
		tradeSlots.setAcceptableTypes(types);
	}

	/**
	 * The tint reaches the icon, the slots image and the button; the grid itself is not given the
	 * color.
	 */
	public void setColor(RGBColor color) {
		tradeIcon.setAdditionalColor(color);
		tradeSlotsImage.setAdditionalColor(color);
		tradeButton.setAdditionalColor(color);
	}

	/**
	 * Multiplies by InventoryConfig.scale and truncates toward zero; for example, a scale of 1.5
	 * turns 79 into 118.
	 */
	private int scale(int val) {
		return (int) (InventoryConfig.scale * val);
	}

}
