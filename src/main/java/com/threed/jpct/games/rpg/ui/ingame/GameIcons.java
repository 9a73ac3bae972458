/*
 * Builds and drives the in-game HUD overlay: a fixed root group that holds icon images, the map
 * button, a life bar, a message bubble and a sliding options window. The options window carries
 * four save-slot panels and a hidden group of settings radio buttons. The constructor sizes the
 * layout from the frame buffer against the GUI default size and wires each component to the shared
 * listener. Each frame, render animates the options window through optionsPos and optionsDir,
 * swaps the current-item picture, draws the GUI and updates the life bar. The exit confirm dialog
 * sets mainMenuRequested, which the caller reads through isMainMenuRequested and clears with
 * reset. setContainerControl must be called before setIndoorMode or a drop onto the bag, because
 * both dereference containerControl.
 */
package com.threed.jpct.games.rpg.ui.ingame;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.GUIAdapter;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.MouseMapper;
import com.threed.jpct.games.gui.Window;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.entities.Deployable;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.event.Messenger;
import com.threed.jpct.games.rpg.inventory.ContainerControl;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.texture.MiscTextures;
import com.threed.jpct.games.rpg.ui.ClickableButton;
import com.threed.jpct.games.rpg.ui.ConfirmDialog;
import com.threed.jpct.games.rpg.ui.Feedbacker;
import com.threed.jpct.games.rpg.ui.RadioButtons;
import com.threed.jpct.games.rpg.ui.book.BookTextures;
import com.threed.jpct.games.rpg.ui.character.CharacterTextures;
import com.threed.jpct.games.rpg.ui.inventory.InventoryConfig;
import com.threed.jpct.games.rpg.ui.inventory.InventoryItemView;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.ItemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for all the image
 * icons, which can be used in the game in many situations.
 */
public class GameIcons {

	
	/**
	 * Root group that receives every HUD part; setXOffset and isInsideSomeComponent walk its
	 * direct children.
	 */
	private Group screen = null;
	
	private Image inventoryBag = null;
	private Image questBook = null;
	private Image gear = null;
	private Image skills = null;
	private Image attack = null;
	private Image exit = null;
	private Image rest = null;
	private Image skull = null;
	private Image optionsCloser = null;
	
	private Button debug = null;
	private Button exitToMain = null;
	private Button switchOptions = null;
	private Button debugSettings = null;
	
	private RadioButtons handMode = null;
	private RadioButtons yMode = null;
	private RadioButtons fontMode = null;
	private RadioButtons grassDetails = null;
	private RadioButtons sensivity = null;
	private RadioButtons playMusic = null;
	
	private Group optionButtons = null;
	
	private Label nearBy = null;
	
	private Window options = null;
	
	private Button mapButton = null;
	
	private ContainerControl containerControl = null;
	
	/**
	 * Slot i shows the save file whose name starts with "savegame" + i. Visibility of slot 0 is
	 * used elsewhere as the flag for whether save slots, rather than the settings group, are
	 * showing.
	 */
	private StoragePanel[] storagePanels = new StoragePanel[4];

	private Bar lifeBar = null;
	
	private Bubble bubble= null;
	
	/**
	 * Scale from buffer pixels to GUI units; sizeX and sizeY are the buffer size expressed in
	 * those units.
	 */
	private float mul = 0;
	private int sizeX  = 0;
	private int sizeY  = 0;
	
	/**
	 * Slide direction of the options window: 1 moves it down (opening), -1 moves it up (closing),
	 * 0 means idle. optionsPos is its y, where 0 is fully open and minus its height is fully
	 * hidden above the top edge.
	 */
	private int optionsDir = 0;
	private float optionsPos = -290.0f;
	
	/**
	 * Changes only through setDeadMode, which ignores calls that do not change the value.
	 */
	private boolean deadMode = false;
	
	private boolean mainMenuRequested = false;
	
	/**
	 * Item whose picture is currently attached to the skills icon; render compares it by reference
	 * to detect a change.
	 */
	private Item lastItem = null;
	private Image itemImage = null;
	
