package com.threed.jpct.games.rpg.inventory;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.ui.inventory.InventoryViewMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an inventory, which actually is a list of item arrays. Each array
 * contains a set of inventory slots for a certain type of item. The class
 * itself doesn't contain any items. It contains arrays of items instead, to
 * manage the different inventory sections.
 * 
 * 
 */
public class Inventory extends ArrayList<Item[]> {

	private static final long serialVersionUID = 1L;

	/**
	 * The index position to get the "other" items from. Use this as a
	 * subIndex-parameter in the get-method.
	 */
	public static final int OTHER_TYPES = 3;

	/**
	 * The index position to get the quest items from. Use this as a
	 * subIndex-parameter in the get-method.
	 */
	public static final int QUEST_TYPES = 4;

	private boolean unified = false;

	/**
	 * Adds an item to the inventory. There are no free arrays in this
	 * inventory, only free positions in each array.
	 * 
	 * @param item
	 *            the item to add
	 * @param stack
	 *            indicates if it should try to stack the item, if required
	 * @return -1 if the item couldn't be added, a value >= 0 representing the
	 *         position within the arrays of this inventory where the item
	 *         actually was added, if it could be added as a single item or
	 *         -10000 - position if it was put into a pile
	 */
	public int addItem(Item item, boolean stack) {
		// An unknown type yields -1, and get(-1) throws inside the try, so the method logs and
		// returns -1.
		int subIndex = getSubInventoryIndex(item);

		try {
			Item[] inv = get(subIndex);
			for (int i = 0; i < inv.length; i++) {
				if (!stack && inv[i] == null) {
					inv[i] = item;
					return i;
				}

				// With stack set, a matching pile anywhere in the section wins before any empty
				// slot is used.
				if (stack && inv[i] != null && inv[i].equalsIgnoreSales(item)) {
					inv[i].addCount(item.getCount());
					// Pile results are offset so callers can tell them from slot indices: slot 3
					// gives -10003.
					return (-10000 - i);
				}
			}

			if (stack) {
				// No pile matched, so retry as a single item in the first empty slot.
				return addItem(item, false);
			}
		} catch (Exception e) {
			Logger.log("Failed to add item " + item.getType() + "/" + item.getId() + " to inventory!", 1);
		}

		return -1;
	}

	/**
	 * Indicates whether the inventory contains an item with a given id.
	 * 
	 * @param id
	 *            the id of the item
	 * @return true if the item is contained in the inventory, false otherwise
	 */
	public boolean containsItem(String id) {
		// Non-numeric ids throw NumberFormatException.
		return containsItem(Integer.parseInt(id));
	}

