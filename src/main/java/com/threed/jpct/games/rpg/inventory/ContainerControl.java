/*
 * Connects a container entity to a container window shown next to the player's inventory.
 * fillInventory copies the entity's items into a fresh Inventory, and setInventory attaches that
 * inventory to the InventoryControl and to the window. The take-all button or a drag then moves
 * items out through moveFromContainer. redeployInContainer writes what is left back into the
 * entity and releases it. fillInventory refuses while currentContainer is set, so
 * redeployInContainer must run before another container can be opened.
 */
package com.threed.jpct.games.rpg.inventory;

import com.threed.jpct.Logger;
import com.threed.jpct.games.gui.GUIAdapter;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.rpg.GUIControl;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.ingame.ContainerContent;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;
import com.threed.jpct.games.rpg.ui.inventory.InventoryItemView;
import com.threed.jpct.games.rpg.ui.inventory.InventoryViewMapper;

import java.util.ArrayList;
import java.util.List;

public class ContainerControl implements GUIControl {

	private InventoryControl inventory;
	private ContainerContent containerWindow;
	private Inventory containerInventory;
	private SoundManager soundMan = null;
	private Entity currentContainer = null;
	private boolean disabled = false;
	private List<Item> remaining = new ArrayList<Item>();

	public ContainerControl(InventoryControl inventory, GameIcons icons, SoundManager soundMan) {
		this.soundMan = soundMan;
		this.inventory = inventory;
		inventory.setContainerControl(this);
		containerWindow = new ContainerContent(inventory.getInventory(), icons, soundMan, 350, 320);
		containerWindow.setTakeAllListener(new GUIAdapter() {
			@Override
			public void mouseClicked(GUIComponent component, int x, int y, String buttonText) {
				// Each non-null item in section 0 is moved, and the ones that don't fit are
				// collected. Section 0 is then replaced by an array holding only those: with three
				// items and one failing, it becomes an array of length one. If all items move, the
				// original array stays, already emptied by drop.
				remaining.clear();
				boolean used = false;
				for (int i = 0; i < containerInventory.get(0).length; i++) {
					Item item = containerInventory.get(0)[i];
					if (item != null) {
						if (!moveFromContainer(item)) {
							remaining.add(item);
						} else {
							used = true;
						}
					}
				}
				if (remaining.size() > 0) {
					containerInventory.setItems(0, remaining);
					setInventory(containerInventory);
					remaining.clear();
					containerWindow.reInit();
				}
				// The sound plays only when at least one item moved and soundMan.hasPassed(14,
				// 100L) holds.
				if (used && soundMan.hasPassed(14, 100L)) {
					soundMan.play(14, 0.6f, false);
				}
			}
		});
		setVisible(false);
	}

	public void setInventory(Inventory inv) {
		// The old container inventory is detached before being replaced, so the inventory control
		// never keeps a stale one attached.
		inventory.detachAdditionalInventory(containerInventory);
		containerInventory = inv;
		inventory.attachAdditionalInventory(containerInventory);
		containerWindow.setContainerInventory(containerInventory);
	}

	@Override
	public void setVisible(boolean visible) {
		// Showing the container hides the quickslot GUI, and hiding it brings the quickslots back.
		setVisible(visible, false);
		inventory.getWindow().setQuickslotGuiVisible(!visible);
	}

	public void setIndoorMode(boolean indoor) {
		inventory.getWindow().setQuickslotGuiVisible(!indoor);
	}

	public void setQuickslotGui(boolean visible) {
		inventory.getWindow().setQuickslotGuiVisible(visible);
	}

	/**
	 * With enableOnly set, only the window's enabled state changes and not its visibility. In both
	 * cases the container inventory is attached or detached to match.
	 */
	private void setVisible(boolean visible, boolean enableOnly) {
		if (enableOnly) {
			containerWindow.setEnabled(visible);
		} else {
			containerWindow.setVisible(visible);
		}
		if (!visible) {
			inventory.detachAdditionalInventory(containerInventory);
		} else {
			inventory.attachAdditionalInventory(containerInventory);
		}
	}