	public GameIcons(FrameBuffer buffer, GUIListener listener) {
		// Takes the smaller of the height and width ratios so the whole default layout fits. For
		// example, a buffer twice the default in both directions gives mul 2, and sizeX and sizeY
		// become the default size.
		mul = (float) buffer.getHeight() / (float) GUI.DEFAULT_HEIGHT;
		mul = Math.min(mul, (float)buffer.getWidth() / (float)GUI.DEFAULT_WIDTH);
		sizeX = (int)(buffer.getWidth()/mul);
		sizeY = (int)(buffer.getHeight()/mul);
		
		screen = new Group(sizeX,480);
		screen.set(0, 0);		
		screen.setFixed(true);
		
		bubble = new Bubble(screen);
		
		// Right-side icons are positioned by subtracting from sizeX, so they stay anchored to the
		// right edge at any aspect ratio.
		inventoryBag = new Image(sizeX-60,10,50,70,InventoryTextures.BAG);
		inventoryBag.setTransparency(255);
		inventoryBag.setLabel("inventory");
		inventoryBag.setRepellent(true);
		screen.add(inventoryBag);
		
		questBook = new Image(sizeX-60,100,50,50,BookTextures.QUEST_BOOK);
		questBook.setTransparency(255);
		questBook.setLabel("quests");
		questBook.setRepellent(true);
		screen.add(questBook);	
		
		skills = new Image(10,170,50,50,CharacterTextures.SKILL_ICON);
		skills.setTransparency(255);
		skills.setLabel("skills");
		skills.setRepellent(true);
		screen.add(skills);
		
		attack = new Image(sizeX-80,sizeY-180,70,70,MiscTextures.ATTACK);
		attack.setTransparency(255);
		attack.setLabel("attack");
		attack.setRepellent(true);
		screen.add(attack);		
				
		// The window starts at y -290 with height 290, so it sits completely above the visible
		// area until toggleOptions slides it down.
		options = new Window(MiscTextures.getTexture(new RGBColor(80,80,80)), 130, (int) optionsPos, 550, -(int) optionsPos);
		options.setTransparency(35);
		options.setAdditive(false);
		screen.add(options);
		
		// Panels are 90 wide with a 10 gap, which puts them at x 10, 110, 210 and 310 inside the
		// window.
		int x, xSize;
		xSize = 90;
		x = 10;
		for (int i = 0; i < storagePanels.length; i++) {
			StoragePanel st = new StoragePanel(i, x,0,xSize,140, listener);
			x += xSize+10;
			storagePanels[i] = st;
			options.add(st);
		}
		
		// The closer and the gear both use the label "options", so the shared listener gets the
		// same event from either one.
		options.add(optionsCloser = new Image(520, 5, 25, 25, InventoryTextures.CROSS));
		optionsCloser.setTransparency(255);
		optionsCloser.setLabel("options");
				
		// y = 290 + 5 places the gear 5 units below the window's bottom edge, so it moves along
		// with the window.
		gear = new Image(0, (int) -optionsPos + 5 , 32, 32,MiscTextures.GEAR);
		gear.setTransparency(255);
		gear.setRepellent(true);
		gear.setLabel("options");
		options.add(gear);

		// Resyncs the animation position with the y the window actually reports.
		optionsPos = options.getY();
		
		exitToMain = new Button(450, 70, 90, 40);
		exitToMain.setHeightOffset(3);
		exitToMain.setLabel(LangTranslator.translate("exit_to_main"));
		exitToMain.setEventLabel("exit_to_main");
		exitToMain.setTransparency(255);
		exitToMain.setImage(MiscTextures.GENERIC_BUTTON);
		options.add(exitToMain);
		
		// Unlike the other buttons, this one is handled locally: it starts closing the window and
		// then opens the exit confirmation.
		exitToMain.setListener(new GUIAdapter() {
			
			/**
			 * @inheritDoc 
			 */
			public void mouseClicked(GUIComponent c, int mouseX, int mouseY, String clickLabel) {
				if (clickLabel.equals("exit_to_main")) {
					Feedbacker.giveFeedback(c);
					closeOptions();
					mainMenuDialog();
				}
			}
			
		});
		
		
		optionButtons = new Group(10, 10, options.getWidth(), options.getHeight());
				
		// Index 0 is the first option after the heading key, so left-hand mode highlights the
		// second entry, "flip_gui_left".
		handMode = new RadioButtons(0, 0, "flip_gui", optionButtons, listener, "flip_gui_top", "flip_gui", "flip_gui_left");		
		handMode.highlight((Settings.leftHandMode ? 1 : 0));
		
		yMode = new RadioButtons(0, 70, "y_axis", optionButtons, listener, "y_axis_top", "y_axis", "y_axis_inv");
		yMode.highlight((Settings.yInverted ? 1 : 0));
		
		playMusic = new RadioButtons(230, 0, "music", optionButtons, listener, "music_top", "music_on", "music_off");
		playMusic.highlight(Settings.musicSilent ? 1 : 0);
		
		fontMode = new RadioButtons(230, 70, "flip_font", optionButtons, listener, "flip_font_top", "flip_font", "flip_font_simple");
		// For language values 2, 3 and 4 the simple-font choice is disabled and the full font is
		// forced, whatever Settings.simpleFont says.
		if (Settings.language == 2 || Settings.language == 3 ||
			Settings.language == 4) {
			fontMode.highlight(0);
			fontMode.disable(1);
		} else {
			fontMode.highlight(Settings.simpleFont ? 1 : 0);
		}
		
		// Grass and sensitivity get no highlight here; setGrassDetails and setSensivity apply
		// their values later.
		grassDetails = new RadioButtons(0, 140, "details", optionButtons, listener, "grass_top", "no_grass", "1_grass", "2_grass", "3_grass");
		
		sensivity = new RadioButtons(0, 210, "sensivity", optionButtons, listener, "sensivity_top", "sensivity_verylow", "sensivity_low", "sensivity_normal", "sensivity_high");
		
		// The settings group stays hidden until showIngameOptions(true) swaps it in for the save
		// slots.
		optionButtons.setVisible(false);
		
		options.add(optionButtons);
		
		// Its label switches between "ingame_options" and "ingame_back" in showIngameOptions.
		switchOptions = new Button(450, 240, 90, 40);
		switchOptions.setHeightOffset(3);
		switchOptions.setLabel(LangTranslator.translate("ingame_options"));
		switchOptions.setEventLabel("ingame_options");
		switchOptions.setTransparency(255);
		switchOptions.setImage(MiscTextures.GENERIC_BUTTON);
		options.add(switchOptions);
		
		switchOptions.setListener(listener);
		
		debugSettings = new Button(10, 240, 90, 40);
		debugSettings.setHeightOffset(3);
		debugSettings.setLabel(LangTranslator.translate("debug_settings"));
		debugSettings.setEventLabel("debug_settings");
		debugSettings.setTransparency(255);
		debugSettings.setImage(MiscTextures.GENERIC_BUTTON);
		options.add(debugSettings);
		
		debugSettings.setListener(listener);
		// Shown only by enableDebugMode.
		debugSettings.setVisible(false);
		
		// Exit and rest icons stay hidden until setIndoorMode turns them on.
		exit = new Image(sizeX-60,sizeY-160,50,50,MiscTextures.EXIT);
		exit.setTransparency(255);
		exit.setLabel("exit");
		exit.setVisible(false);
		screen.add(exit);
		
		rest = new Image(sizeX-60,sizeY-230,50,50,MiscTextures.REST);
		rest.setTransparency(255);
		rest.setLabel("rest");
		rest.setVisible(false);
		screen.add(rest);
		
		mapButton = new Button(10, 10, 105, 105);
		mapButton.setHideLabel(true);
		mapButton.setLabel("map");
		mapButton.setRepellent(true);
		screen.add(mapButton);	
		
		mapButton.setListener(listener);
		
		// Covers the same 105x105 area as the map button and replaces it while in dead mode.
		skull = new Image(10, 10, 105, 105, MiscTextures.SKULL);
		skull.setTransparency(255);
		skull.setVisible(false);
		skull.setRepellent(true);
		screen.add(skull);
		
		
		
		nearBy = new Label(10, 150);
		nearBy.setFont(ManagerProvider.getManager(FontProvider.class).getFont(12, true));
		nearBy.setColor(RGBColor.WHITE);
		nearBy.setVisible(false);
		nearBy.setDropShadow(-1.5f);
		screen.add(nearBy);
		
		// Fully transparent corner button; setLefty moves it to the corner opposite the attack
		// icon.
		debug = new Button(0, sizeY-30, 30, 30);
		debug.setTransparency(0);
		debug.setEventLabel("debugmode");
		debug.setListener(listener);
		
		// Starts just below the map, at y 125; realignLifeBar and setHealthBarToLowPosition move
		// it later.
		lifeBar = new Bar(screen, RGBColor.RED, 10, 125);
		
		inventoryBag.setGrid(100, 100);
		// Passes every event to the shared listener except drop, which moves an item dragged from
		// an open container into the inventory.
		inventoryBag.setListener(new GUIListener() {
			
			private GUIListener master = listener;
			/**
			 * @inheritDoc 
			 */
			public void mouseClicked(GUIComponent source, int mouseX, int mouseY, String eventLabel) {
				master.mouseClicked(source, mouseX, mouseY, eventLabel);
			}
			
			/**
			 * @inheritDoc 
			 */
			public void mouseDown(GUIComponent source, String eventLabel) {
				master.mouseDown(source, eventLabel);
			}
			
			/**
			 * @inheritDoc 
			 */
			public void mouseOver(GUIComponent source, GUIComponent target) {
				master.mouseOver(source, target);				
			}
			
			/**
			 * @inheritDoc 
			 */
			public boolean drop(GUIComponent source, GUIComponent target, int mouseX, int mouseY) {
				// A drop onto the bag requires that setContainerControl was called first.
				if (containerControl == null) {
					throw new RuntimeException("Unable to drop from container into inventory, no controller has been set!");
				}
				if (source instanceof InventoryItemView) {
					InventoryItemView v = (InventoryItemView)source;
					return containerControl.moveFromContainer(v);
				}				
				// Any source that is not an inventory item view rejects the drop.
				return false;
			}
			/**
			 * @inheritDoc 
			 */
			public void added(GUIComponent source, GUIComponent compa) {
				master.added(source, compa);
			}
			/**
			 * @inheritDoc 
			 */
			public void removed(GUIComponent source, GUIComponent compa) {
				master.removed(source, compa);				
			}
			/**
			 * @inheritDoc 
			 */
			public void dragStart(GUIComponent dragged) {
				master.dragStart(dragged);			
			}
			/**
			 * @inheritDoc 
			 */
			public void dragStop(GUIComponent dragged) {
				master.dragStop(dragged);		
			}
			
		});
		rest.setListener(listener);
		questBook.setListener(listener);
		attack.setListener(listener);
		optionsCloser.setListener(listener);
		gear.setListener(listener);
		exit.setListener(listener);
		skills.setListener(listener);
		
		// The window starts closed, so the save slots start hidden.
		setStoragePanels(false);
		
		Messenger.injectGui(this);
	}
	
