/*
 * Watches drags on inventory item views and keeps the dragged item as pending so that other code
 * can drop it. dragStart clears any pending item, dragStop hides the view and records its item
 * when the setting allows, and drop clears the pending item again, so an item stays pending only
 * if no drop arrives after dragStop. The owner reads getItemToDrop and calls dropped once it has
 * handled the item. Events are accepted only while the game icons are visible.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;
import com.threed.jpct.games.rpg.ui.inventory.EventProcessor;
import com.threed.jpct.games.rpg.ui.inventory.InventoryItemView;

public class DropProcessor implements EventProcessor {

	private boolean dragging;
	private Item toDrop = null;
	private GameIcons gui;

	public DropProcessor(GameIcons gameIcons) {
		this.gui=gameIcons;
	}

	@Override
	public void mouseDown(GUIComponent component, String data) {
		// Nothing to do
	}

	@Override
	public void mouseClicked(GUIComponent component, int count, int modifier, String btn) {
		// Nothing to do
	}

	@Override
	public void mouseOver(GUIComponent component, GUIComponent child) {
		// Irrelevant
	}

	@Override
	public void dragStart(GUIComponent component) {
		dragging = true;
		toDrop = null;
	}

	@Override
	public void dragStop(GUIComponent component) {
		// All three conditions must hold; the view is hidden right away, before the item is
		// handled.
		if (Settings.ALLOW_ITEM_DROPS_FROM_QUICKSLOTS && dragging && component instanceof InventoryItemView) {
			component.setVisible(false);
			toDrop = ((InventoryItemView)component).getItem();
		}
		dragging = false;
	}

	@Override
	public boolean drop(GUIComponent dragged, GUIComponent drop, int mouseKey, int state) {
		dragging = false;
		toDrop = null;
		return false;
	}

	@Override
	public void removed(GUIComponent me, GUIComponent child) {
		// Irrelevant
	}

	@Override
	public void added(GUIComponent me, GUIComponent component) {
		// Irrelevant
	}

	@Override
	public boolean canProcess(GUIComponent component) {
		return gui.isVisible();
	}

	public Item getItemToDrop() {
		return toDrop;
	}

	public void dropped() {
		toDrop = null;
	}

}
