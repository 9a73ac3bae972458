/*
 * Builds and runs the inventory screen: a window holding one item grid per tab, a paper panel for
 * the selected item's name, text and price, a gold display, a life bar, the body panel and the
 * trade and alchemy slot grids. Each frame the window's draw override shows only the grid of the
 * selected tab, and process() refreshes gold, life and which slot grid is shown. A single listener
 * on the shared EventDivider handles selection and drag feedback for every item view. enterShop()
 * and leaveShop() must be called in pairs; between them trade() exchanges items for gold and
 * leaveShop() returns what stays in the shop.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.GUIAdapter;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.Window;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.alchemy.Mixer;
import com.threed.jpct.games.rpg.character.Attributes;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.MixedItem;
import com.threed.jpct.games.rpg.inventory.Inventory;
import com.threed.jpct.games.rpg.inventory.InventoryTexts;
import com.threed.jpct.games.rpg.inventory.InventoryTypes;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.quests.QuestBroker;
import com.threed.jpct.games.rpg.shop.ShopTypes;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.ingame.Bar;

import java.util.ArrayList;
import java.util.List;

public class InventoryWindow {

	/**
	 * Static, so the FontProvider manager must already be available when this class is first
	 * loaded.
	 */
	private static GLFont smallFont = ManagerProvider.getManager(FontProvider.class).getFont(10, false);

	private static GLFont smallFontStrong = ManagerProvider.getManager(FontProvider.class).getFont(10, true);

	private Window window = null;

	/**
	 * One grid per tab, indexed like the tab captions; selectedTab indexes into it.
	 */
	private GridGroup[] inventoryGrids = null;

	private GridGroup shopGrid = null;

	private Label itemName = null;

	private Label itemText = null;

	private Image selector = null;

	private Image closer = null;

	private Image coin = null;

	private Label gold = null;

	private Label price = null;

	/**
	 * The player's inventory, with one sub-inventory per tab; createViews() reads sub-inventory i
	 * for grid i.
	 */
	private Inventory items = null;

	/**
	 * Non-null only between enterShop() and leaveShop(); many branches use it as the shop-mode
	 * flag.
	 */
	private Inventory shop = null;

	private Quickies quickies = null;

	private Bar lifeBar = null;

	private int selectedTab = 0;

	private Image paper = null;

	private Image gridImg = null;

	private InventoryBody body = null;

	private InventoryTabs tabs = null;

	private InventoryListener[] gridListeners = null;

	private InventoryListener shopListener = null;

	private TradeSlots tradeSlots = null;

	private AlchemySlots alchemySlots = null;

	private Player player = null;

	private boolean closeRequested = false;

	private SoundManager soundMan = null;

	/**
	 * Grid shown before entering a shop, restored by leaveShop(); -1 outside shop mode.
	 */
	private int lastVisibleTab = -1;

	/**
	 * Used both as the gold label colour for a positive gold change and as the trade slot tint
	 * while dragging.
	 */
	private RGBColor addColorGreen = new RGBColor(180, 255, 180);

	private RGBColor addColorRed = new RGBColor(255, 180, 180);

	public InventoryWindow(Inventory items, Quickies quickies, Image selector, SoundManager soundMan, int w, int h,
			Player player) {
		this.items = items;
		this.quickies = quickies;
		this.soundMan = soundMan;
		this.selector = selector;
		this.player = player;
		init(w, h);
	}

	public InventoryWindow(Inventory items, Quickies quickies, Image selector, int w, int h, Player player) {
		// Passes no sound manager, so click() and trade() play no sound.
		this(items, quickies, selector, null, w, h, player);
	}

	private void init(int fb_width, int fb_height) {

		// Starts with an empty item-to-view mapping, since every view this window creates is
		// registered there.
		InventoryViewMapper.clear();
		Logger.log("Virtual UI output dimensions are: " + fb_width + "*" + fb_height);

		// The layout is designed for a height of 480; for example a height of 720 gives 1.5, so
		// scale(45) becomes 67.
		InventoryConfig.scale = fb_height / 480.0f;

		int gridOff = scale(45);

		Texture w = InventoryTextures.INVENTORY_BACK;
		window = new Window(w, 0, 0, fb_width, fb_height) {
			@Override
			public void draw(FrameBuffer buffer) {
				// Hides the grid of the previously selected tab before reading the new selection,
				// so only one grid is ever left visible.
				inventoryGrids[selectedTab].setVisible(false);
				selectedTab = tabs.getSelected();
				if (shop == null) {
					inventoryGrids[selectedTab].setVisible(true);
					for (InventoryListener l : gridListeners) {
						l.setSelectedTab(selectedTab);
					}
				} else {
					// In shop mode tab index 4 shows the shop grid instead of an inventory grid,
					// and the shop listener is fixed to sub-inventory 0.
					if (selectedTab != 4) {
						shopGrid.setVisible(false);
						inventoryGrids[selectedTab].setVisible(true);
						for (InventoryListener l : gridListeners) {
							l.setSelectedTab(selectedTab);
						}
					} else {
						shopGrid.setVisible(true);
						shopListener.setSelectedTab(0);
					}
				}
				// Drawn after the visibility changes so the current frame already reflects the
				// newly selected tab.
				super.draw(buffer);
			}
		};
		window.setFixed(true);
		window.center();
		window.setVisible(true);

		int offY = scale(364);
		int width = scale(360);
		int height = scale(110);

		w = InventoryTextures.PAPER;
		paper = new Image(10, offY, width, height, 0, 0, 256, 256, w);
		paper.setTransparency(255);
		window.add(paper);

		itemName = new Label(10, 10);
		itemName.setColor(RGBColor.BLACK);
		itemName.setFont(smallFontStrong);
		paper.add(itemName);

		int w2 = scale(330);
		itemText = new Label(10, 30, w2);
		itemText.setColor(RGBColor.BLACK);
		itemText.setFont(smallFont);
		paper.add(itemText);

		int x3 = scale(210);
		int y3 = scale(90);
		int w3 = scale(135);
		price = new Label(x3, y3, w3);
		price.setColor(new RGBColor(100, 100, 100));
		price.setDropShadow(-1f);
		price.setFont(smallFont);
		price.setAlignRight(true);
		price.setVisible(false);
		paper.add(price);

		int w4 = scale(440);
		int h4 = scale(308);
		w = InventoryTextures.INVENTORY;
		gridImg = new Image(10, gridOff, w4, h4, 0, 0, 256, 256, w);
		gridImg.setTransparency(255);
		window.add(gridImg);

		Image imgForTabs = gridImg;

		int offsetX = scale(23);
		int offsetY = scale(-40);
		String[] captions = { LangTranslator.translate("weapons"), LangTranslator.translate("armor"),
				LangTranslator.translate("alchemy"), LangTranslator.translate("other"),
				LangTranslator.translate("quest") };

		// The window drawing code, process() and enterShop() depend on the tab order weapons,
		// armor, alchemy, other, quest.
		tabs = new InventoryTabs(imgForTabs, 0, offsetX, offsetY, captions);

		int tabCount = tabs.getTabCount();
		inventoryGrids = new GridGroup[tabCount];
		// Must have one entry per tab; a higher tab count would run past this array.
		int[][] itemTypes = { InventoryTypes.getWeaponTypes(), InventoryTypes.getArmorTypes(),
				InventoryTypes.getAlchemyTypes(), InventoryTypes.getOtherTypes(), InventoryTypes.getQuestTypes() };

		for (int grid = 0; grid < tabCount; grid++) {
			int x = scale(14);
			int y = scale(22);
			int gw = scale(425);
			int gh = scale(286);
			int[] types = itemTypes[grid];
			GridGroup gg = new GridGroup(x, y, gw, gh, types);
			// Inventory grids are marked default; mouseDown switches tabs only for views whose
			// top-level container is not a default grid.
			gg.setDefault(true);

			int gw2 = scale(72);
			int gh2 = scale(72);
			gg.setGrid(gw2, gh2);

			gridImg.add(gg);
			inventoryGrids[grid] = gg;
			// Only the initially selected tab (0) starts visible.
			if (grid == selectedTab) {
				gg.setVisible(true);
			} else {
				gg.setVisible(false);
			}
		}

		quickies.setMode(false);

		EventDivider.getInstance().addListener(new EventProcessor() {
			@Override
			public void mouseClicked(GUIComponent source, int button, int modifiers, String custom) {
			};

			@Override
			public void mouseDown(GUIComponent source, String custom) {
				if (!(source instanceof InventoryItemView))
					return;
				InventoryItemView view = (InventoryItemView) source;
				view.moveToFront();
				if (view.getParent() != null) {
					GUIComponent parent = view.getParent();
					// Walks up from the view to the ancestor placed directly in the window, which
					// is brought to the front so the whole container draws above its siblings.
					while (parent != null) {
						if (parent.getParent() == window) {
							break;
						} else {
							parent = parent.getParent();
						}
					}
					if (parent != null) {
						parent.moveToFront();
					}
					// Views held outside the tab grids (quick slots, trade or alchemy slots) make
					// the tabs jump to the tab that holds that item's type.
					if (!(parent instanceof GridGroup) || (!((GridGroup) parent).isDefault())) {
						tabs.setTabForItem(view.getItem());
					}
				}
				Item i = view.getItem();
				itemName.setLabel(InventoryTexts.getTitle(i));
				itemText.setLabel(InventoryTexts.getText(i));
				// The price line appears only in shop mode; an item still for sale shows the buy
				// price, any other item the sell price.
				if (shop != null) {
					price.setVisible(true);
					price.setLabel(LangTranslator.translate((i.isForSale() ? "buy_for" : "sell_for")) + ": "
							+ i.getCombinedPrice(player));
				}
				// The one shared selector image is moved from its previous item view onto the
				// clicked one.
				if (selector.getParent() != null) {
					selector.getParent().remove(selector);
				}
				view.add(selector);
				selector.setVisible(true);
			};

			@Override
			public boolean canProcess(GUIComponent o) {
				// Item events are handled only while this window is shown.
				return window.isVisible();
			}

			@Override
			public void dragStart(GUIComponent source) {
				// Tabs stay locked while dragging so a drop cannot change the visible grid
				// mid-drag.
				tabs.setLocked(true);
				// A drag of an unselected item first runs the mouseDown selection logic, so the
				// name, text and selector always refer to the dragged item.
				if (selector.getParent() != source) {
					Logger.log("Dragging started without an item being selected...selecting the dragged one!");
					mouseDown(source, null);
				}
				source.setTransparency(InventoryConfig.transparency);
				// In a shop, dragging anything not already in the trade slots tints them green to
				// mark them as a drop target.
				if ((shop != null) && (source.getParent() != tradeSlots.getGrid())) {
					tradeSlots.setColor(addColorGreen);
				}
			}

			@Override
			public boolean drop(GUIComponent source, GUIComponent target, int x, int y) {
				// Restores full opacity on drop and always reports the drop as accepted.
				source.setTransparency(255);
				return true;
			}

			@Override
			public void dragStop(GUIComponent source) {
				source.setTransparency(255);
				tabs.setLocked(false);
				if (shop != null) {
					tradeSlots.setColor(null);
				}
			}

			@Override
			public void removed(GUIComponent source, GUIComponent target) {
				// Ignore
			}

			@Override
			public void added(GUIComponent source, GUIComponent target) {
				// Ignore
			}

			@Override
			public void mouseOver(GUIComponent source, GUIComponent target) {
				// Ignore
			}
		});

		int x = scale(560);
		// Placed above the grid image by a scaled offset of 28.
		int y = gridOff - scale(28);
		lifeBar = new Bar(window, RGBColor.RED, x, y);

		// The body works on the player's inventory and the quick slot inventory together.
		body = new InventoryBody(this, new Inventory[] { items, quickies.getInventory() }, scale(590), gridOff);

		// Brings the grid image in front of the components added after it.
		gridImg.moveToFront();

		tradeSlots = new TradeSlots(this, selector, soundMan);
		tradeSlots.setVisible(false);

		alchemySlots = new AlchemySlots(this, selector, soundMan);
		alchemySlots.setVisible(false);

		gridListeners = new InventoryListener[tabCount];
		for (int i = 0; i < tabCount; i++) {
			GridGroup gg = inventoryGrids[i];
			// Every tab listener is bound to the full player inventory; the draw override tells
			// each one which tab is active.
			InventoryListener il = new InventoryListener(gg, items, 6, 0, selector, soundMan);
			inventoryGrids[i].setListener(il);
			gridListeners[i] = il;
		}

		quickies.createGridListener(selector);

		int cx = scale(383);
		int cy = scale(450);
		int cw = scale(22);
		int ch = scale(22);
		w = InventoryTextures.COIN;
		coin = new Image(cx, cy, cw, ch, w);
		window.add(coin);
		coin.setTransparency(255);

		cx = scale(410);
		cy = scale(458);
		gold = new Label(cx, cy);
		// Starts at 0 until process() supplies the real gold value.
		gold.setLabel(0);
		gold.setDropShadow(2f);
		window.add(gold);

		w = InventoryTextures.CROSS;
		closer = new Image(760, 5, 35, 35, w);
		window.add(closer);
		closer.setTransparency(255);

		// Must follow the creation of closer and alchemySlots, whose listeners it sets.
		addListeners();
	}

	public void registerView(Item item, int slot, int gridIndex) {
		// Tab grid views may be dragged with a limit of 6, quick slot and alchemy views with 4.
		registerView(item, slot, gridIndex, inventoryGrids[gridIndex], 6);
	}

	public void registerQuickyView(Item item, int slot, int index) {
		registerView(item, slot, index, quickies.getGrid(), 4);
	}

	public void registerAlchemyView(Item item, int slot, int index) {
		registerView(item, slot, index, alchemySlots.getGrid(), 4);
	}

	public GUIComponent[] getTargets(int inventoryIndex) {
		// Drop targets are the given tab grid, the quick slots, the trade slots and the alchemy
		// slots, in that order.
		return new GUIComponent[] { inventoryGrids[inventoryIndex], quickies.getGrid(), tradeSlots.getGrid(),
				alchemySlots.getGrid() };
	}

	public boolean isCloseRequested() {
		// Consumes the request: it returns true once per click on the close cross, and only while
		// the window is shown.
		if (window.isVisible()) {
			if (closeRequested) {
				closeRequested = false;
				return true;
			}
		}
		return false;
	}

	public void setDropOption(boolean dropOption) {
		body.setDropOption(dropOption);
	}

	public int getTabForItem(Item i) {
		return tabs.getTabForItem(i);
	}

	public void setVisible(boolean visible) {
		window.setVisible(visible);
		// Opening the window clears the item description and any stale close request; the selector
		// is hidden on both open and close.
		if (visible) {
			itemName.setLabel("");
			itemText.setLabel("");
			closeRequested = false;
			closer.moveToFront();
		}
		selector.setVisible(false);
	}

	public void setQuickslotGuiVisible(boolean visible) {
		quickies.setGuiVisible(visible);
	}

	/**
	 * Expects the current gold in g2 and the pending gold change in g3, whose sign chooses the
	 * gold label colour.
	 */
	public void process(int g2, int g3, Attributes attribs) {
		refreshGold(g2, g3);
		tradeSlots.process();
		lifeBar.setPercentage(attribs.getPercentage());

		// Alchemy slots show only outside shop mode and only while the alchemy tab (index 2) is
		// selected.
		if (shop != null) {
			alchemySlots.setVisible(false);
		} else {
			if (tabs.getSelected() == 2) {
				alchemySlots.setVisible(true);
			} else {
				alchemySlots.setVisible(false);
			}
		}

		body.process();
	}

	public List<Item> getConsumptionList() {
		return body.getConsumptionList();
	}

	public List<Item> getDropList() {
		return body.getDropList();
	}

	public Window getWindow() {
		return window;
	}

	public void enterShop(int shopType, Inventory inventory) {
		// Refuses nested shop sessions; leaveShop() must run before the next call.
		if (shop != null) {
			throw new RuntimeException("Already in shop mode!?");
		}

		tradeSlots.setVisible(true);
		alchemySlots.setVisible(false);

		shop = inventory;
		price.setVisible(false);

		int[] itemTypes = ShopTypes.getItemTypes(shopType);

		// The shop grid and the trade slot click listener are created on the first visit only;
		// later visits just change the accepted item types.
		if (shopGrid == null) {
			int x = scale(14);
			int y = scale(22);
			int gw = scale(425);
			int gh = scale(286);
			shopGrid = new GridGroup(x, y, gw, gh, itemTypes);
			int gw2 = scale(72);
			int gh2 = scale(72);
			shopGrid.setGrid(gw2, gh2);
			shopGrid.setAcceptsForSale(true);
			gridImg.add(shopGrid);
			tradeSlots.setListener(new GUIAdapter() {
				@Override
				public void mouseClicked(GUIComponent source, int button, int modifiers, String cust) {
					if (!GUI.isDragging()) {
						// A trade is carried out only if the player's gold, adjusted by the items
						// in the trade slots, would not go below zero.
						if (calculateWealth(player.getGold()) >= 0) {
							trade();
						}
					}
				}
			});
		} else {
			shopGrid.setAcceptableTypes(itemTypes);
		}

		InventoryListener inv = new InventoryListener(shopGrid, shop, 6, 0, selector, soundMan);
		shopListener = inv;
		shopGrid.setListener(inv);
		// Shop items are read from sub-inventory 0; each gets a view that can be dragged between
		// the shop grid and the trade slots.
		Item[] il = shop.get(0);
		for (int i = 0; i < il.length; i++) {
			Item item = il[i];
			if (item != null) {
				addView(item, i, shopGrid, tradeSlots.getGrid(), shopGrid);
			}
		}
		tradeSlots.setTradeableTypes(itemTypes);
		// Stops before the last grid, which is replaced by the shop grid in shop mode; grids for
		// types the shop does not deal in also lose their tab.
		for (int i = 0; i < inventoryGrids.length - 1; i++) {
			if (inventoryGrids[i].isVisible()) {
				lastVisibleTab = i;
			}
			if (!inventoryGrids[i].acceptsType(itemTypes)) {
				inventoryGrids[i].setVisible(false);
				tabs.setVisible(i, false);
			} else {
				inventoryGrids[i].setVisible(false);
			}
		}
		shopGrid.setDefault(true);
		shopGrid.setVisible(true);
		tabs.enterShop();
	}

	public List<Item> leaveShop() {
		if (shop == null) {
			throw new RuntimeException("Not in shop mode!?");
		}
		tradeSlots.setVisible(false);
		shopGrid.setVisible(false);
		price.setVisible(false);
		// Restores every tab and shows only the grid that was visible before entering the shop.
		for (int i = 0; i < inventoryGrids.length; i++) {
			tabs.setVisible(i, true);
			inventoryGrids[i].setVisible(i == lastVisibleTab);
		}
		tabs.leaveShop(lastVisibleTab);

		/**
		 * Distribute tradeable items between shop and player's inventory.
		 * Returned items need to stay in shop's inventory!
		 */
		List<Item> remainder = distributeItems();
		// Runs after distributeItems(), which needs shop to be non-null and still reads the shop
		// and trade slot contents.
		Item[] il = shop.get(0);
		for (int i = 0; i < il.length; i++) {
			Item item = il[i];
			if (item != null) {
				InventoryViewMapper.unregister(item);
			}
		}
		il = tradeSlots.getInventory().get(0);
		for (int i = 0; i < il.length; i++) {
			Item item = il[i];
			if (item != null) {
				// Trade slot items not for sale went to the player's inventory in
				// distributeItems() and keep their views.
				if (item.isForSale()) {
					InventoryViewMapper.unregister(item);
				}
			}
		}
		tradeSlots.clear();
		shopGrid.setListener(null);
		// Clearing the shop reference last ends shop mode for all other methods.
		shop = null;
		lastVisibleTab = -1;
		return remainder;
	}

	/**
	 * Calculates the player's gold plus/minus the (selected) items in the trade
	 * slots.
	 * 
	 * @param playerGold
	 *            the value to use as start (normally the player's gold).
	 */
	public int calculateWealth(int playerGold) {
		return tradeSlots.calculateWealth(playerGold, player);
	}

	public InventoryBody getBody() {
		return body;
	}

	public AlchemySlots getAlchemySlots() {
		return alchemySlots;
	}

	void click() {
		// Plays only when a sound manager was given.
		if (soundMan != null) {
			soundMan.play(13, 0.5f, false);
		}
	}

	private void registerView(Item item, int slot, int inventoryIndexForTargets, GridGroup container, int dragLimit) {
		// The container for the view is picked by the caller, while drop targets always come from
		// getTargets with the given index.
		InventoryItemView view = new InventoryItemView(item, slot, dragLimit, container,
				getTargets(inventoryIndexForTargets));
		view.setListener(EventDivider.getInstance());
		body.setDragSource(view);
		InventoryViewMapper.register(item, view);
	}

	private void makeDragable(Item item) {
		InventoryItemView view = InventoryViewMapper.getView(item);
		if (view != null) {
			for (int i = 0; i < inventoryGrids.length; i++) {
				GridGroup group = inventoryGrids[i];
				// Only tab grids that accept this item become drop targets, plus the three slot
				// grids.
				if (group.accepts(item)) {
					view.addDragTarget(inventoryGrids[i]);
				}
			}
			view.addDragTarget(quickies.getGrid());
			view.addDragTarget(tradeSlots.getGrid());
			view.addDragTarget(alchemySlots.getGrid());
			body.setDragSource(view);
		}
	}

	protected void doAlchemy() {
		// Only called from the alchemy slot click listener, so the slots are expected to be shown.
		if (!alchemySlots.isVisible()) {
			throw new RuntimeException("Can't do alchemy with alchemy slots being invisible!?");
		}
		boolean success = false;
		Inventory inv = alchemySlots.getInventory();
		Item[] il = inv.get(0);
		List<Item> flasks = new ArrayList<Item>();
		List<Item> ingredients = new ArrayList<Item>();
		/**
		 * Look for flask and other parts
		 */
		for (int i = 0; i < il.length; i++) {
			Item item = il[i];
			if (item != null) {
				if (Mixer.isFlask(item)) {
					flasks.add(item);
				} else {
					ingredients.add(item);
				}
			}
		}
		List<MixedItem> potions = Mixer.mix(flasks, ingredients, player);
		if ((potions != null) && (potions.size() > 0)) {
			for (MixedItem mix : potions) {
				// The clone is what enters the player's inventory.
				Item fromSlots = mix.cloneItem();
				/**
				 * Now put the potion into the player's inventory and destroy
				 * all items needed for it
				 */
				int slot = items.addItem(fromSlots, true);
				// A result of -1 means no room, so the ingredients stay in the slots; any other
				// result consumes the parts used for this potion.
				if (slot != -1) {
					for (Item part : mix.getParts()) {
						inv.remove(part);
					}
					// A slot of 0 or more gets a view in its tab grid; a lower value has no slot
					// of its own, so the view is dropped.
					if (slot > -1) {
						moveToInventory(fromSlots, slot);
					} else {
						InventoryViewMapper.unregister(fromSlots);
					}
					makeDragable(fromSlots);
					QuestBroker.process(fromSlots);
					success = true;
				} else {
					Logger.log("No space left in inventory for new potion!");
				}
				if (success) {
					Mixer.success(soundMan);
				} else {
					Mixer.failure(soundMan);
				}

			}
		} else {
			Logger.log("Alchemy failed!");
			Mixer.failure(soundMan);
		}

	}

	/**
	 * Items still marked for sale are bought into the player's inventory (lowering sum), others
	 * are sold into the shop (raising sum). For example buying at 30 and selling at 10 gives sum
	 * -20, which is then added to the player's gold.
	 */
	private void trade() {
		if (shop != null) {
			Item[] list = tradeSlots.getInventory().get(0);
			int sum = 0;
			boolean moved = false;
			for (int i = 0; i < list.length; i++) {
				Item item = list[i];
				if (item != null) {
					if (item.isForSale()) {
						item.setForSale(false);
						int nslot = items.addItem(item, true);
						// With no room the sale flag is restored, so the item stays in the trade
						// slots as a shop item.
						if (nslot == -1) {
							Logger.log("No space left in inventory, moving item back into trade slots");
							item.setForSale(true);
						} else {
							// Gold is charged for every moved item, whether it gets its own slot
							// or not.
							if (nslot > -1) {
								sum -= item.getSum(player, true);
								moveToInventory(item, nslot);
							} else {
								sum -= item.getSum(player, true);
								InventoryViewMapper.unregister(item);
							}
							moved = true;
						}
						makeDragable(item);
					} else {
						item.setForSale(true);
						int nslot = shop.addItem(item, true);
						if (nslot == -1) {
							Logger.log("No space left in shop, moving item back into trade slots");
							item.setForSale(false);
						} else {
							if (nslot > -1) {
								sum += item.getSum(player, false);
								moveToShop(item, nslot);
							} else {
								sum += item.getSum(player, false);
								InventoryViewMapper.unregister(item);
							}
							moved = true;
						}
						makeDragable(item);
					}
				}
			}
			// The trade sound plays only if at least one item changed owner.
			if (moved && soundMan != null) {
				soundMan.play(22, 0.5f, false);
			}
			System.out.println(player.getGold() + "/" + sum);
			player.addGold(sum);
		}
	}

	private void refreshGold(int g1, int g2) {
		gold.setLabel(g1);
		// White for no change, red for a loss and green for a gain.
		if (g2 == 0) {
			gold.setColor(RGBColor.WHITE);
		} else if (g2 < 0) {
			gold.setColor(addColorRed);
		} else {
			gold.setColor(addColorGreen);
		}
	}

	/**
	 * Returns the items that stay with the shop: its own items, the items for
	 * sale left in the trade slots and those that didn't fit into the player's
	 * inventory. Stacks are split into single items.
	 */
	private List<Item> distributeItems() {
		if (shop != null) {
			List<Item> left = new ArrayList<Item>();
			Item[] list = shop.get(0);
			for (int i = 0; i < list.length; i++) {
				Item item = list[i];
				if (item != null) {
					left.add(item);
				}
			}
			list = tradeSlots.getInventory().get(0);
			for (int i = 0; i < list.length; i++) {
				Item item = list[i];
				if (item != null) {
					if (item.isForSale()) {
						left.add(item);
					} else {
						// Trade slot items not for sale belong to the player and are put back into
						// the player's inventory.
						int nslot = items.addItem(item, true);
						if (nslot == -1) {
							/**
							 * No space left in inventory, so move back into
							 * shop.
							 */
							Logger.log("No space left in inventory, moving item back into shop");
							left.add(item);
							InventoryViewMapper.unregister(item);
						} else {
							if (nslot > -1) {
								moveToInventory(item, nslot);
							} else {
								/**
								 * Item got no slot of its own
								 */
								InventoryViewMapper.unregister(item);
							}
						}
					}
				}
			}
			List<Item> l2 = new ArrayList<Item>();
			for (Item item : left) {
				// A count of 3 adds two clones to the result and sets the original's count to 1.
				if (item.getCount() > 1) {
					for (int i = 1; i < item.getCount(); i++) {
						l2.add(item.cloneItem());
					}
					item.setCount(1);
				}
			}
			left.addAll(l2);
			return left;
		} else {
			// Outside shop mode there is nothing to distribute.
			return null;
		}
	}

	private void moveToInventory(Item item, int slot) {
		InventoryItemView view = InventoryViewMapper.getView(item);

		/**
		 * No view for this item: create a new one for its grid.
		 */
		if (view == null) {
			// Items without a view, such as newly mixed potions, get one in the grid of their
			// sub-inventory.
			int subInv = items.getSubInventoryIndex(item);
			registerView(item, slot, subInv);
		} else {
			if (view.getParent() != null) {
				view.getParent().remove(view);
			}
			int subInv = items.getSubInventoryIndex(item);
			inventoryGrids[subInv].add(view);
			int clx = view.getParent().getGridCountX();
			// Positions in 72-pixel cells, row-major; for example slot 8 with 5 columns at scale
			// 1.0 lands at x 216, y 72.
			int x = (int) ((slot % clx) * (InventoryConfig.scale * 72));
			int y = (int) ((slot / clx) * (InventoryConfig.scale * 72));
			view.set(x, y);
		}
		// Marks the item as the player's once it is in the inventory.
		item.setForSale(false);
	}

	private void moveToShop(Item item, int slot) {
		InventoryItemView view = InventoryViewMapper.getView(item);
		// Expects the item to have a view with a parent, as items in the trade slots do.
		view.getParent().remove(view);
		shopGrid.add(view);
		int clx = view.getParent().getGridCountX();
		int x = (int) ((slot % clx) * (InventoryConfig.scale * 72));
		int y = (int) ((slot / clx) * (InventoryConfig.scale * 72));
		view.set(x, y);
		item.setForSale(true);
	}

	public void createViews() {
		int tabCount = tabs.getTabCount();
		for (int i = 0; i < tabCount; i++) {
			// Empty slots are skipped inside addView.
			for (int j = 0; j < items.get(i).length; j++) {
				Item item = items.get(i)[j];
				addView(item, j, inventoryGrids[i], inventoryGrids[i], quickies.getGrid(), tradeSlots.getGrid(),
						alchemySlots.getGrid());
			}
		}
		for (int i = 0; i < quickies.getInventory().get(0).length; i++) {
			Item item = quickies.getInventory().get(0)[i];
			if (item != null) {
				GridGroup grid = null;
				// A quick slot item gets the first tab grid that accepts it as an extra drop
				// target.
				for (int j = 0; j < inventoryGrids.length; j++) {
					if (inventoryGrids[j].accepts(item)) {
						grid = inventoryGrids[j];
						break;
					}
				}
				addView(item, i, quickies.getGrid(), grid, quickies.getGrid(), tradeSlots.getGrid(),
						alchemySlots.getGrid());
			}
		}
	}

	private void addView(Item item, int slot, GUIComponent container, GUIComponent... targets) {
		if (item != null) {
			// Views created here all use a drag limit of 6, whatever their container.
			InventoryItemView view = new InventoryItemView(item, slot, 6, container, targets);
			view.setListener(EventDivider.getInstance());
			body.setDragSource(view);
			InventoryViewMapper.register(item, view);
		}
	}

	private int scale(int value) {
		// Truncates toward zero, so small values may round down.
		return (int) (InventoryConfig.scale * value);
	}

	private void addListeners() {
		closer.setListener(new GUIAdapter() {

			@Override
			public void mouseClicked(GUIComponent c, int b, int me, String tag) {
				// Ignores clicks that end or happen during a drag, so dropping onto the cross does
				// not close the window.
				if ((!GUI.isDragging()) && (!GUI.wasDragging())) {
					closeRequested = true;
				}
			}

		});

		alchemySlots.setListener(new GUIAdapter() {
			@Override
			public void mouseClicked(GUIComponent source, int button, int modifiers, String cust) {
				if (!GUI.isDragging()) {
					// Clicking the alchemy slots mixes their contents, except while an item is
					// being dragged.
					doAlchemy();
				}
			}
		});
	}

}