	/**
	 * The float is doubled and truncated, then one is subtracted and the result clamped at 0. For
	 * example, 0.5 becomes index 0, 1.0 becomes index 1, 1.5 becomes index 2 and 2.0 becomes index
	 * 3.
	 */
	public void setGrassDetails(float fGrassDetail) {
		int v = (int) (fGrassDetail * 2);
		grassDetails.highlight(Math.max(0, v-1));		
	}
	
	/**
	 * The value is used directly as the option index, 0 through 3, in the order the sensitivity
	 * labels were given.
	 */
	public void setSensivity(int ads) {
		sensivity.highlight(ads);
	}
	
	/**
	 * Converts the pixel offset to GUI units and shifts only children near the chosen edge, within
	 * four times the offset. For example, with scale 2 and offset 40, the offset becomes 20 and
	 * the limit 80, so with toLeft only children whose x is below 80 move.
	 */
	public void setXOffset(FrameBuffer buffer, int xOffset, boolean toLeft) {
		float scaleFactor = GUI.getScale(buffer.getWidth(), buffer.getHeight());
		xOffset /= scaleFactor;
		int xLimit = xOffset*4;
		for (int i = 0; i < screen.children().size(); i++) {
			GUIComponent compa = screen.children().get(i);
			// Clearing first keeps repeated calls from adding offsets on top of each other.
			compa.clearXOffset();
			if (toLeft) {
				if (compa.getX() < xLimit) {
					compa.setXOffset(xOffset, true);
				}
			} else {
				if (compa.getX()+compa.getWidth() >= buffer.getWidth()/scaleFactor-xLimit) {
					compa.setXOffset(xOffset, false);
				}
			}
		}
	}
	