	/**
	 * Indicates whether the inventory contains an item with a given id.
	 * 
	 * @param id
	 *            the id of the item
	 * @return true if the item is contained in the inventory, false otherwise
	 */
	public boolean containsItem(int id) {

		for (int ii = 0; ii < size(); ii++) {
			Item[] inv = get(ii);
			for (int i = 0; i < inv.length; i++) {
				Item item = inv[i];
				if (item != null && item.getId() == id) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Removes an item from this inventory. If the item is in a stack, it's
	 * count will be decreased, otherwise it'll be removed completely.
	 * 
	 * @param item
	 *            the item to remove
	 * @return true if the item was removed, false otherwise
	 */
	public boolean remove(Item item) {
		Item[] items = get(getSubInventoryIndex(item));

		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && items[i].equalsIgnoreSales(item)) {
				// A pile loses one unit per call no matter how many the given item carries; only
				// the last unit clears the slot.
				if (items[i].getCount() > 1) {
					items[i].subCount(1);
					return true;
				}
				else {
					InventoryViewMapper.unregister(items[i]);
					items[i] = null;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Adds a list of items to one of the sub inventories of this inventory.
	 * This will also clear any items previously contained in this sub
	 * inventory.
	 * 
	 * @param subIndex
	 *            the position of the sub inventory to use
	 * @param items
	 *            the list of items used to initialize the sub inventory
	 */
	public void setItems(int subIndex, List<Item> items) {
		set(subIndex, items.toArray(new Item[items.size()]));
	}

	/**
	 * Returns the index of the array of items for the type of the given item.
	 * 
	 * @param item
	 *            the item to get the subIndex for
	 * @return the subIndex for the given item ... -1 if no fitting subIndex
	 *         could be found
	 */
	public int getSubInventoryIndex(Item item) {
		// A unified inventory maps every item to section 0 regardless of type or sale state.
		if (unified) {
			return 0;
		}

		int type = item.getType();

		// Later checks override earlier ones, so a type listed in several groups takes the highest
		// matching index.
		int subIndex = -1;

		int[] weaponTypes = InventoryTypes.getWeaponTypes();
		for (int i = 0; i < weaponTypes.length; i++) {
			if (type == weaponTypes[i]) {
				subIndex = 0;
				break;
			}
		}

		int[] armorTypes = InventoryTypes.getArmorTypes();
		for (int i = 0; i < armorTypes.length; i++) {
			if (type == armorTypes[i]) {
				subIndex = 1;
				break;
			}
		}

		int[] alcTypes = InventoryTypes.getAlchemyTypes();
		for (int i = 0; i < alcTypes.length; i++) {
			if (type == alcTypes[i]) {
				subIndex = 2;
				break;
			}
		}

		int[] otherTypes = InventoryTypes.getOtherTypes();
		for (int i = 0; i < otherTypes.length; i++) {
			if (type == otherTypes[i]) {
				subIndex = 3;
				break;
			}
		}

		int[] questTypes = InventoryTypes.getQuestTypes();
		for (int i = 0; i < questTypes.length; i++) {
			if (type == questTypes[i]) {
				subIndex = 4;
				break;
			}
		}

		// Items for sale always go into the first section
		if (item.isForSale()) {
			subIndex = 0;
		}

		return subIndex;
	}

	/**
	 * Switches an item for another one
	 * 
	 * @param oldItem
	 *            the item to put in
	 * @param newItem
	 *            the item to be replaced
	 * @return the position, where the item was added, or -1
	 */
	public int switchItem(Item oldItem, Item newItem) {

		// Matching is by identity, not equals; the first slot holding newItem is overwritten.
		for (Item[] items : this) {
			int finalIndex = 0;
			for (Item item : items) {
				if (item == newItem) {
					items[finalIndex] = oldItem;
					return finalIndex;
				}
				finalIndex++;
			}
		}

		return -1;
	}

	/**
	 * Puts an item into a free slot of the section that contains the given
	 * position item
	 * 
	 * @param item
	 *            the item to put there
	 * @param position
	 *            the item whose section is used
	 * @return the position, where the item was added, or -1
	 */
	public int findPosition(Item item, Item position) {

		for (Item[] items : this) {
			boolean there = false;
			for (Item positionCandidate : items) {
				// Sections are chosen by identity; if the position item's section has no empty
				// slot, later sections are still searched.
				if (positionCandidate == position) {
					there = true;
					break;
				}
			}

			if (there) {
				int finalIndex = 0;
				for (Item finalItem : items) {
					if (finalItem == null) {
						items[finalIndex] = item;
						return finalIndex;
					}
					finalIndex++;
				}
			}
		}

		return -1;
	}

	/**
	 * Clears an item position in the inventory
	 * 
	 * @param item
	 *            to clear
	 */
	public void clear(Item item) {
		if (item == null) {
			Logger.log("Item is null!");
			return;
		}
		for (Item[] items : this) {
			int finalIndex = 0;
			for (Item finalItem : items) {
				// Only the first identical reference is cleared; equal but distinct items are
				// kept.
				if (finalItem == item) {
					items[finalIndex] = null;
					return;
				}
				finalIndex++;
			}
		}
	}

	/**
	 * Clears the items in a sub inventory
	 * 
	 * @param subIndex
	 *            the index of the sub inventory to clear
	 */
	public void clearItems(int subIndex) {
		Item[] items = get(subIndex);
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
	}

	/**
	 * Unified inventories use only one array. No fixed subsections like special
	 * areas for weapons, armor or alchemy ingredients. This can be used to
	 * simplify the mapping of item lists to their inventories.
	 * 
	 * @param unified
	 *            indicating if this inventory is using one, non-fixed section
	 *            only
	 */
	public void setUnified(boolean unified) {
		this.unified = unified;
	}

	/**
	 * Indicates whether this inventory was defined as unified.
	 * 
	 * @return <code>true</code>, if the inventory is unified, <code>false</code>
	 *         otherwise
	 */
	public boolean isUnified() {
		return unified;
	}

}