	@Override
	public boolean isVisible() {
		return containerWindow.isVisible();
	}

	@Override
	public void disable() {
		// The disabled flag stops repeated calls from acting twice. enable only acts after a
		// matching disable.
		if (isVisible() && !disabled) {
			disabled = true;
			setVisible(false, true);
		}
	}

	@Override
	public void enable() {
		if (!isVisible() && disabled) {
			disabled = false;
			setVisible(true, true);
		}
	}

	@Override
	public boolean isCloseRequested() {
		// An empty container requests its own closing
		for (int i = 0; i < containerInventory.get(0).length; i++) {
			if (containerInventory.get(0)[i] != null) {
				return containerWindow.isCloseRequested();
			}
		}

		containerWindow.requestClose();
		return containerWindow.isCloseRequested();
	}

	public boolean fillInventory(Entity conts) {

		List<Item> items = conts.getItems();

		// Only one container is open at a time. At most eight non-null items are copied, in list
		// order, into a single eight-slot section. A list of ten with one null yields its first
		// eight non-null items.
		if (items != null && items.size() > 0 && currentContainer == null) {
			Item[] tmpItems = new Item[8];
			int tmpCount = 0;
			for (int i = 0; i < items.size() && tmpCount < 8; i++) {
				Item ii = items.get(i);
				if (ii != null) {
					tmpItems[tmpCount] = ii;
					tmpCount++;
				}
			}
			Inventory inv = new Inventory();
			inv.add(tmpItems);
			setInventory(inv);
			currentContainer = conts;
			// Don't let the opened container be picked again
			conts.setPickable(false);
			return true;
		}
		return false;
	}

	public void redeployInContainer() {
		if (currentContainer != null) {
			// Remove the old content
			currentContainer.removeAllItems();
			// Put in the remaining
			for (Item item : containerInventory.get(0)) {
				if (item != null) {
					// The view mapping is dropped before the item goes back into the entity.
					InventoryViewMapper.unregister(item);

					currentContainer.addItem(item);
				}
			}
			// Only containers with content stay pickable
			currentContainer.setPickable(currentContainer.getItems().size() != 0);

			// Clearing currentContainer lets fillInventory open the next container.
			currentContainer.itemExchangeDone();
			currentContainer = null;
		}
	}

	public boolean moveFromContainer(InventoryItemView view) {
		GUIComponent grid = view.getParent();
		if (moveFromContainer(view.getItem())) {
			return true;
		}
		// A dragged item that doesn't fit goes back into the container, with its view.
		containerInventory.switchItem(view.getItem(), null);
		grid.add(view);
		InventoryViewMapper.register(view.getItem(), view);
		return false;
	}

	public boolean moveFromContainer(Item item) {

		if (item == null) {
			Logger.log("Passed null item where none was expected!", 1);
			return false;
		}

		// drop removes the item from the container first. If addItem then fails, the caller must
		// put the item back.
		drop(item);
		int ret = inventory.addItem(item);

		// addItem returns -1 when nothing could take the item. Any other value, including the
		// negative pile positions, counts as moved.
		boolean used = ret != -1 ? true : false;

		if (ret == -1) {
			Logger.log("Inventory full!", 1);
		} else {
			soundMan.play(15, 0.5f, false);
		}

		return used;
	}

	public void createRandomInventory() {
		setInventory(createInventory());
	}

	private void drop(Item item) {
		InventoryViewMapper.unregister(item);
		containerInventory.clear(item);
	}

	private Inventory createInventory() {

		Inventory inv = new Inventory();
		// Eight slots are made and the first six are filled with random blueprints from indices 0
		// to 15, so the last two stay empty.
		inv.add(new Item[8]);

		for (int i = 0; i < 6; i++) {
			Item item = ItemBlueprints.getItem((int) (16 * Math.random()));
			inv.get(0)[i] = item;
		}

		return inv;
	}

}