	public void setDeadMode(boolean active) {
		if (active != deadMode) {
			deadMode = active;
			// The save slots are refreshed before the window opens, so they show the current
			// files.
			refreshStoragePanels();
			if (deadMode) {
				// Opens the window only if the slots are hidden; toggleOptions still does nothing
				// while a slide is running.
				if (!storagePanels[0].isVisible()) {
					toggleOptions();
				}
				questBook.setVisible(false);
				inventoryBag.setVisible(false);
				mapButton.setVisible(false);
				attack.setVisible(false);
				skills.setVisible(false);
				skull.setVisible(true);
				for (int i = 0; i < storagePanels.length; i++) {
					storagePanels[i].enable(false);
				}
			} else {
				questBook.setVisible(true);
				inventoryBag.setVisible(true);
				mapButton.setVisible(true);
				attack.setVisible(true);
				skills.setVisible(true);
				skull.setVisible(false);
				for (int i = 0; i < storagePanels.length; i++) {
					storagePanels[i].enable(true);
				}
			}
		}
	}
	
	/**
	 * The map's dimensions arrive in pixels and are divided into GUI units. Element 3 plus 10
	 * becomes the bar's y. A null result leaves the bar where it is.
	 */
	public void realignLifeBar(FrameBuffer buffer, MiniMap map) {	
		float scale = GUI.getScale(buffer.getWidth(), buffer.getHeight());
		int[] map2 = map.getDimensions(buffer);
		if (map2 != null) {			
			for (int i = 0; i < map2.length; i++) {
				map2[i] /= scale;
			}
			Image bar = lifeBar.getBar();
			int yPos = map2[3] + 10;
			bar.setY(yPos);
			lifeBar.setYOrg(yPos);
		}
	}
	
