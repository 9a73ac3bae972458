/*
 * Builds the alchemy panel of the inventory window: an icon, a slot grid placed inside a slot
 * background image, and a brew button. The grid is backed by its own Inventory whose page 0 holds
 * four empty item entries, and an anonymous InventoryListener connects the two while filtering
 * drops. The button does nothing until setListener supplies a GUIListener. setVisible, setColor
 * and clear act on these parts together, while isVisible reads only the grid.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.rpg.alchemy.Mixer;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.inventory.Inventory;
import com.threed.jpct.games.rpg.inventory.InventoryTypes;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.sound.SoundManager;

public class AlchemySlots {

	private GridGroup slots = null;
	private Image alchemyIcon = null;
	private Image slotsImage = null;

	private Button alchemyButton = null;

	private Inventory alchemyInv = null;
	
	public AlchemySlots(InventoryWindow iWindow, Image openImage, SoundManager mi) {
		alchemyIcon = new Image(scale(426), scale(365), scale(40), scale(79), InventoryTextures.ALCHEMY_ICON);
		iWindow.getWindow().add(alchemyIcon);
		alchemyIcon.setTransparency(255);

		// The grid only takes the alchemy item types, and its 72 by 72 cells divide the slot area.
		slots = new GridGroup(scale(16), scale(14), scale(286), scale(62), InventoryTypes.getAlchemyTypes());
		slots.setGrid(scale(72), scale(72));

		slotsImage = new Image(scale(465), scale(365), scale(300), scale(79), InventoryTextures.ITEM_SLOTS);
		slotsImage.add(slots);
		slotsImage.setTransparency(255);
		
		alchemyButton = new Button(scale(620), scale(432), scale(145), scale(45));
		alchemyButton.setLabel(LangTranslator.translate("brew"));
		alchemyButton.setHeightOffset(7);
		alchemyButton.setImage(InventoryTextures.BUTTON_FLIPPED);
		alchemyButton.setColor(RGBColor.WHITE);
		alchemyButton.setTransparency(255);
		iWindow.getWindow().add(alchemyButton);
		
		iWindow.getWindow().add(slotsImage);
		// The slot image is added after the button and brought to the front so it draws above the
		// other window parts.
		slotsImage.moveToFront();

		// Four null entries become the four empty slots, stored as page 0 of the inventory; drop
		// and clear both rely on that layout.
		Item[] items = new Item[4];
		alchemyInv = new Inventory();
		alchemyInv.add(items);
		alchemyInv.setUnified(true);
		
		// Drops of inventory items are refused if the grid rejects the item, if a second flask
		// would join one already in the slots, or if a non-flask item has type 2. Everything else,
		// including sources that are not item views, goes to the inherited drop.
		InventoryListener iList = new InventoryListener(slots, alchemyInv, 4, 0, openImage, mi) {
			@Override
			public boolean drop(GUIComponent source, GUIComponent dest, int x, int y) {
				if (source instanceof InventoryItemView) {
					Item item = ((InventoryItemView) source).getItem();
					GridGroup g = (GridGroup) dest;
					if (g.accepts(item)) {
						if (Mixer.isFlask(item)) {
							// Only one flask may be placed in the slots
							for (Item it : (Item[]) alchemyInv.get(0)) {
								// Empty slots hold null, so they are skipped before the flask
								// test.
								if (it != null) {
									if (Mixer.isFlask(it)) {
										return false;
									}
								}
							}
						} else {
							if (item.getType() == 2) {
								return false;
							}
						}
					} else {
						return false;
					}
				}
				return super.drop(source, dest, x, y);
			}
		};
		// Only one item in the slots can be selected at a time.
		iList.setSingleSelection(true);
		slots.setListener(iList);
	}
	
	public void setListener(GUIListener listener) {
		alchemyButton.setListener(listener);
	}

	public void process() {
	}
	
	public boolean isVisible() {
		return slots.isVisible();
	}

	public void setVisible(boolean visible) {
		slots.setVisible(visible);
		alchemyIcon.setVisible(visible);
		slotsImage.setVisible(visible);
		alchemyButton.setVisible(visible);
	}
	
	public void clear() {
		// Empties page 0, which holds all four alchemy slots.
		alchemyInv.clearItems(0);
	}
	
	public Inventory getInventory() {
		return alchemyInv;
	}
	
	public GridGroup getGrid() {
		return slots;
	}

	/**
	 * Only the icon, slot image and button get the tint; the grid itself is not tinted.
	 */
	public void setColor(RGBColor color) {
		alchemyIcon.setAdditionalColor(color);
		slotsImage.setAdditionalColor(color);
		alchemyButton.setAdditionalColor(color);
	}

	/**
	 * The result is truncated, so 465 at a scale of 0.5 gives 232, not 233.
	 */
	private int scale(int i) {
		return (int) (i * InventoryConfig.scale);
	}


}
