/*
 * Shows a container inventory's items in a fixed, centred window: a two-row item grid, a paper
 * panel with the selected item's title and text, a close cross and a take-all button. Item views
 * are built when the window is shown and unregistered from InventoryViewMapper when it is hidden,
 * so setContainerInventory must precede setVisible(true) or reInit for items to appear. Mouse and
 * drag events arrive through a processor registered with the shared EventDivider. Closing is a
 * flag the owner polls through isCloseRequested.
 */
package com.threed.jpct.games.rpg.ui.ingame;

import com.threed.jpct.Logger;
import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIAdapter;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.Window;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.inventory.Inventory;
import com.threed.jpct.games.rpg.inventory.InventoryTexts;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.inventory.EventDivider;
import com.threed.jpct.games.rpg.ui.inventory.EventProcessor;
import com.threed.jpct.games.rpg.ui.inventory.GridGroup;
import com.threed.jpct.games.rpg.ui.inventory.InventoryConfig;
import com.threed.jpct.games.rpg.ui.inventory.InventoryItemView;
import com.threed.jpct.games.rpg.ui.inventory.InventoryListener;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;
import com.threed.jpct.games.rpg.ui.inventory.InventoryViewMapper;

public class ContainerContent {

	private static GLFont smallFont = ManagerProvider.getManager(
			FontProvider.class).getFont(10, false);

	private static GLFont smallFontStrong = ManagerProvider.getManager(
			FontProvider.class).getFont(10, true);

	private static GLFont buttonFont = ManagerProvider.getManager(
			FontProvider.class).getFont(12, false);

	private Inventory inventory;
	private SoundManager soundMan;
	private GridGroup grid;
	private Image selector;
	private Window window;
	private GameIcons gui;
	/**
	 * Rebuilt by setContainerInventory for each new inventory, linking the grid to that inventory
	 * and the shared selector.
	 */
	private InventoryListener gridListener;

	private Label itemName = null;
	private Label itemText = null;
	private Image closer = null;

	private Inventory containerInventory;
	private boolean closeRequested;
	private Button takeAll = null;

	/**
	 * Tint set on the bag icon from GameIcons while an item is dragged, and cleared on drag stop.
	 */
	private RGBColor highLight = new RGBColor(255, 150, 150);

	public ContainerContent(Inventory inventory, GameIcons gui,
			SoundManager soundMan, int width, int height) {
		this.inventory = inventory;
		this.soundMan = soundMan;
		this.gui = gui;
		init(width, height);
	}

	public Inventory getContainerInventory() {
		return containerInventory;
	}

	/**
	 * Only replaces the grid listener; views for the new inventory appear on the next
	 * setVisible(true) or reInit.
	 */
	public void setContainerInventory(Inventory inventory) {
		containerInventory = inventory;
		gridListener = new InventoryListener(grid, inventory, 4, 0, selector,
				soundMan);
		grid.setListener(gridListener);
	}

	public void requestClose() {
		closeRequested = true;
	}

	/**
	 * A pending request is reported once and then cleared; while the window is hidden it is kept
	 * but not reported.
	 */
	public boolean isCloseRequested() {
		if (window.isVisible() && closeRequested) {
			closeRequested = false;
			return true;
		}
		return false;
	}

	/**
	 * Showing and hiding both drop any pending close request and clear the title and text, so no
	 * old description stays.
	 */
	public void setVisible(boolean visible) {
		window.setVisible(visible);
		if (visible) {
			closeRequested = false;
			createViews();
		} else {
			closeRequested = false;
			clearViews();
		}
		selector.setVisible(false);
		itemName.setLabel("");
		itemText.setLabel("");
	}

	/**
	 * Unlike setVisible, this toggles only the window and selector; item views are neither built
	 * nor unregistered.
	 */
	public void setEnabled(boolean enabled) {
		window.setVisible(enabled);
		selector.setVisible(false);
	}

	public boolean isVisible() {
		return window.isVisible();
	}

	public void setTakeAllListener(GUIListener listener) {
		takeAll.setListener(listener);
	}