	/**
	 * Stops at the first child containing the mouse.
	 */
	public boolean isInsideSomeComponent(MouseMapper mouse) {
		FastList<GUIComponent> comps = screen.children();
		int len = comps.size();
		boolean some = false;
		for (int i = 0; i < len && !some; i++) {
			try {
				GUIComponent c = comps.get(i);
				some = c.isInside(mouse);
			} catch (Exception e) {
				//ConcurrentModification...just return true
				Logger.log("Concurrent gui access...ignoring...");
				return true;
			}
		}
		
		return some;
	}
	
	/**
	 * Anchored to the bottom-right corner: x = sizeX - xPos - xSize and y = sizeY - ySize - 5.
	 * Width and height are scaled by InventoryConfig.scale, but the position uses the unscaled
	 * sizes. For example, with sizeX 800, xPos 10 and xSize 50, x is 740.
	 */
	public Image getAlignedImage(int xPos, int xSize, int ySize, Texture image) {	
		int yPos = sizeY-ySize-5;
		
		Image item = new Image(sizeX-xPos-xSize, yPos, (int)(xSize*InventoryConfig.scale), (int)(ySize*InventoryConfig.scale), 0, 0,
		InventoryTextures.QUICKSLOTS_IN_GAME.getWidth(), InventoryTextures.QUICKSLOTS_IN_GAME.getHeight(), InventoryTextures.QUICKSLOTS_IN_GAME);
		screen.add(item);
		return item;
	}
	
