/*
 * Connects the player's inventory data to the inventory window, the quick slots and the equipped
 * body slots. The constructor builds the slot arrays, hides the window and places the starting
 * items. After that, the game calls process each frame while the window is open, and setVisible on
 * open and close; closing pushes the body slots to the player through applyEquipment. enterShop
 * builds a temporary shop inventory from the owner's stock and hands it to the window, and
 * leaveShop writes the unsold items back. restore reads saved slot groups in the same fixed order
 * that getPersistableChildren lists them, then reapplies the equipment.
 */
package com.threed.jpct.games.rpg.inventory;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.gui.MouseMapper;
import com.threed.jpct.games.rpg.AbstractGrabBag;
import com.threed.jpct.games.rpg.GUIControl;
import com.threed.jpct.games.rpg.Level;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.ViewManager;
import com.threed.jpct.games.rpg.character.Consumer;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.dialog.Tome;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableFactory;
import com.threed.jpct.games.rpg.persistence.PersistableList;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.quests.QuestBroker;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;
import com.threed.jpct.games.rpg.ui.inventory.InventoryBody;
import com.threed.jpct.games.rpg.ui.inventory.InventoryConfig;
import com.threed.jpct.games.rpg.ui.inventory.InventoryItemView;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;
import com.threed.jpct.games.rpg.ui.inventory.InventoryViewMapper;
import com.threed.jpct.games.rpg.ui.inventory.InventoryWindow;
import com.threed.jpct.games.rpg.ui.inventory.Quickies;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.util.Ticker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class InventoryControl implements GUIControl, Persistable {

	/**
	 * Holds five sub-inventories of 24 slots each, made in the constructor; getKey, restore and
	 * getPersistableChildren index 0 to 4 directly, and addItem treats index 4 as tome knowledge.
	 */
	private Inventory inventory = null;

	private Quickies quickies = null;

	private InventoryWindow window = null;

	/**
	 * Mirrors the last setVisible call; process does nothing while this is false.
	 */
	private boolean visible = false;

	private MouseMapper mouse = null;

	/**
	 * A single highlight image shared by the quick slots and the window, hidden until they show
	 * it.
	 */
	private Image selector = null;

	/**
	 * Extra inventories that drop also clears a dropped item from; attachAdditionalInventory
	 * ignores null and entries already present.
	 */
	private List<Inventory> additionalInventories = new ArrayList<Inventory>();

	/**
	 * Set only at the end of a successful enterShop and cleared by leaveShop; isInShop and the
	 * wealth comparison in process depend on it.
	 */
	private Npc currentShopOwner = null;

	private SoundManager soundMan = null;

	private Player player = null;

	private ViewManager viewManager = null;

	public InventoryControl(float additionalScale, GameIcons gameIcons, final MouseMapper mouse, SoundManager soundMan, Player player, ViewManager viewManager) {
		this.soundMan = soundMan;
		this.mouse = mouse;
		this.player = player;
		this.viewManager = viewManager;

		// Zero leaves the GUI's current scale unchanged.
		if (additionalScale != 0) {
			GUI.setAdditionalScale(additionalScale);
		}

		// The selector is offset by -4 scaled units and drawn 61 by 60 scaled units from a 32 by
		// 32 texture region at the origin.
		selector = new Image((int) (-4 * InventoryConfig.scale), (int) (-4 * InventoryConfig.scale), (int) (61 * InventoryConfig.scale), (int) (60 * InventoryConfig.scale), 0, 0, 32, 32,
				InventoryTextures.SELECTOR);
		selector.setTransparency(InventoryConfig.transparency);
		selector.setVisible(false);

		// Five arrays of 24 slots, one per sub-inventory index 0 to 4.
		Inventory inv = new Inventory();
		for (int i = 0; i < 5; i++) {
			inv.add(new Item[24]);
		}

		// The quick-slot inventory is a single four-slot array marked unified.
		Item[] items = new Item[4];
		Inventory quickyInventory = new Inventory();
		quickyInventory.add(items);
		quickyInventory.setUnified(true);
		// Quickies must exist before the window because the window takes it; its parent can only
		// be set once the window is built.
		quickies = new Quickies(quickyInventory, this, gameIcons, selector, soundMan, player, 800, 480);
		window = new InventoryWindow(inv, quickies, selector, soundMan, 800, 480, player);
		quickies.setParent(window.getWindow());
		inventory = inv;

		// Runs before the starting items exist, so it unpauses the ticker, deactivates the mouse,
		// and applies an empty body once before the items are placed.
		setVisible(false);

		QuestBroker.inject(player, this);

		if (Settings.GOD_MODE) {
			createRandomInventory(inv);
		} else {
			createDefaultInventory(inv);
		}

		// Views are created only after the starting items are in place, so they match the initial
		// contents.
		window.createViews();
	}

	public void setLefty(boolean leftHanded) {
		quickies.setLefty(leftHanded);
	}

	public void setContainerControl(ContainerControl containerControl) {
		quickies.setContainerControl(containerControl);
	}

	public Player getPlayer() {
		return player;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}

	public InventoryWindow getWindow() {
		return window;
	}

	/**
	 * If the owner has no item list, the method returns before currentShopOwner is set, so
	 * isInShop stays false and the window is not switched.
	 */
	public void enterShop(Npc shopOwner) {
		Logger.log("Entering shop inventory!");
		Inventory inv = new Inventory();
		// One enough. This is our shop in which the player can also dump his
		// items.
		inv.add(new Item[24]);

		List<Item> shopItems = shopOwner.getItems();
		if (shopItems == null) {
			Logger.log("No items found!", 1);
			return;
		}

		// Restock the shop once enough time has passed since the last visit
		if (Ticker.hasPassed(shopOwner.getLastVisit(), 600 * 1000)) {
			int added = 0;
			int filled = 0;

			List<Item> shopOwnerItems = shopOwner.getClonedItems();

			// For each restockable template, the counts of all matching shop items are summed; for
			// example, a template count of 5 against two matching entries of count 1 adds 3
			// clones, and an unmatched template adds its full count.
			for (Item owner : shopOwnerItems) {
				if (owner.isRestockable()) {
					
					boolean found = false;
					int count = 0;
					for (Item item : shopItems) {
						if (item.equalsIncludingSales(owner)) {
							count += item.getCount();
							found = true;
						}
					}
					if (!found) {
						added++;
						for (int c = 0; c < owner.getCount(); c++) {
							shopItems.add(owner.cloneItem());
						}
					} else {
						if (count < owner.getCount()) {
							filled++;
							for (int c = 0; c < owner.getCount() - count; c++) {
								shopItems.add(owner.cloneItem());
							}
						}
					}
				}
			}
			Logger.log("Restocked shop by adding " + added + " and filled " + filled + " items!");
			shopOwner.setLastVisit(Ticker.getTime());
		}
		// Add a clone of each item, once per count
		for (Item item : shopItems) {
			for (int c = 0; c < item.getCount(); c++) {
				inv.addItem(item.cloneItem(), true);
			}
		}

		// Only the sub-inventory of the first shop item is checked, and that check happens after
		// every item has been added.
		if (shopItems.size() > 0) {
			int index = inv.getSubInventoryIndex(shopItems.get(0));
			Item[] items = inv.get(index);
			int count = 0;
			for (Item item : items) {
				if (item != null) {
					count++;
				}
			}
			// A full set of 24 is trimmed to 20: for example, 24 occupied slots give toRemove 4,
			// and the four cheapest items are cleared.
			if (count >= 24) {
				int toRemove = count - 20;
				// Empty slots are dropped before sorting, so the price comparator only ever sees
				// real items.
				List<Item> itemList = new ArrayList<Item>(Arrays.asList(inv.get(index)));
				for (Iterator iterator = itemList.iterator(); iterator.hasNext();) {
					Item item = (Item) iterator.next();
					if (item == null) {
						iterator.remove();
					}
				}
				Collections.sort(itemList, new Comparator<Item>() {
					public int compare(Item o1, Item o2) {
						return o1.getPrice() - o2.getPrice();
					}
				});
				Logger.log("Shop is full, removing the " + toRemove + " least expensive of " + count + " items!");
				for (int i = 0; i < toRemove; i++) {
					inv.clear(itemList.get(i));
				}
			}
		}
		// The owner is recorded only after the shop inventory is fully built.
		currentShopOwner = shopOwner;
		window.enterShop(shopOwner.getShopType(), inv);
	}

	public boolean isInShop() {
		return currentShopOwner != null;
	}

	/**
	 * Requires a prior successful enterShop, because currentShopOwner is dereferenced without a
	 * check; the owner's stock becomes exactly the items the window reports as left.
	 */
	public void leaveShop() {
		List<Item> rest = window.leaveShop();
		Logger.log("Shop items in trade slots: " + rest.size());
		currentShopOwner.getItems().clear();
		currentShopOwner.getItems().addAll(rest);
		currentShopOwner = null;
	}

	public void attachAdditionalInventory(Inventory inventory) {
		if (inventory != null && !additionalInventories.contains(inventory)) {
			additionalInventories.add(inventory);
		}
	}

	public void detachAdditionalInventory(Inventory inventory) {
		if (inventory != null) {
			additionalInventories.remove(inventory);
		}
	}

	/**
	 * Searches sub-inventory 3 first and then the quick slots, returning the first key whose sub
	 * id matches, or null if none does.
	 */
	public Item getKey(int id) {
		Item[] keys = inventory.get(3);
		for (Item key : keys) {
			if (key != null && key.isKey() && key.getAttributes().getSubId() == id) {
				return key;
			}
		}

		// check quickies for key
		Item[] quickyKeys = quickies.getInventory().get(0);
		for (Item key : quickyKeys) {
			if (key != null && key.isKey() && key.getAttributes().getSubId() == id) {
				return key;
			}
		}
		return null;
	}

	/**
	 * The quick slots are tried only when removal from the main inventory reports failure.
	 */
	public void removeKey(Item key) {
		if (!inventory.remove(key)) {
			quickies.getInventory().remove(key);
		}
	}

	public void removeItem(Item item) {
		this.inventory.remove(item);
	}

	/**
	 * Acts only when the item still has a registered view; it unregisters the view, then clears
	 * the item from the quick slots and every attached extra inventory.
	 */
	public void drop(Item item) {
		InventoryItemView view = InventoryViewMapper.getView(item);
		if (view != null) {
			InventoryViewMapper.unregister(item);
			quickies.getInventory().clear(item);
			for (int i = 0; i < additionalInventories.size(); i++) {
				additionalInventories.get(i).clear(item);
			}
		} else {
			Logger.log("No view attached!?", 1);
		}
	}

	/**
	 * Gold is credited as price times count and returns 9999. Type 2 items already present in the
	 * quick slots try to stack there first, and that path returns without registering a view or
	 * notifying quests.
	 */
	public int addItem(Item item) {
		if (InventoryTypes.isGold(item)) {
			player.addGold(item.getPrice() * item.getCount());
			return 9999;
		}

		if (item.getType() == 2) {
			Inventory quickys = quickies.getInventory();
			if (quickys.containsItem(item.getId())) {
				int slot = quickys.addItem(item, true);
				if (slot != -1) {
					Logger.log("Potion stacked in quickslot q " + slot + "!");
					return slot;
				}
			}
		}
		int id = inventory.getSubInventoryIndex(item);
		// The sub-inventory index is taken before addItem and is used as the tab for the new view.
		int sub = id;
		int slot = inventory.addItem(item, true);
		if (slot > -1 && id != -1) {
			window.registerView(item, slot, sub);
			QuestBroker.process(item);
			if (id == 4) {
				Logger.log("Adding knowledge about item " + item.getId() + " to the tome!");
				Tome.addKnownItem(item);
			}
			return slot;
		} else {
			// A result below -1 is decoded as -slot - 10000, so -10003 yields 3; quests are still
			// notified, but no view is registered.
			if (slot < -1) {
				QuestBroker.process(item);
				return -slot - 10000;
			}
			return -1;
		}
	}

	/**
	 * Outside a shop diff stays 0. In a shop, the window's projected wealth is compared with
	 * current gold; for example, gold 100 against projected 80 gives -1, and 120 gives 1.
	 */
	public void process(FrameBuffer buffer, Player player, AbstractGrabBag grabBag, Level level, Camera cam) {
		if (visible) {
			window.setDropOption(!level.isIndoor());
			int wealth = player.getGold();
			int diff = 0;
			if (currentShopOwner != null) {
				wealth = window.calculateWealth(wealth);
				if (wealth < player.getGold()) {
					diff = -1;
				} else {
					if (wealth > player.getGold()) {
						diff = 1;
					} else {
						diff = 0;
					}
				}
			}
			List<Item> dropList = window.getDropList();
			if (dropList.size() > 0) {
				// Drops scatter around the lower middle of the screen: for an 800-wide buffer w is
				// 160, so x is 560 minus a random value from 0 to 320.
				int w = buffer.getWidth() / 5;

				for (Item item : dropList) {
					Logger.log("Dropping item: " + item);
					grabBag.drop(player, level, buffer, cam, (buffer.getWidth() >> 1) + w - Randomizer.randomInt(0, 2 * w), buffer
							.getHeight()
							- 10 + w - Randomizer.randomInt(0, 2 * w), item);
				}
				// The drop sound plays once per batch, not once per item.
				soundMan.play(15, 0.5f, false);
			}

			List<Item> quaffList = window.getConsumptionList();
			if (quaffList.size() > 0) {
				for (Item item : quaffList) {
					Logger.log("Consuming item: " + item);
					Consumer.consume(player, item, soundMan);
				}
			}

			// The window is updated with the current wealth before input is evaluated and the GUI
			// is rendered.
			window.process(wealth, diff, player.getAttributes());
			GUI.evaluateInput(mouse);
			GUI.render(buffer);
		}
	}

	/**
	 * Only type 1 items are swapped. The right hand is tried first and the left second, and each
	 * accepts a weapon only if it is empty or holds another type 1 item; the displaced item goes
	 * into the quick slot at position.
	 */
	public void swapWeapons(InventoryItemView weapon, int position) {
		if (weapon.getItem().getType() != 1) {
			return;
		}

		InventoryBody body = getWindow().getBody();
		Item right = body.getRightHandItem();
		Item left = body.getLeftHandItem();

		if (right == null || (right != null && right.getType() == 1)) {
			quickies.replace(position, right);
			InventoryViewMapper.unregister(weapon.getItem());
			body.setRightHandItem(weapon.getItem());
		} else {
			if (left == null || (left != null && left.getType() == 1)) {
				quickies.replace(position, left);
				InventoryViewMapper.unregister(weapon.getItem());
				body.setLeftHandItem(weapon.getItem());
			} else {
				// When neither hand can take the weapon, nothing moves, but the equipment is still
				// reapplied with model reload.
				applyEquipment(true);
				return;
			}
		}

		// Sound 85 is throttled so it plays at most once per 500 units of its own timer.
		if (soundMan.hasPassed(85, 500)) {
			soundMan.play(85, 0.5f, false);
		}

		applyEquipment(true);
	}

	/**
	 * While open, the ticker is paused, the mouse is active, and the quick slots are in mode
	 * false. Equipment is applied only on close, so changes made in the window reach the player
	 * then.
	 */
	@Override
	public synchronized void setVisible(boolean visible) {
		if (visible) {
			quickies.setMode(false);
		} else {
			quickies.setMode(true);
		}

		Ticker.setPaused(visible);
		mouse.setActive(visible);
		window.setVisible(visible);
		this.visible = visible;

		if (!visible) {
			applyEquipment();
		}
	}

	public void applyEquipment() {
		applyEquipment(false);
	}

	/**
	 * Each hand item is sorted by tab: tab 1 becomes the quick-left argument and tab 0 becomes the
	 * right argument. The right hand is checked after the left, so it wins when both hands hold
	 * items of the same tab; items from any other tab are logged and ignored.
	 */
	public void applyEquipment(boolean reloadModels) {
		InventoryBody bod = window.getBody();
		Item right = null;
		Item quickyLeft = null;
		if (bod.getLeftHandItem() != null) {
			int leftTab = window.getTabForItem(bod.getLeftHandItem());
			if (leftTab == 1) {
				quickyLeft = bod.getLeftHandItem();
			} else {
				if (leftTab == 0) {
					right = bod.getLeftHandItem();
				} else {
					Logger.log("Item from tab " + leftTab + " found in left hand!?");
				}
			}
		}

		if (bod.getRightHandItem() != null) {
			int rightTab = window.getTabForItem(bod.getRightHandItem());
			if (rightTab == 1) {
				quickyLeft = bod.getRightHandItem();
			} else {
				if (rightTab == 0) {
					right = bod.getRightHandItem();
				} else {
					Logger.log("Item from tab " + rightTab + " found in right hand!?");
				}
			}
		}

		player.applyEquipment(viewManager, right, quickyLeft, bod.getHeadItem(), bod.getTorsoItem(), bod.getLegsItem(),
				bod.getFeetItem(), bod.getLeftRingItem(), bod.getRightRingItem(), bod.getNecklaceItem(), reloadModels);
	}

	public boolean isCloseRequested() {
		return window.isCloseRequested();
	}

	public boolean isVisible() {
		return visible;
	}

	public int getTabForItem(final Item item) {
		return window.getTabForItem(item);
	}

	@Override
	public void disable() {
	}

	@Override
	public void enable() {
	}

	@Override
	public void persist(PersistorStream persistor) throws Exception {

	}

	/**
	 * Reads seven slot lists and then nine body items in a fixed order that must match the saved
	 * stream. The order is main sub-inventories 0 to 4, quick slots and alchemy slots, then head,
	 * left hand, left ring, legs, necklace, right hand, right ring, torso and feet.
	 */
	@Override
	public void restore(RestorerStream restorer, PersistenceContext context) throws Exception {
		restorer.skipName();
		PersistableList primaryItems = (PersistableList) Restorer.restoreNext(restorer, context);
		PersistableList additionalItems = (PersistableList) Restorer.restoreNext(restorer, context);
		PersistableList magicItems = (PersistableList) Restorer.restoreNext(restorer, context);
		PersistableList notes = (PersistableList) Restorer.restoreNext(restorer, context);
		PersistableList tools = (PersistableList) Restorer.restoreNext(restorer, context);
		PersistableList quickyItems = (PersistableList) Restorer.restoreNext(restorer, context);
		PersistableList alchemyItems = (PersistableList) Restorer.restoreNext(restorer, context);
		replaceItems(primaryItems, inventory.get(0));
		replaceItems(additionalItems, inventory.get(1));
		replaceItems(magicItems, inventory.get(2));
		replaceItems(notes, inventory.get(3));
		replaceItems(tools, inventory.get(4));
		replaceQuickyItems(quickyItems, quickies.getInventory().get(0));
		replaceAlchemyItems(alchemyItems, window.getAlchemySlots().getInventory().get(0));
		InventoryBody body = window.getBody();
		body.setHeadItem(unRegister(Restorer.restoreNext(restorer, context), body.getHeadItem()));
		body.setLeftHandItem(unRegister(Restorer.restoreNext(restorer, context), body.getLeftHandItem()));
		body.setLeftRingItem(unRegister(Restorer.restoreNext(restorer, context), body.getLeftRingItem()));
		body.setLegsItem(unRegister(Restorer.restoreNext(restorer, context), body.getLegsItem()));
		body.setNecklaceItem(unRegister(Restorer.restoreNext(restorer, context), body.getNecklaceItem()));
		body.setRightHandItem(unRegister(Restorer.restoreNext(restorer, context), body.getRightHandItem()));
		body.setRightRingItem(unRegister(Restorer.restoreNext(restorer, context), body.getRightRingItem()));
		body.setTorsoItem(unRegister(Restorer.restoreNext(restorer, context), body.getTorsoItem()));
		body.setFeetItem(unRegister(Restorer.restoreNext(restorer, context), body.getFeetItem()));
		// Pushes the restored body slots to the player so the visible equipment matches the loaded
		// state.
		applyEquipment();
	}

	/**
	 * Drops the view mapping of the item being replaced and returns the restored object cast to
	 * Item; a null restore empties the slot.
	 */
	private Item unRegister(Persistable restore, Item oldItem) {
		if (oldItem != null) {
			InventoryViewMapper.unregister(oldItem);
		}
		return (Item) restore;
	}

	/**
	 * Groups are listed in the same order restore reads them, and body entries are added even when
	 * they are null.
	 */
	@Override
	public List<Persistable> getPersistableChildren() {
		List<Persistable> all = new ArrayList<Persistable>();
		all.addAll(PersistableFactory.getPersistableList(Arrays.asList(inventory.get(0))));
		all.addAll(PersistableFactory.getPersistableList(Arrays.asList(inventory.get(1))));
		all.addAll(PersistableFactory.getPersistableList(Arrays.asList(inventory.get(2))));
		all.addAll(PersistableFactory.getPersistableList(Arrays.asList(inventory.get(3))));
		all.addAll(PersistableFactory.getPersistableList(Arrays.asList(inventory.get(4))));
		all.addAll(PersistableFactory.getPersistableList(Arrays.asList(quickies.getInventory().get(0))));
		all.addAll(PersistableFactory.getPersistableList(Arrays.asList(window.getAlchemySlots().getInventory().get(0))));

		InventoryBody body = window.getBody();
		all.add(body.getHeadItem());
		all.add(body.getLeftHandItem());
		all.add(body.getLeftRingItem());
		all.add(body.getLegsItem());
		all.add(body.getNecklaceItem());
		all.add(body.getRightHandItem());
		all.add(body.getRightRingItem());
		all.add(body.getTorsoItem());
		all.add(body.getFeetItem());

		return all;
	}

	public boolean contains(String id) {
		return inventory.containsItem(id);
	}

	private void replaceItems(List<Item> replaceWithItems, Item[] replaceItems) {
		replaceItems(replaceWithItems, replaceItems, 0);
	}

	private void replaceQuickyItems(List<Item> replaceWithItems, Item[] quickyItems) {
		replaceItems(replaceWithItems, quickyItems, 1);
	}

	private void replaceAlchemyItems(List<Item> replaceWithItems, Item[] alchemyItems) {
		replaceItems(replaceWithItems, alchemyItems, 2);
	}

	/**
	 * All slots are emptied and their views unregistered first; the list is then copied by
	 * position, with count advancing on null entries too, so [a, null, b] fills slots 0 and 2. The
	 * list must not be longer than the array. Type selects the view registration: 0 for main, 1
	 * for quick, 2 for alchemy, and any other value throws.
	 */
	private void replaceItems(List<Item> replaceWithItems, Item[] replaceItems, int type) {
		int count = 0;

		for (int i = 0; i < replaceItems.length; i++) {
			Item item = replaceItems[i];
			if (item != null) {
				InventoryViewMapper.unregister(item);
			}
			replaceItems[i] = null;
		}

		for (Item replaceWithItem : replaceWithItems) {
			if (replaceWithItem != null) {
				replaceItems[count] = replaceWithItem;
				if (type == 0) {
					window.registerView(replaceWithItem, count, getTabForItem(replaceWithItem));
				} else {
					if (type == 1) {
						window.registerQuickyView(replaceWithItem, count, getTabForItem(replaceWithItem));
					} else {
						if (type == 2) {
							window.registerAlchemyView(replaceWithItem, count, getTabForItem(replaceWithItem));
						} else {
							throw new RuntimeException("Unknown type");
						}
					}
				}
			}
			count++;
		}
	}

	/**
	 * Blueprints 8, 32 and 40 go into the right hand, torso and legs, then equipment is applied so
	 * the player starts wearing them.
	 */
	private void createDefaultInventory(Inventory inventory) {
		Item sword = ItemBlueprints.getItem(8);
		Item leatherArmour = ItemBlueprints.getItem(32);
		Item leatherPants = ItemBlueprints.getItem(40);
		getWindow().getBody().setRightHandItem(sword);
		getWindow().getBody().setTorsoItem(leatherArmour);
		getWindow().getBody().setLegsItem(leatherPants);
		applyEquipment();
	}

	/**
	 * For testing purpose only
	 */
	private void createRandomInventory(Inventory inventory) {
		// Makes 40 draws. Each draw repeats until it finds an existing blueprint that is neither a
		// quest item nor gold; ids come from 0 to 81, or 88 with a 10 percent chance.
		int amount = 40;
		int[] counts = new int[6];
		for (int i = 0; i < amount; i++) {
			Item entry = null;
			outer:
			while (true) {
				int entryNumber = (int) (Math.random() * (82));
				if (Randomizer.getRealRandom() < 0.1) {
					entryNumber = 88;
				}
				if (ItemBlueprints.hasItem(entryNumber)) {
					entry = ItemBlueprints.getItem(entryNumber);
				}
				if (entry != null && !entry.isQuestItem() && !InventoryTypes.isGold(entry)) {
					break outer;
				}
			}
			// Items fill the next free slot of their sub-inventory, and draws beyond 24 for one
			// sub-inventory are discarded.
			int pos = inventory.getSubInventoryIndex(entry);
			if (counts[pos] < 24) {
				inventory.get(pos)[counts[pos]] = entry;
				counts[pos]++;
			}
		}
	}

}