	private void init(int width, int height) {
		// The selector is offset by -4 and slightly larger than a cell, so as a child of the
		// selected view it frames it.
		selector = new Image((int) (-4 * InventoryConfig.scale),
				(int) (-4 * InventoryConfig.scale),
				(int) (61 * InventoryConfig.scale),
				(int) (60 * InventoryConfig.scale), 0, 0, 32, 32,
				InventoryTextures.SELECTOR);
		selector.setTransparency(InventoryConfig.transparency);
		selector.setVisible(false);

		window = new Window(InventoryTextures.INVENTORY_BACK, 0, 0, width,
				height);
		window.setFixed(true);
		window.center();
		window.setVisible(true);
		window.add(selector);

		// The grid is inset 11,10 with 72 by 72 cells; every size is multiplied by
		// InventoryConfig.scale and truncated.
		grid = new GridGroup((int) (11 * InventoryConfig.scale),
				(int) (10 * InventoryConfig.scale),
				(int) (286 * InventoryConfig.scale),
				(int) (62 * 2 * InventoryConfig.scale), null);
		grid.setGrid((int) (72 * InventoryConfig.scale),
				(int) (72 * InventoryConfig.scale));

		Image im = new Image((int) (10 * InventoryConfig.scale),
				(int) (10 * InventoryConfig.scale),
				(int) (290 * InventoryConfig.scale),
				(int) (72 * 2 * InventoryConfig.scale), 0, 0, 128, 128,
				InventoryTextures.CONTAINER_CONTENT);

		im.add(grid);

		window.add(im);

		EventDivider.getInstance().addListener(new EventProcessor() {
			
			@Override
			public void removed(GUIComponent child, GUIComponent parent) {
			}
			
			@Override
			public void mouseOver(GUIComponent source, GUIComponent component) {
			}
			
			@Override
			public void mouseDown(GUIComponent source, String name) {
				if (source instanceof InventoryItemView) {
					InventoryItemView v = (InventoryItemView) source;
					v.moveToFront();
					// Walks up to the ancestor directly under the window and brings it to the
					// front too, so the view's whole group draws above its siblings; the loop ends
					// at null if the view is not under this window.
					if (v.getParent() != null) {
						GUIComponent temp = v.getParent();
						while (temp != null
								&& temp.getParent() != window) {
							temp = temp.getParent();
						}
						if (temp != null) {
							temp.moveToFront();
						}
					}

					itemName.setLabel(InventoryTexts.getTitle(v.getItem()));
					itemText.setLabel(InventoryTexts.getText(v.getItem()));

					// The selector is detached from its current parent first, so it shows only on
					// this view.
					if (selector.getParent() != null) {
						selector.getParent().remove(selector);
					}
					v.add(selector);
					selector.setVisible(true);
				}
			}
			
			@Override
			public void mouseClicked(GUIComponent source, int x, int y,
					String name) {
			}
			
			@Override
			public void added(GUIComponent child, GUIComponent parent) {
			}
			
			@Override
			public void dragStop(GUIComponent source) {
				source.setTransparency(255);
				gui.getBag().setAdditionalColor(null);
			}
			
			@Override
			public void dragStart(GUIComponent source) {
				// A drag can start without a mouseDown on the same view; selecting it here keeps
				// the labels and selector on the dragged item.
				if (selector.getParent() != source) {
					Logger
							.log("Dragging started without an item being selected...selecting the dragged one!");
					mouseDown(source, null);
				}

				source.setTransparency(InventoryConfig.transparency);
				gui.getBag().setAdditionalColor(highLight);

			}
			
			@Override
			public boolean drop(GUIComponent from, GUIComponent to, int x, int y) {
				from.setTransparency(255);

				// Accepts every drop.
				return true;
			}
			
			@Override
			public boolean canProcess(GUIComponent source) {
				// Events are ignored while the window is hidden, and also for sources whose parent
				// is something other than this grid.
				return window.isVisible()
						&& (source.getParent() == null || (source.getParent() != null && source
								.getParent() == grid));
			}
		});

		// The cross sits 40 unscaled pixels from the right edge; a click only sets the flag that
		// isCloseRequested reports.
		closer = new Image(width - 40, 5, 35, 35, InventoryTextures.CROSS);
		window.add(closer);
		closer.setTransparency(255);
		closer.setListener(new GUIAdapter() {
			public void mouseClicked(GUIComponent source, int x, int y,
					String text) {
				closeRequested = true;
			}
		});

		Image paper = new Image((int) (10 * InventoryConfig.scale),
				(int) (72 * 2 * InventoryConfig.scale + 15),
				(int) (290 * InventoryConfig.scale),
				(int) (110 * InventoryConfig.scale), 0, 0, 256, 256,
				InventoryTextures.PAPER);
		window.add(paper);
		paper.setTransparency(255);

		itemName = new Label(10, 10);
		itemName.setColor(RGBColor.BLACK);
		itemName.setFont(smallFontStrong);
		paper.add(itemName);

		itemText = new Label(10, 30, (int) (260 * InventoryConfig.scale));
		itemText.setColor(RGBColor.BLACK);
		itemText.setFont(smallFont);
		paper.add(itemText);

		// At scale 1 the paper spans y 159 to 269, and this button starts at 274 (144+20+110),
		// with 20 and 110 unscaled.
		takeAll = new Button((int) (10 * InventoryConfig.scale), (int) (72 * 2
				* InventoryConfig.scale + 20 + 110),
				(int) (160 * InventoryConfig.scale),
				(int) (35 * InventoryConfig.scale));
		// The caption is translated for Settings.language, and clicks go to the listener from
		// setTakeAllListener.
		takeAll.setLabel(LangTranslator.translate("take_all", Settings.language));
		takeAll.setImage(InventoryTextures.PAPER);
		takeAll.setTransparency(255);
		takeAll.setColor(RGBColor.BLACK);
		takeAll.setFont(buttonFont);
		takeAll.setHeightOffset(2);
		window.add(takeAll);
	}

	public void reInit() {
		clearViews();
		createViews();
	}

	private void createViews() {
		if (containerInventory != null) {
			// Only the array from get(0) is shown; a slot's index becomes the view's grid
			// position, and empty slots are skipped.
			for (int i = 0; i < containerInventory.get(0).length; i++) {
				Item it = containerInventory.get(0)[i];
				if (it != null) {
					// Each view gets this grid as its parent, and both the grid and the bag as
					// allowed targets.
					addView(it, i, grid, grid, gui.getBag());
				}
			}
		}
	}

	private void clearViews() {
		if (containerInventory != null) {
			for (int i = 0; i < containerInventory.get(0).length; i++) {
				// Every slot, null ones included, is passed to unregister.
				InventoryViewMapper.unregister(containerInventory.get(0)[i]);
			}
		}
	}

	private void addView(Item it, int pos, GUIComponent parent,
			GUIComponent... allowed) {
		if (it != null) {
			InventoryItemView iv = new InventoryItemView(it, pos, 4, parent,
					allowed);
			iv.setListener(EventDivider.getInstance());
			// Any earlier mapping for the item is removed first, so the mapper points at the view
			// just built.
			InventoryViewMapper.unregister(it);
			InventoryViewMapper.register(it, iv);
		}
	}

}