	/**
	 * In safe mode xPos is used as an absolute x; otherwise it is measured from the right edge, as
	 * in getAlignedImage.
	 */
	public void reAlignImage(Image item, int xPos, int xSize, int ySize, boolean safeMode) {
		int yPos = sizeY-ySize-5;
		if (!safeMode) {
			xPos = sizeX-xPos-xSize;
		}
		
		item.set(xPos, yPos);	
	}
	
	public void setVisible(boolean visible) {
		screen.setVisible(visible);
	}
	
	public void setMapVisible(boolean visible) {
		mapButton.setVisible(visible);
		// Hides the skull whatever the visible flag is.
		skull.setVisible(false);
	}
	
	public boolean isVisible() {
		return screen.isVisible();
	}
	
	public void highlightSkills(boolean active) {
		if (active) {
			skills.setImage(CharacterTextures.SKILL_ICON_HIGHLIGHT);
		} else {
			skills.setImage(CharacterTextures.SKILL_ICON);
		}
	}
	
	public void highlightQuests(boolean active) {
		if (active) {
			questBook.setImage(BookTextures.QUEST_BOOK_ACTIVE);
		} else {
			questBook.setImage(BookTextures.QUEST_BOOK);
		}
	}
	
	/**
	 * Returns false while the HUD is hidden, so the caller handles the input itself.
	 */
	public boolean evaluate(MouseMapper mouseMapper) {
		if (screen.isVisible()) {
			return GUI.evaluateInput(mouseMapper);
		} else {
			return false;
		}
	}
	
	/**
	 * A null text hides the label instead of showing an empty one.
	 */
	public void setNearByText(String text) {
		if (text == null) {
			nearBy.setVisible(false);
		} else {
			nearBy.setLabel(text);
			nearBy.setVisible(true);
		}
	}
	
	public void render(FrameBuffer buffer, Player player, long time) {
		if (player == null) {
			Logger.log("Tried to render gui for a null player!", 1);
			return;
		}
		if (screen.isVisible()) {
			// Time is clamped to 5 and the window moves 13 units per time unit, at most 65 per
			// call. Opening from -290 in steps of 5 passes -225, -160, -95 and -30, then
			// overshoots to 35, which is clamped to 0 and stops the slide.
			if (optionsDir != 0 && time > 0) {
				time = Math.min(time, 5);
				float pos = optionsPos+13*time*optionsDir;
				if (pos >= 0.0f) {
					optionsDir = 0;
					pos = 0.0f;
				} else if (pos <= -options.getHeight()) {
					pos = -options.getHeight();
					optionsDir = 0;
					// When the window is fully hidden, the save slots are hidden too.
					setStoragePanels(false);
				}
				optionsPos = pos;
				options.setY((int) pos);
			}
			
			bubble.process(time);
			
			// The held item's picture is a child of the skills icon, offset 20,20. Any old picture
			// is removed before the new one is added, and a null item just removes it.
			Item item = player.getCurrentItem();
			if (item != lastItem) {
				if (item == null) {
					if (itemImage != null) {
						skills.remove(itemImage);
						itemImage = null;
					}
				} else {
					if (itemImage != null) {
						skills.remove(itemImage);
					}
					if (item != null) {
						itemImage = ItemUtils.getItemImage(item);
						skills.add(itemImage);
						itemImage.set(20, 20);
					}
				}
				
				lastItem = item;
			}
			
			GUI.render(buffer);
			
			// Runs after GUI.render, so it only sets the value drawn on a later render.
			lifeBar.setPercentage(player.getAttributes().getPercentage());
		}
	}
	
	public void addMessage(String text) {
		bubble.addMessage(text);
	}
	
	public Image getBag() {
		return inventoryBag;
	}
	
	public boolean lifeBarIsVisible() {
		return lifeBar != null && lifeBar.getBar().isVisible();
	}
	
	public Image getAttack() {
		return attack;
	}
	
	public void setAttackMode(boolean active) {
		if (active) {
			attack.setTransparency(10);
		} else {
			attack.setTransparency(100);
		}	
	}
	
	/**
	 * Indoors, the attack icon and the options window are hidden and the exit icon is shown. Rest
	 * appears only in a tavern and is fully opaque only when the player is wounded and has at
	 * least 20 gold, the price restDialog charges; otherwise it is faded to 20.
	 */
	public void setIndoorMode(Player player, boolean active) {
		attack.setVisible(!active);
		options.setVisible(!active);
		containerControl.setIndoorMode(active);
		exit.setVisible(active);
		Deployable b = player.getCurrentBuilding();
		if (b != null) {
			rest.setVisible(active && player.getCurrentBuilding().isTavern());
			int value = 20;
			if (player.getAttributes().isWounded() && player.getGold() >= 20) {
				value = 255;
			}
			rest.setTransparency(value);
		} else {
			rest.setVisible(false);
		}
	}
	
	public void setContainerControl(ContainerControl cc) {
		this.containerControl = cc;
	}
	
	public ContainerControl getContainerControl() {
		return containerControl;
	}
	
	/**
	 * Only starts the upward slide; render hides the slots once the window reaches the top.
	 */
	public void closeOptions() {
		refreshStoragePanels();
		optionsDir = -1;
	}
	
	/**
	 * Swaps the save slots with the settings group. The hand-mode highlight is reapplied from
	 * Settings each time the settings open.
	 */
	public void showIngameOptions(boolean active) {
		for (int i = 0; i < storagePanels.length; i++) {
			storagePanels[i].setVisible(!active);
		}
		
		optionButtons.setVisible(active);		
		exitToMain.setVisible(!active);
		if (active) {
			switchOptions.setLabel(LangTranslator.translate("ingame_back"));
			handMode.highlight((Settings.leftHandMode ? 1 : 0));
		} else {
			switchOptions.setLabel(LangTranslator.translate("ingame_options"));
		}
	}
	
	public void toggleIngameOptions() {
		// If the slots are showing, this switches to the settings, and the other way round.
		showIngameOptions(storagePanels[0].isVisible());
	}
	
	/**
	 * Moves the attack icon to the chosen side and the debug button to the opposite bottom corner.
	 */
	public void setLefty(boolean active) {
		if (active) {
			attack.set(10,sizeY-180);
			handMode.highlight(1);
			debug.set(sizeX-20, sizeY-20);
		} else {
			attack.set(sizeX-80,sizeY-180);
			handMode.highlight(0);
			debug.set(0, sizeY-20);
		}		
	}
	
	public void setMusic(boolean active) {
		if (active) {
			// Index 0 is music on and index 1 is music off, matching the constructor's highlight.
			playMusic.highlight(0);
		} else {			
			playMusic.highlight(1);
		}
	}
	
	public void setYMode(boolean active) {
		if (active) {
			yMode.highlight(1);
		} else {
			yMode.highlight(0);
		}
	}
	
	public void setFontMode(boolean active) {
		if (active) {
			fontMode.highlight(1);
		} else {
			fontMode.highlight(0);
		}
	}
	
	/**
	 * Yes charges 20 gold, fully heals the player and plays a sound, but only if the player is
	 * wounded; no closes the dialog without doing anything.
	 */
	public void restDialog(final Player player, MouseMapper mouseMapper, final SoundManager soundManager) {
		List<ClickableButton> buttons = new ArrayList<ClickableButton>();
		ClickableButton yesButton = new ClickableButton("rest_yes") {
			
			/**
			 * @inheritDoc 
			 */
			public void click() {
				if (player.getAttributes().isWounded()) {					
					player.spendGold(20);
					player.getAttributes().fullyHeal();
					player.heartBeat(soundManager);
					soundManager.play(22, 0.5f, false);	
				}				
			}
		};
		
		ClickableButton noButton = new ClickableButton("rest_no") {
			
			/**
			 * @inheritDoc 
			 */
			public void click() {
				//NO-OP		
			}
		};
		
		buttons.add(yesButton);
		buttons.add(noButton);
		
		new ConfirmDialog(screen, buttons, player, mouseMapper, LangTranslator.translate("want_to_rest"));
	}

	public boolean isMainMenuRequested() {		
		return mainMenuRequested;
	}

	/**
	 * Does nothing while a slide is running. A fully open window (position at or above 0) closes
	 * and returns to the save-slot view; otherwise it opens, showing and refreshing the slots.
	 */
	public void toggleOptions() {
		if (optionsDir == 0) {
			if (optionsPos >= 0) {
				optionsDir = -1;	
				showIngameOptions(false);
			} else {
				optionsDir = 1;
				setStoragePanels(true);
				refreshStoragePanels();
			}
		}		
	}
	
	public void enableOptions(boolean enable) {
		options.setVisible(enable);
	}

	/**
	 * Moves the skills icon to y 170 or y 35, along with the life bar position.
	 */
	public void setHealthBarToLowPosition(boolean low) {
		lifeBar.setToLowPosition(low);
		if (low) {
			skills.set(10, 170);
		} else {
			skills.set(10, 35);
		}
	}
	
	/**
	 * Each panel is cleared with null, then given the first save file name that starts with
	 * "savegame" + its index. For example, the files ["savegame2_a"] fill slot 2 and leave slots
	 * 0, 1 and 3 empty.
	 */
	public void refreshStoragePanels() {
		String[] saveGames = ManagerProvider.getManager(ContentManager.class).getSaveFiles();
				
		for (int i = 0; i < storagePanels.length; i++) {
			StoragePanel panel = storagePanels[i];
			panel.update(null);
			for (String saveGame : saveGames) {
				if (saveGame.startsWith("savegame" + i)) {
					panel.update(saveGame);
					break;
				}
			}
		}		
	}
	
	/**
	 * Puts each save-slot panel into debug mode and shows the debug settings button.
	 */
	public void enableDebugMode() {
		for (int i = 0; i < storagePanels.length; i++) {			
			storagePanels[i].debugMode(true);
			debugSettings.setVisible(true);
		}
	}
	
	/**
	 * The caller calls this after handling a main-menu request, so the flag does not fire again.
	 */
	public void reset() {		
		mainMenuRequested = false;
	}
	
	private void setMainMenuRequested(boolean mainMenuRequested) {
		this.mainMenuRequested = mainMenuRequested;
	}
	
	/**
	 * Yes sets the main-menu flag and no clears it. The dialog gets no player and no mouse mapper,
	 * unlike restDialog.
	 */
	private void mainMenuDialog() {
		List<ClickableButton> buttons = new ArrayList<ClickableButton>();
		ClickableButton yesButton = new ClickableButton("exit_yes") {
			
			/**
			 * @inheritDoc 
			 */
			public void click() {
				setMainMenuRequested(true);			
			}
		};
		
		ClickableButton noButton = new ClickableButton("exit_no") {
			
			/**
			 * @inheritDoc 
			 */
			public void click() {
				setMainMenuRequested(false);		
			}
		};
		
		buttons.add(yesButton);
		buttons.add(noButton);
		
		new ConfirmDialog(screen, buttons, null, null, LangTranslator.translate("want_to_exit"));
	}

	/**
	 * Slot 0 stands for all four; nothing changes when its visibility already matches.
	 */
	private void setStoragePanels(boolean visible) {
		if (storagePanels[0].isVisible() != visible) {
			for (int i = 0; i < storagePanels.length; i++) {
				storagePanels[i].setVisible(visible);
			}
		}
	}

}
