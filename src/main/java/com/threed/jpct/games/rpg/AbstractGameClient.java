/*
 * Runs one game client frame by frame. render() applies deferred settings, runs any queued save or
 * load, and advances movies. It then steps the player, the weapons and the current level (the
 * wilderness or a dungeon), and draws either a full-screen panel or the 3D scene, which may go
 * into a blur texture first. Portals only flag a level change through locationChanged;
 * checkPreLocationSwitch and checkLocationSwitch carry it out later, and justSwitched and
 * switchCalled stop the switch from repeating on the frames right after it. Save and load requests
 * wait in a single GameStateRequest that render() executes, and loading always restores the
 * initial state before the chosen slot. persist, restore and getPersistableChildren must keep the
 * same field order.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.MouseMapper;
import com.threed.jpct.games.gui.glfont.GLMultiFont;
import com.threed.jpct.games.rpg.book.Book;
import com.threed.jpct.games.rpg.book.BookControl;
import com.threed.jpct.games.rpg.character.Attributes;
import com.threed.jpct.games.rpg.character.CharacterControl;
import com.threed.jpct.games.rpg.character.Leveler;
import com.threed.jpct.games.rpg.character.SkillTree;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.cutscene.Cinema;
import com.threed.jpct.games.rpg.cutscene.Movie;
import com.threed.jpct.games.rpg.dialog.DialogBroker;
import com.threed.jpct.games.rpg.dialog.DialogControl;
import com.threed.jpct.games.rpg.dialog.Tome;
import com.threed.jpct.games.rpg.entities.DungeonEntrance;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.EntityPool;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.entities.Portal;
import com.threed.jpct.games.rpg.entities.Weapon;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonDoor;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonPart;
import com.threed.jpct.games.rpg.entities.dungeon.Lever;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.event.BroadcastReceiver;
import com.threed.jpct.games.rpg.event.Broadcaster;
import com.threed.jpct.games.rpg.event.Messenger;
import com.threed.jpct.games.rpg.inventory.ContainerControl;
import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.map.MapControl;
import com.threed.jpct.games.rpg.map.MapLocation;
import com.threed.jpct.games.rpg.menu.MenuControl;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableList;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.Persistor;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.quests.QuestBroker;
import com.threed.jpct.games.rpg.quests.QuestStateListener;
import com.threed.jpct.games.rpg.sound.Musics;
import com.threed.jpct.games.rpg.sound.MuteSoundManager;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.Blits;
import com.threed.jpct.games.rpg.ui.Feedbacker;
import com.threed.jpct.games.rpg.ui.ingame.DamageIndicator;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;
import com.threed.jpct.games.rpg.ui.ingame.MiniMap;
import com.threed.jpct.games.rpg.ui.inventory.EventDivider;
import com.threed.jpct.games.rpg.ui.inventory.InventoryConfig;
import com.threed.jpct.games.rpg.util.BoundingBox;
import com.threed.jpct.games.rpg.util.Debugger;
import com.threed.jpct.games.rpg.util.FileUtils;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.transients.HeavyRain;
import com.threed.jpct.games.rpg.xml.DungeonReader;
import com.threed.jpct.games.rpg.xml.SkillTreeReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractGameClient implements LocationChangeListener, BroadcastReceiver, Persistable {
	
	/**
	 * Target of all clears, blits and scene rendering; setDeadMode and checkRenderTarget also
	 * redirect it to blurTexture and back.
	 */
	protected FrameBuffer fb = null;

	protected int width = 0;
	protected int height = 0;
	
	protected int fps = 0;
	protected int lfps = 0;	
	
	protected int frameCounter = 0;
	protected long time = System.currentTimeMillis();
		
	/**
	 * Counts frames that went through the 3D scene path of render(); frames owned by a full-screen
	 * panel are not counted.
	 */
	protected int its;
	
	protected boolean doloop = true;
	protected boolean initial = true;
	
	protected Ticker ticker = new Ticker(20);
	
	protected Player player = null;

	protected ViewManager viewManager = null;	
	protected PlayerRenderer playerRenderer = null;
	
	protected HeavyRain rain = null;	
		
	/**
	 * Non-null from construction, so the sound calls in init(), the toggles and the quest listener
	 * work whichever sound manager is later assigned.
	 */
	protected SoundManager soundManager = new MuteSoundManager();	
	
	protected Camera camera = null;
	
	protected InventoryControl inventory = null;
	protected MapControl map = null;	
	protected CharacterControl character = null;
	protected ContainerControl containerControl = null;	
	protected BookControl book = null;
	protected DialogControl dialog = null;
	protected MenuControl menu = null;
	
	protected SkillTree skillTree = null;
	protected DamageIndicator damageIndicator = null;
	protected MiniMap miniMap = null;
	
	/**
	 * Set by NEAR_BY broadcasts in process(BroadcastEvent, Player) and cleared by nothingNearBy on
	 * every frame with elapsed time, so it only holds an entity reported since that clear.
	 */
	protected Entity nearBy = null;
	
	/**
	 * Set by the "exit" icon event; render() consumes it on its next call and runs exitBuilding().
	 */
	protected boolean exitRequested = false;	
	
	protected boolean initialized = false;
	
	/**
	 * Portal reported by the last locationChanged call; switchLocation reads it and clears it, and
	 * null makes switchLocation treat the target as 1, the wilderness branch.
	 */
	protected Portal newLocation = null;
	
	/**
	 * Pending save or load; save() and load() refuse a new one while this is non-null, so at most
	 * one waits at a time until processRequests clears it.
	 */
	protected GameStateRequest request = null;
	
	/**
	 * Dead-mode flag; while it is true and no blocking movie plays, render() draws the scene into
	 * blurTexture and blits it back to the screen.
	 */
	protected boolean showBlurred = false;
	
	protected SimpleVector tmp = new SimpleVector();
	
	protected Movie movie = null;	
	
	/**
	 * Detail level in effect; newDetailLevel holds a pending value, with -1 meaning none, which
	 * render() applies through setDetailLevelInternal at the start of the next frame.
	 */
	protected float detailLevel = 1f;	
	protected float newDetailLevel = -1f;
	
	/**
	 * Pending font choice, null when none; render() applies it, and saveSettings writes it in
	 * preference to Settings.simpleFont so a choice not yet applied is still stored.
	 */
	protected Boolean newFontMode = null;	
	/**
	 * Filled by loadSettings from the fifth settings byte, or set to false when that byte or an
	 * earlier optional byte cannot be read.
	 */
	protected Boolean newMusicMode = null;	
		
	protected boolean debugMode = false;	
	
	/**
	 * Decorates a dungeon only the first time it is loaded (isJustLoaded): it fills its gold,
	 * populates monsters, places treasure and loot, then locks it. The level argument is cast to
	 * Dungeon, so only dungeons may be passed. The callers in this class pass null for the corral,
	 * gardener, real-estate and dungeon-master arguments.
	 */
	protected DungeonReader dungeonReader = new DungeonReader() {
		
		@Override
		public void process(Level level, AbstractCorral corral, AbstractGardener gardener, AbstractReelEstate reelEstate, 
				AbstractTreasury treasury, AbstractGrabBag grabBag, AbstractDungeonMaster dungeonMaster, AbstractMonsterLair monsterLair, AbstractGoldMine goldMine) {
			Dungeon dungeon = (Dungeon) level;
			
			if (dungeon.isJustLoaded()) {
				Logger.log("Adding stuff to the dungeon...");
				dungeon.fillGoldMine(goldMine);		
				populate(level, monsterLair);				
				place(level, reelEstate, treasury, grabBag, dungeonMaster);
				lock(level);
			}							
		}
	};	
		
	/**
	 * Camera direction and position from the last frame that ran the full plant pass; while both
	 * stay equal, render() only calls processPlantsOnly.
	 */
	protected SimpleVector oldCam = new SimpleVector();
	protected SimpleVector oldPos = new SimpleVector();
		
	protected Wilderness wilderness = null;
	protected Dungeon dungeon = null;
	protected Level currentLevel = null;
	
	/**
	 * justSwitched is true for the check after a switch and makes switchLocation ignore a new
	 * portal; doSwitch marks a pending portal and is cleared by render() on frames with elapsed
	 * time.
	 */
	protected boolean justSwitched = false;
	protected boolean doSwitch = false;
	
	protected Book questBook = null;
	
	protected GameIcons gui = null;	
	protected MouseMapper mouseMapper = null;
	
	protected AbstractGrabBag grabBag = null;	
	protected AbstractGoldMine goldMine = null;
	protected AbstractMonsterLair monsterLair = null;	
	protected AbstractTreasury treasury = null;
	
	protected DropProcessor dropProcessor = null;
	
	/**
	 * Cleared when a click was used to close a panel or hit something in a pick, so that click
	 * does not pick again; checkClicked sets it back once the player reports no click (x of -1).
	 */
	protected boolean readyToPick = true;
	
	private SimpleVector tmp1 = new SimpleVector();	
	private SimpleVector tmp2 = new SimpleVector();	
	
	/**
	 * True while the initial state is restored inside internalLoad; restore() then skips music,
	 * entity hiding and the level switch, because the requested slot is restored right after.
	 */
	private boolean initialLoadMode = false;
	
	/**
	 * Render target for dead mode, fetched from the content manager in initMore.
	 */
	private Texture blurTexture = null;
	
	/**
	 * Set whenever switchLocation runs, copied into justSwitched by checkLocationSwitch and reset
	 * by render() on frames with elapsed time.
	 */
	private boolean switchCalled;
	
	/**
	 * Areas that isInCity tests against the player position with Y ignored; the Y range of each
	 * box is -99999 to 99999.
	 */
	private BoundingBox[] cityLimits = new BoundingBox[]{
			new BoundingBox(12174, 15168, -99999,  99999,  3909,  6265),  
			new BoundingBox(21892, 24998, -99999,  99999,  21502,  25841),  
			new BoundingBox(3759,   5981, -99999,  99999,  27408,  30492),  
	};
	
	/**
	 * Slot of the state saved in initMore right after setup; each load restores it first, and
	 * loadGameFromFile only accepts slots below it.
	 */
	private static final int DEFAULT_GAME_STATE = 9999;
	
	/**
	 * Needs gui to be set before the first quest change, since the listener highlights quests
	 * through it. The quest sound is only played when hasPassed(56, 2000) allows it. The quest
	 * icon is only highlighted when the change asks for a reformat.
	 */
	public void init() {		
		damageIndicator = new DamageIndicator();
		skillTree = new SkillTreeReader().readSkillTree();
		questBook = BookControl.createQuestBook();
		QuestBroker.setListener(new QuestStateListener() {
			
			@Override
			public void questChanged(boolean reformat, boolean added) {		
				if (soundManager.hasPassed(56, 2000)) {
					soundManager.play(56, 1.0f, false);
				}
				
				if (reformat) {
					gui.highlightQuests(true);					
				}
				
			}
		});	
		
		// getFileName(3) yields "savegame3", the name handed to the debugger for its replacement
		// saves.
		Debugger.copyReplacementSaves(getFileName(3));				
	}
	
	/**
	 * Requires playerRenderer, viewManager, wilderness and player to be set. The game starts in
	 * the wilderness, and the NEAR_BY registration is what feeds process(BroadcastEvent, Player).
	 */
	public void createLevel() {
		playerRenderer.createWeaponViews(viewManager);
		
		//Init levels
		wilderness.addLocationChangeListener(this);
		currentLevel = wilderness;
		player.setCurrentLevel(currentLevel);
		
		Broadcaster.addReceiver(this, BroadcastEvent.NEAR_BY);
	}
	
	/**
	 * Only records the value; render() applies it through setDetailLevelInternal on its next call.
	 */
	public void setDetailLevel(float detailLevel) {
		newDetailLevel = detailLevel;
	}
	
	public float getDetailLevel() {
		return detailLevel;
	}
	
	public void setSensivity(int sens) {
		Settings.controlSensivity = sens;
		gui.setSensivity(sens);
	}	
	
	public void setFontMode(boolean simpleFont) {
		newFontMode = simpleFont;
	}
	
	/**
	 * Called by a level when the player uses a portal; it only flags the change, and
	 * checkLocationSwitch does the actual switch.
	 */
	public void locationChanged(Portal portal) {		
		doSwitch = true;
		newLocation = portal;		
	}
	
	public boolean switchLocation() {		
		// A portal reported on the check right after a switch is dropped and the flags stay set,
		// so the player cannot bounce straight back through the portal on the destination side.
		if (justSwitched) {
			newLocation = null;			
			justSwitched = true;
			switchCalled = true;
			return false;
		}				
		
		soundManager.mute(6);
		soundManager.mute(7);
		soundManager.stop(83);
		
		// Target from the portal, or 1 without one. Anything above 1 reads that dungeon id, so a
		// portal target of 3 loads dungeon 3, while 1 or no portal leaves the dungeon for the
		// wilderness.
		int target = (newLocation != null) ? newLocation.getPortalTarget() : 1;		
		if (target > 1) {
			//Go into dungeon
			if (soundManager.hasPassed(60, 1000)) {
				soundManager.play(60, 0.7f, false);
			}
			
			// When the player is already in dungeon mode, this is a move between dungeons. The
			// player's state is backed up before reading, exit and then enter are run on the new
			// dungeon, and the backup is restored instead of aligning the orientation.
			boolean leave = player.isDungeonMode();
			Object[] data = player.backup();
			dungeonReader.clear();
			dungeon = dungeonReader.readDungeon(target, viewManager, soundManager);
			dungeonReader.process(dungeon, null, null, null, treasury, grabBag, null, monsterLair, goldMine);
			treasury.markBlocks(dungeon.getMapProvider(), viewManager, dungeon);
			TextureManager.getInstance().preWarm(fb);		
			gui.setMapVisible(true);
			currentLevel = dungeon;
			dungeon.addLocationChangeListener(this);
			if (leave) {
				dungeon.exit(player);
			}
			dungeon.enter(player);
			if (!leave) {
				dungeon.alignOrientation(player);
			} else {
				player.restore(data);
			}
			// newLocation is non-null here, because a target above 1 can only come from a portal;
			// a null destination keeps the position set by enter().
			Point p = newLocation.getDestination();
			if (p != null) {
				player.setPosition(new SimpleVector(p.x, player.getPosition().y, p.z));
			}			
			dungeonReader.clear();
			// The minimap switches to dungeon drawing, sized by the dungeon's map provider.
			miniMap.setDungeon(true, map, dungeon.getMapProvider().getMaxSize());
		} else {
			//Get out of a dungeon
			dungeon.exit(player); 
			dungeon = null;
			gui.setMapVisible(true);
			currentLevel = wilderness;
			DungeonEntrance entrance = wilderness.getClosestEntrance(player);
			if (entrance != null) {
				player.alignOrientation(entrance, 0f);
			}
			miniMap.setDungeon(false, map);
		}
		
		player.setCurrentLevel(currentLevel);
		
		newLocation = null;
		
		// Both flags are set so checkLocationSwitch makes justSwitched true and the next portal
		// report is ignored.
		justSwitched = true;
		switchCalled = true;
		
		return true;
	}
	
	public void redrawMap() {
		if (miniMap != null) {
			miniMap.forceRedraw();
		}
	}
	
	public void toggleTime() {
		wilderness.toggleTime();
	}
	
	public void toggleRain() {
		rain.toggle();
	}
	
	/**
	 * The click that closed the container is consumed and the player waits for release;
	 * readyToPick is cleared so the same click does not start a pick in the scene.
	 */
	public void closeContainer() {
		containerControl.redeployInContainer();
		containerControl.setVisible(false);
		player.consumeClick();	
		player.setWaitForRelease(true);
		readyToPick = false;
	}
	
	public void closeDialog() {
		dialog.setVisible(false);
		player.consumeClick();
		player.setWaitForRelease(true);
		readyToPick = false;
	}
	
	public void toggleInventory() {
		// In a shop building, opening enters the shop before the flip, and the second check then
		// sees a hidden inventory and does nothing. Closing, with the inventory visible and in the
		// shop, leaves the shop first and then hides it.
		if (player.getCurrentBuilding() != null) {
			if (player.getCurrentBuilding().isShop()) {
				if (!inventory.isVisible() && !inventory.isInShop()) {
					wilderness.getInterior().disableSounds(soundManager);
					inventory.enterShop(player.getCurrentBuilding().getNpc());
				}
				
				if (inventory.isVisible() && inventory.isInShop()) {
					wilderness.getInterior().enableSounds(soundManager);
					inventory.leaveShop();
				}					
			}
		}					

		soundManager.mute(6);
		soundManager.mute(7);
		InventoryConfig.transparency = 30;			
		inventory.setVisible(!inventory.isVisible());

		// A visible inventory disables container, dialog and book; hiding it re-enables them and
		// sets a 1350 ms timeout on the current weapon.
		if (inventory.isVisible()) {
			setSpecialGui(false);
		} else {
			setSpecialGui(true);
			if (player.getCurrentWeapon() != null) {
				player.getCurrentWeapon().setTimeout(1350L);	
			}				 
		}
		player.resetControls();
		gui.setVisible(!inventory.isVisible());
		soundManager.play(14, 0.7f, false);
		Logger.log("Inventory is: " + ((inventory.isVisible()) ? "visible" : "hidden"));
	}
	
	/**
	 * Opening loads the known quests into the quest book and disables the dialog so the two do not
	 * compete; closing re-enables the dialog. consumeClick(300) passes 300 to GUI.lock.
	 */
	public void toggleBook() {
		soundManager.mute(6);
		soundManager.mute(7);
				
		book.reset();
		book.setVisible(!book.isVisible());		
		
		if (book.isVisible()) {
			book.setQuestTexts(QuestBroker.getKnownQuests(), questBook, false);
			book.setBook(questBook);
			dialog.disable();
		} else {			
			dialog.enable();
		}	
		
		player.resetControls();
		soundManager.play(17, 0.2f, false);						
		consumeClick(300);
		Logger.log("Book is: " + ((book.isVisible()) ? "visible" : "hidden"));
	}
	
	/**
	 * Toggles the character window and hides the HUD while it is open; setSpecialGui blocks or
	 * restores container, dialog and book.
	 */
	public void toggleCharacter() {
		soundManager.mute(6);
		soundManager.mute(7);
		
		character.setVisible(!character.isVisible());
		player.resetControls();
		gui.setVisible(!character.isVisible());
		soundManager.play(14, 0.7f, false);	
		
		if (character.isVisible()) {
			setSpecialGui(false);
		} else {
			setSpecialGui(true);
		}
		
		Logger.log("Character window is: " + ((character.isVisible()) ? "visible" : "hidden"));		
	}
	
	/**
	 * Same flow as toggleCharacter for the map panel.
	 */
	public void toggleMap() {
		soundManager.mute(6);
		soundManager.mute(7);
		
		map.setVisible(!map.isVisible());
		player.resetControls();
		gui.setVisible(!map.isVisible());
		soundManager.play(14, 0.7f, false);
		
		if (map.isVisible()) {
			setSpecialGui(false);
		} else {
			setSpecialGui(true);
		}
		
		Logger.log("Map is: " + ((map.isVisible()) ? "visible" : "hidden"));
	}
	
	public void travel(MapLocation location) {
		// Wraps the location in a new SimpleVector before handing it to the player.
		player.setPosition(new SimpleVector(location.getLocation()));
	}
	
	/**
	 * Ignored while a dialog is open; the attack sound and attack mode are only set when
	 * player.attack() reports success.
	 */
	public void attack() {	
		if (dialog.isVisible()) {
			return;
		}
		
		if (player.attack()) {		
			soundManager.playAttackSound(player.getCurrentWeapon());
			gui.setAttackMode(true);			
		}
	}
	
	/**
	 * Non-silent variant, which plays the exit sound.
	 */
	protected void exitBuilding() {
		exitBuilding(false);
	}
	
	/**
	 * Re-enables and hides the dialog, stops sound 12 and, unless silent, plays sound 11 from a
	 * point 20 units off the player on x and z. It then leaves indoor mode and passes 200 to
	 * GUI.lock so the exit click does not act again. The silent form is used when a movie forces
	 * the player out.
	 */
	protected void exitBuilding(boolean silent) {
		if (dialog.isDisabled()) {
			dialog.enable();
		}
		
		if (dialog.isVisible()) {
			dialog.setVisible(false);
		}
		
		soundManager.stop(12);
		SimpleVector pos = new SimpleVector(player.getPosition());
		pos.x-=20;
		pos.z-=20;
		if(!silent)
			soundManager.play(11, pos, player.getPosition(), player.getRotation().getZAxis(tmp1), 0.015f, 500, true, false);
		gui.setIndoorMode(player, false);
		currentLevel.exitBuilding(player);	
		consumeClick(200);
	}
	
	public void processWeapons(long time) {
		// Indoors no weapon is handled. While a container, dialog or book is open, moveWeapon is
		// still called from here.
		if (currentLevel.isIndoor()) {
			return;
		}
		
		if (containerControl.isVisible() || dialog.isVisible() || book.isVisible()) {
			currentLevel.moveWeapon(time, player, monsterLair);
		}
		
		Weapon weapon = player.getCurrentWeapon();				
		// The attack icon shows attack mode whenever no attack is possible: the player is
		// attacking, has no weapon, or the weapon is not ready.
		if (player.isAttacking() || weapon == null || !weapon.isReady()) {
			gui.setAttackMode(true);			
		} else {
			gui.setAttackMode(false);																								
		}
	}
	
	/**
	 * True when any full-screen or modal element is up, the player is indoors, or a blocking movie
	 * plays; internalSave and internalLoad refuse to run then. An exception during the checks,
	 * such as one from a panel field that is still null, yields false.
	 */
	public boolean isBlockingUiVisible() {
		try {
			if (map.isVisible() || inventory.isVisible() || containerControl.isVisible() || dialog.isVisible() || book.isVisible() || currentLevel.isIndoor() || character.isVisible() || menu.isVisible() || (movie != null && movie.isBlocking())) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		
		return false;
	}
	
	/**
	 * Acts only when the mode changes. Entering dead mode closes each open panel through its own
	 * toggle or close method, so their click and GUI side effects run, and mutes sounds and hides
	 * the quickslots. It then strips shield and weapon, adds 80 to the player's y position and
	 * processes the player once. Leaving restores the screen as render target and shows the
	 * quickslots again.
	 */
	public void setDeadMode(boolean blurred) {
		if (showBlurred != blurred) {
			showBlurred = blurred;
			if (showBlurred) {
				//Close all still open dialogs...
				if (map.isVisible()) {
					toggleMap();
				}
				
				if (character.isVisible()) {
					toggleCharacter();
				}
				
				if (inventory.isVisible()) {
					toggleInventory();
				}
				
				if (dialog.isVisible()) {
					closeDialog();
				}
				
				if (book.isVisible()) {
					toggleBook();
				}
				
				if (containerControl.isVisible()) {
					closeContainer();
				}
				
				soundManager.mute(6);
				soundManager.mute(10);
				soundManager.stop(83);
				
				containerControl.setQuickslotGui(false);
				
				fb.setVirtualDimensions(fb.getWidth(), fb.getHeight());
				player.setCurrentShield(null, viewManager);
				player.setCurrentWeapon(null, viewManager);
				player.getPosition().y+=80;
				player.process(camera, null, null, 1);
			} else {
				fb.setRenderTarget(null);
				containerControl.setQuickslotGui(true);
			}
		}
	}
	
	public boolean isDeadMode() {
		return showBlurred;
	}
	
	public void render(long elaps) {	
		
		//Compile pending shader programs
		ManagerProvider.getManager(ShaderProvider.class).compile(fb);
		
		// Settings changed from UI callbacks are applied here, at the start of a frame, rather
		// than where they were chosen.
		if (newDetailLevel > -1) {
			setDetailLevelInternal(newDetailLevel);
		}
		
		if (newFontMode != null) {
			setFontModeInternal(newFontMode);
		}
		
		if (QuestBroker.isReOrdered()) {
			reFormatBook();
		}							
		
		boolean renderBlurred = false;
		
		// Blurred drawing is only used in dead mode while no blocking movie plays;
		// checkRenderTarget resolves it later in the same frame.
		if (showBlurred && (movie == null || !movie.isBlocking())) {
			fb.setRenderTarget(blurTexture);
			renderBlurred = true;
		}
								
		if (gui == null) {
			//insufficient data for processing...
			return;
		}
		
		if (gui.isMainMenuRequested()) {
			resetGameAndPlayer();
		}
		
		// Queued save or load runs before the movie and player are processed, so the rest of the
		// frame sees the restored state.
		processRequests();
		
		checkMovie();
		
		// Switch flags are cleared only on frames with elapsed time, so a zero-elapsed frame keeps
		// a pending switch and the justSwitched guard.
		if (elaps > 0) {
			doSwitch = false;
			switchCalled = false;
		}
		
		if (exitRequested) {
			exitRequested = false;
			exitBuilding();
		}
		
		playMovie();		
		
		gui.setDeadMode(player.isDead());
		
		// nearBy is cleared before the level is processed, so NEAR_BY broadcasts sent during this
		// frame fill it again.
		nothingNearBy(elaps);
		
		processPlayer(elaps);
		
		processWeapons(elaps);		
		
		checkClicked();	
		
		camera = currentLevel.getCamera();
						
		// A true result means an inventory, map, character panel or blocking movie owns the frame;
		// the scene is neither processed nor drawn, and only the blur target is resolved.
		if (renderGui()) {
			checkRenderTarget(renderBlurred);
		} else {			
			if (!currentLevel.isIndoor()) {
				if (currentLevel.getLevelType() == LevelType.WILDERNESS) {
					wilderness.processLighting(elaps, rain.isVisible());
					if (elaps > 0) {
						viewManager.newFrame();					
						// Camera direction and position are compared with the values stored at the
						// last full plant pass; if both match only processPlantsOnly runs,
						// otherwise processPlants runs and the new values are stored.
						if (oldCam.equals(camera.getDirection(tmp1)) && oldPos.equals(camera.getPosition(tmp2))) {
							wilderness.getGardener().processPlantsOnly(player, viewManager, elaps);
						} else {
							wilderness.processPlants(elaps, player);
							oldCam.set(camera.getDirection(tmp1));
							oldPos.set(camera.getPosition(tmp2));
						}												
					} 
					wilderness.processFlowers(elaps, player);
					wilderness.process(elaps, player, monsterLair);
				} else {
					if (elaps > 0) {
						viewManager.newFrame();
					}					
				}									
				
				processItemDrops();																		
				currentLevel.process(elaps, player, fb, goldMine, grabBag, monsterLair, treasury, gui, inventory, soundManager);						
								
				if (elaps > 0) {					
					rain.processEffects(soundManager);					
					dialog.process(fb, elaps, inventory);				
				}					
				
				playerRenderer.renderPlayer(currentLevel.getWorld(), player, viewManager, elaps);	
			} else {			
				if (elaps > 0) {
					viewManager.newFrame();
				}
				
				gui.setIndoorMode(player, true);				
				currentLevel.process(elaps, player, fb, goldMine, grabBag, monsterLair, treasury, gui, inventory, soundManager);	
				
				if (!book.isVisible()) {
					PickResult result = currentLevel.pick(fb, player.getXClick(), player.getYClick(), inventory, containerControl, dialog, player, null, soundManager);
					if (result != null && result.pickType != PickHandler.PICKED_NOTHING) {
						player.setWaitForRelease(true);
						consumeClick(0);
						readyToPick = false;
						checkForShop(result);
					} 
				}
				
				if (elaps > 0) {
					dialog.process(fb, elaps, inventory);
				}				
			}		
			
			Ticker.resetShaderTime();		
			currentLevel.render(fb);	
			
			// The blurred scene is blitted back before rain and the damage indicator are drawn, so
			// those overlays land on the screen directly and are not blurred.
			checkRenderTarget(renderBlurred);
			
			if (currentLevel.getLevelType() == LevelType.WILDERNESS) {
				rain.update(fb, elaps);
			}					
								
			damageIndicator.process(fb, elaps);	
			
			its++;				
		}					
	}
	
	/**
	 * Reloads the known quests with reformatting, clears the pages and lays the quest book out
	 * again; render() calls it whenever QuestBroker reports a reorder.
	 */
	private void reFormatBook() {
		book.setQuestTexts(QuestBroker.getKnownQuests(), questBook, true);
		book.clearPages(questBook);
		book.reFormat(questBook);
	}
	
	/**
	 * The blit starts at the bottom row with a negative height, which flips the texture vertically
	 * while scaling it to the full frame buffer. Clearing only the depth buffer afterwards keeps
	 * the picture but stops the scene's depth from hiding overlays drawn later.
	 */
	private void checkRenderTarget(boolean renderBlurred) {
		if (renderBlurred) {
			fb.setRenderTarget(null);
			fb.blit(blurTexture, 0, 0, 0, fb.getHeight(), blurTexture.getWidth(), blurTexture.getHeight(), fb.getWidth(), -fb.getHeight(), -1, false);	
			fb.clearZBufferOnly();
		}
	}
	
	private void processRequests() {
		// Nothing runs while the player is scripted. A new request has cnt 1, so the first
		// eligible frame only counts it down to 0 and the next frame executes it.
		if (request != null && !player.isScripted()) {
			if (request.cnt > 0) {
				request.cnt--;
				return;
			}
			
			if (request.loadRequest != -1) {								
				internalLoad(request.loadRequest);
				player.assignAttributes(request.attrs);
				// Attributes are only present for a new game, so the welcome message and intro
				// movie are limited to that case.
				if (request.attrs != null) {
					gui.addMessage(LangTranslator.translate("welcome"));
					Cinema.scheduleMovie("introsequence");
				}
				
				// The request is cleared even when internalLoad or internalSave declined because
				// of a blocking UI or a dead player.
				request = null;
			} else if (request.saveRequest != -1) {
				internalSave(request.saveRequest, true);
				request = null;
			}
		}
	}
	
	private void playMovie() {
		// When no movie plays or the last one is done, the next scheduled one starts; the player
		// is first taken out of any building, silently.
		if (movie == null || movie.isDone()) {
			String next = Cinema.getNextMovie();
			if (next != null) {
				if (currentLevel.isIndoor()) {
					exitBuilding(true);
				}
				
				playMovie(next);
			}							
		}			
	}
	
	/**
	 * Advances the running movie. Once it is done, the building is left and music reselected only
	 * when nothing else is queued. A queued movie keeps the finished one in place, so playMovie()
	 * starts the next on the same frame.
	 */
	private void checkMovie() {
		if (movie != null) {
			movie.process(player);						
			if (movie.isDone()) {
				if (currentLevel.isIndoor() && !Cinema.hasNext()) {
					exitBuilding(true);
				}
				
				if (!Cinema.hasNext()) {	
					movie = null;	
					selectMusic();
				}	
				
				Logger.log("Finished playing movie!");
			} 
		}			
	}
	
	/**
	 * Called when the GUI asks for the main menu; an inactive player makes ui() show the menu
	 * again.
	 */
	private void resetGameAndPlayer() {				
		player.setActive(false);
		player.setCurrentShield(null, viewManager);
		player.setCurrentWeapon(null, viewManager);
		gui.reset();
		menu.reset();
	}
	
	/**
	 * Checks in priority order: inventory, map, character panel, blocking movie, menu. Only the
	 * first three clear the frame and draw themselves. The menu is drawn without ending the frame,
	 * so its branch still returns false.
	 */
	private boolean renderGui() {
		if (inventory.isVisible()) {
			fb.clear();			
			inventory.process(fb, player, grabBag, currentLevel, camera);	
			return true;
		} else if (map.isVisible()) {
			fb.clear();
			map.process(fb, player, currentLevel.isDungeon() ? dungeon : wilderness.getTerrain());
			return true;			
		} else if (character.isVisible()) {
			fb.clear();
			character.process(fb);	
			return true;
		} else if ((movie != null && !movie.isDone() && movie.isBlocking())) {
			return true;
		} else if (menu.isVisible()) {
			//The menu is processed on top of the scene, so the scene still gets rendered.
			menu.process(fb);
		}
		
		return false;
	}
	
	/**
	 * Only a shop owner with a non-zero shop type opens the inventory, and only when not already
	 * in the shop; toggleInventory then enters the shop of the current building.
	 */
	protected void checkForShop(PickResult pr) {
		if (pr.pickType == PickHandler.PICKED_SHOP_OWNER) {
			Npc npc = (Npc) pr.pickedEntity;
			if (npc.getShopType() != 0) {
				if (!inventory.isInShop()) {
					toggleInventory();
				}
			}		
		}
	}
	
	private void processItemDrops() {
		// An item dragged out of the inventory is dropped into the world at the current mouse
		// position, then the drop processor is told it is done.
		if (dropProcessor.getItemToDrop() != null) {
			Item item = dropProcessor.getItemToDrop();
			inventory.drop(item);
			grabBag.drop(player, currentLevel, fb, camera, mouseMapper.getMouseX(),  mouseMapper.getMouseY(), item); 
			dropProcessor.dropped();
		}
		
		// Quest rewards that found no inventory space are dropped at the bottom centre of the
		// screen; on an 800 by 480 buffer that is x 400, y 470.
		if (QuestBroker.getItemsToDrop().size() > 0) {
			List items = QuestBroker.getItemsToDrop();
			for (int i = 0; i < items.size(); i++) {
				Logger.log("No space left in inventory...dropping item: " + ((Item) items.get(i)).getId());
				grabBag.drop(player, currentLevel, fb, camera, fb.getWidth() >> 1,  fb.getHeight() - 10, (Item) items.get(i));
			}
			
			QuestBroker.dropped();
		}
	}
	
	private void setSpecialGui(boolean enable) {
		if (enable) {
			containerControl.enable();
			dialog.enable();
			book.enable();
			
			// When the dialog and the book are both open, the dialog stays disabled so the book
			// keeps input.
			if (dialog.isVisible() && book.isVisible()) {
				dialog.disable();
			}
		} else {
			containerControl.disable();
			dialog.disable();
			book.disable();
		}
	}	
	
	private void checkClicked() {
		if (!readyToPick) {
			if (player.getXClick() == -1) {
				readyToPick = true;
			}
		}
	}
	
	/**
	 * Clears the player's click and the mouse mapper state and locks the GUI, passing the time to
	 * GUI.lock.
	 */
	protected void consumeClick(long time) {
		player.consumeClick();
		mouseMapper.resetState();
		GUI.lock(time);
	}
	
	/**
	 * Shows the loading image only when a switch is pending and the previous check did not just
	 * switch, so an ignored repeat shows nothing.
	 */
	public void checkPreLocationSwitch() {
		if (doSwitch) {
			if (!justSwitched) {					
				blitCallback(Blits.LOADING_DUNGEON);
			}
		}
	}
	
	/**
	 * justSwitched takes the value of switchCalled on every call. After a switch it stays true
	 * until a frame with elapsed time clears switchCalled, and the check after that makes it false
	 * again.
	 */
	public void checkLocationSwitch() {
		if (doSwitch) {			
			switchLocation();												
		}
		
		justSwitched = switchCalled;
	}
	
	/**
	 * Receives NEAR_BY broadcasts registered in createLevel and shows the target's name in the
	 * current language.
	 */
	public void process(BroadcastEvent event, Player player) {
		nearBy = event.getTarget(); 
		gui.setNearByText(nearBy.getEntityData().getName(Settings.language));
	}
	
	protected void nothingNearBy(long elaps) {
		if (elaps > 0) {
			this.nearBy = null;
			gui.setNearByText(null);
		}
	}	
	
	/**
	 * Needs currentLevel, player, gui and menu set. It places the camera at a fixed start position
	 * and aligns the player to it.
	 */
	public void initMore() throws Exception {				
		Config.maxLights = 32;

		blurTexture = ManagerProvider.getManager(ContentManager.class).getTexture(32);							
						
		camera = currentLevel.getCamera();
		camera.moveCamera(4, 2000);
		camera.setFOVLimits(0f, 3f);
		camera.setFOV(1.5f);				
		camera.setPosition(21709.39f, -851f, 2691.8455f);
		player.setRotation(camera.getBack().cloneMatrix());
		player.setPosition(camera.getPosition());		
		
		setUpPlayer();
						
		miniMap = new MiniMap();
		
		dropProcessor = new DropProcessor(gui);
		
		EventDivider.getInstance().addListener(dropProcessor);
		
		Logger.log("Saving initial game state!");		
		// The initial state is saved before the menu is shown, because a visible menu counts as a
		// blocking UI and internalSave would refuse.
		internalSave(DEFAULT_GAME_STATE, false);
		
		player.setActive(false);		
		menu.setVisible(true);
		
		ticker.reset();
		
		loadSettings();
		initialized = true;
	}			
	
	protected boolean isInitialized() {
		return initialized;
	}	
			
	/**
	 * Plays the level-up sound and highlights the skills icon only when Leveler reports a new
	 * level.
	 */
	protected void checkPlayerLevel() {
		if (Leveler.checkLevel(player)) {
			soundManager.play(53, 1.0f, false);
			gui.highlightSkills(true);
		}
	}
	
	/**
	 * Returns while an inventory, map or character panel is open, since renderGui already drew the
	 * frame. Otherwise a scripted player gets the movie's UI, which needs movie to be non-null. An
	 * active player gets the HUD and minimap, and an inactive one gets the menu.
	 */
	protected void ui(long elapsed) {
		if (inventory.isVisible() || map.isVisible() || character.isVisible()) {
			return;
		}		
				
		if (player.isScripted()) {
			gui.setVisible(false);
			menu.setVisible(false);
			movie.render(mouseMapper, fb);
		} else if (player.isActive()) {
			gui.setVisible(true);
			menu.setVisible(false);
			menu.setPlayer(null);						
			if (!player.isDead()) {
				if (currentLevel.getLevelType() == LevelType.WILDERNESS) {
					miniMap.render(player, fb, wilderness.getTerrain(), map);
				} else {
					miniMap.render(player, fb, dungeon, null);
				}
				
				gui.setHealthBarToLowPosition(true);
			}
			gui.enableOptions(!dialog.isVisible() && !currentLevel.isIndoor());
			gui.render(fb, player, elapsed);
		} else {
			String newLoad = menu.getToLoad();			
			
			gui.setVisible(false);			
			// The menu hides itself as soon as a file to load is chosen. Its actions are checked
			// in order: new game, load, credits, exit.
			menu.setVisible(newLoad != null ? false : true);			
			menu.setPlayer(player);						
			menu.render(mouseMapper, fb);
			
			if (menu.isNewGame()) {
				startNewGame(menu.getAdditionalAttributes());
			} else if (newLoad != null) {				
				menu.disable();
				loadGameFromFile(newLoad);				
			} else 	if (menu.isShowCredits()) {
				menu.setShowCredits(false);
				Cinema.scheduleMovie("credits");
			} else if (menu.isExit()) {
				menu.setExit(false);
				exit();
			}
		}
		
	}
	
	/**
	 * Writes the current level's entity source, the music, the quest book page and the ids of all
	 * loaded dungeons; restore reads them back in the same order. The children from
	 * getPersistableChildren follow in the stream.
	 */
	public void persist(PersistorStream out) throws Exception {		
		//Level source
		out.write(currentLevel.getEntitySource());
		
		//Music
		out.write(Musics.getCurrentMusic());
		
		//Quest book page number
		out.write(questBook.getPageNumber());
		
		List<Dungeon> dungeons = dungeonReader.getLoadedDungeons();		
		out.write(dungeons.size());
		
		for (Dungeon d : dungeons) {
			out.write(d.getId());
		}						
	}	
	
	@SuppressWarnings("unchecked")
	public void restore(RestorerStream in,	PersistenceContext context) throws Exception {		
		// Reads header values, then flushes dungeon data and preloads each saved dungeon so saved
		// doors and levers have a dungeon to attach to. The children are restored in the same
		// order getPersistableChildren adds them.
		in.skipName();
		
		int level = in.readInt();
		String music = in.readString();
		int pno = in.readInt();
		
		//Clear out leftovers
		Logger.log("Flushing dungeon data...");
		dungeonReader.flush(viewManager, monsterLair, grabBag, treasury);
		
		int size = in.readInt();
		Logger.log("Preloading dungeons...");
		for (int i = 0; i < size; i++) {
			int id = in.readInt();
			preLoadDungeon(currentLevel, id);			
		}
		
		player.restore(in, context);
		treasury.restore(in, context);		
		grabBag.restore(in, context);
		goldMine.restore(in, context);
		miniMap.restore(in, context);
		
		PersistableList doors = (PersistableList) Restorer.restoreNext(in, context);
		restoreDungeonElements(in, context, doors, DungeonDoor.class);
				
		PersistableList levers = (PersistableList) Restorer.restoreNext(in, context);
		restoreDungeonElements(in, context, levers, Lever.class);
		
		// The farm is reset from the context before the gardener is restored.
		wilderness.getFarm().reset(context);
		wilderness.getGardener().restore(in, context);
		monsterLair.restore(in, context);				
		wilderness.getReelEstate().restore(in, context);
		inventory.restore(in, context);
		map.restore(in, context);
		
		new QuestBroker().restore(in, context);
		new DialogBroker().restore(in, context);
		new Tome().restore(in, context);
		
		questBook.setPageNumber(pno);
		
		// During the initial pass the level switch and music are left to the pass over the
		// requested slot.
		if (!initialLoadMode) {
			//Set music
			Musics.setCurrentMusic(music);
			
			EntityPool.hideUnimportantEntities();
			wilderness.getGardener().stopWind();
			
			// switchLocationPostLoad treats a saved source of 2 or more as a dungeon and reads id
			// source minus 2, so a saved source of 4 reloads dungeon 2.
			switchLocationPostLoad(currentLevel, level);			
			selectMusic();
		}
				
		in.close();
	}
	
	/**
	 * Groups the restored elements by their source, then hands each loaded dungeon the list
	 * matching its entity source. A dungeon without elements receives null from the map, and a
	 * null or empty list does nothing.
	 */
	private <T extends DungeonPart> void restoreDungeonElements(RestorerStream in, PersistenceContext context, PersistableList items, Class<T> clazz) throws Exception {
		if (items != null && items.size() > 0) {
			Map<Object, List<T>> lists = new HashMap<Object, List<T>>(); 
			for (Object o : items) {
				T d = clazz.cast(o);
				List<T> list = lists.get(d.getSource());
				if (list == null) {
					list = new ArrayList<T>();
					lists.put(d.getSource(), list);
				}
				
				list.add(d);
			}
					
			//Reassign to dungeon...if possible
			for (Dungeon dungeon : dungeonReader.getLoadedDungeons()) {						
				dungeon.getDecorator().restore(in, context, lists.get(dungeon.getEntitySource()), clazz);
			}
		}
	}
		
	/**
	 * The order here must match the reads in restore(). Doors and levers from every loaded dungeon
	 * are gathered into one list each.
	 */
	public List<Persistable> getPersistableChildren() {
		List<Persistable> elements = new ArrayList<Persistable>();
		
		elements.add(player);
		
		elements.add(treasury);
		
		elements.add(grabBag);
		
		elements.add(goldMine);	
		
		elements.add(miniMap);
		
		
		PersistableList levers = new PersistableList();
		PersistableList doors = new PersistableList();					
		for (Dungeon dungeon : dungeonReader.getLoadedDungeons()) {											
			doors.addAll(dungeonReader.getLoaded(dungeon, DungeonDoor.class));
			levers.addAll(dungeonReader.getLoaded(dungeon, Lever.class));							
		}
		
		elements.add(doors);		
		elements.add(levers);
		
		elements.add(wilderness.getGardener());
		
		elements.add(monsterLair);				
		
		elements.add(wilderness.getReelEstate());
		
		elements.add(inventory);
		
		elements.add(map);			
		
		elements.add(new QuestBroker());
		
		elements.add(new DialogBroker());
		
		elements.add(new Tome());
		
		return elements;
	}
	
	public void stopMusic() {
		Settings.musicSilent = true;
		gui.setMusic(false);		
	}
	
	public void startMusic() {
		Settings.musicSilent = false;
		gui.setMusic(true);
	}
	
	/**
	 * Reads and decorates a dungeon and registers for its portals without entering it; used by
	 * restore() for each saved dungeon id.
	 */
	protected void preLoadDungeon(Level currentLevel, int target) {
		Logger.log("Processing dungeon: " + target);
		dungeonReader.clear();
		Dungeon dungeon = dungeonReader.readDungeon(target, viewManager, soundManager);
		dungeonReader.process(dungeon, null, null, null, treasury, grabBag, null, monsterLair, goldMine);					
		dungeon.addLocationChangeListener(this);			
		dungeon.updateDoorList();
		Logger.log("Dungeon " + target + " loaded!");
	}
	
	/**
	 * A dungeon is left first when the current level is not the wilderness. A target of 2 or more
	 * then enters dungeon target minus 2, anything lower returns to the wilderness. The player's
	 * dungeon mode is set to match.
	 */
	protected void switchLocationPostLoad(Level currentLevel, int target) {
		Logger.log("Entering level: " + target);
		boolean wilderness = (currentLevel.getLevelType() == LevelType.WILDERNESS);		
		boolean dungeon = (target >= 2);
		
		soundManager.mute(7);		
		
		if (!wilderness) {
			this.dungeon.exit(player, true); 
			this.dungeon = null;
		} 		
	
		if (dungeon) {
			//Go into dungeon
			Logger.log("Dungeon is " + target);			
			dungeonReader.clear();
			this.dungeon = dungeonReader.readDungeon(target - 2, viewManager, soundManager);
			dungeonReader.process(this.dungeon, null, null, null, treasury, grabBag, null, monsterLair, goldMine);
			treasury.markBlocks(this.dungeon.getMapProvider(), viewManager, this.dungeon);
			gui.setMapVisible(true);
			this.currentLevel = this.dungeon;
			this.dungeon.addLocationChangeListener(this);			
			this.dungeon.enter(player, true);
			dungeonReader.clear();
			miniMap.setDungeon(true, map, this.dungeon.getMapProvider().getMaxSize());					
		} else {
			Logger.log("Level is wilderness!");
			//Get out of a dungeon			
			gui.setMapVisible(true);
			this.currentLevel = this.wilderness;						
			miniMap.setDungeon(false, map);
		}
		
		player.setCurrentLevel(this.currentLevel);	
		player.setDungeonMode(dungeon);
		
		justSwitched = true;		
	}		
	
	/**
	 * Only queues the request; returns false while another request is pending. processRequests
	 * executes it on a later frame.
	 */
	protected synchronized boolean save(int slot) {				
		if (request == null) {
			Logger.log("Save request received!");
			request = GameStateRequest.newSaveRequest(slot);	
			return true;
		}
		
		return false;
	}
	
	protected synchronized boolean load(int slot) {
		return load(slot, null);
	}
	
	/**
	 * Queues a load, with attributes only for a new game; returns false while another request is
	 * pending.
	 */
	protected synchronized boolean load(int slot, Attributes attributes) {		
		if (request == null) {
			Logger.log("Load request received!");
			request = GameStateRequest.newLoadRequest(slot, attributes);	
			return true;
		}
		
		return false;
	}
	
	/**
	 * Streams the slot's save file to Debugger.transferSaveGame and reports the result through
	 * out().
	 */
	protected synchronized void transfer(int slot) {
		Logger.log("Transfering save game to remote server...");
		out("Transfering...");
		if (Debugger.transferSaveGame(ManagerProvider.getManager(ContentManager.class).getRestoreStream(getFileName(slot)))) {
			out("Transfer ok!");
		} else {
			out("Transfer failed!");
		}						
	}

	/**
	 * settings.cfg holds one byte each for Y inversion, left-hand mode, simple font, detail times
	 * 10, music silent and sensitivity. The first two must be present, or the outer catch applies
	 * all defaults. Each later byte has its own catch, so a shorter file from fewer settings still
	 * loads, with defaults for what is missing. A detail byte of 15 gives level 1.5.
	 */
	protected void loadSettings() {			
		Logger.log("Loading game settings...");
		InputStream is = ManagerProvider.getManager(ContentManager.class).getInputStream("settings.cfg");
		try {		
			if (is != null) {	
				setYMode((byte) (read(is) & 0xFF) == 1); //first boolean
				setLefty((byte) (read(is) & 0xFF) == 1, true); //second boolean
								
				Logger.log("Left hand mode: " + Settings.leftHandMode);
				Logger.log("Y-Axis inverted: " + Settings.yInverted);
				
				try {
					// setFontMode only records the choice; render() applies it later.
					setFontMode((byte) (read(is) & 0xFF) == 1); //3rd boolean		
					Logger.log("Simple Font mode: " + Settings.simpleFont);
				} catch (Exception e) {
					setFontModeInternal(false);
					setDetailLevelInternal(1f);
					setSensivity(2);
					newMusicMode = false;
				}
			
				try {
					int detail = read(is);
					setDetailLevelInternal(detail/10f); //Detail level 
					Logger.log("Detail level: " + detailLevel);		
				} catch (Exception e) {
					setDetailLevelInternal(1f);
					setSensivity(2);
					newMusicMode = false;
				}
				
				try {
					newMusicMode = (byte)(read(is) & 0xFF) == 1;
					Logger.log("Music silent: " + newMusicMode);
				} catch (Exception e) {
					setSensivity(2);				
					newMusicMode = false;
				}
				
				try {
					int sens = read(is); //Control sensivity (if existing)			
					setSensivity(sens);	
					Logger.log("Sensivity: " + Settings.controlSensivity);
				} catch (Exception e) {
					setSensivity(2);	
				}												
			} else {								
				setYMode(false);
				setLefty(false, true);
				setFontModeInternal(false);
				setDetailLevelInternal(1f);
				setSensivity(2);
			}					
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("Unable to read settings!", 1);
			setYMode(false);
			setLefty(false, true);
			setFontModeInternal(false);
			setDetailLevelInternal(1f);
			setSensivity(2);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					//ignore					
				}
			}
		}
	}
	
	/**
	 * Writes the same six bytes in the order loadSettings reads them, preferring pending font and
	 * detail values. A detail of 1.5 is written as 15, and 0 as 0.
	 */
	protected void saveSettings() {		
		Logger.log("Saving game settings...");
		OutputStream os = ManagerProvider.getManager(ContentManager.class).getOutputStream("settings.cfg");
		try {
			if (os != null) {
				os.write(Settings.yInverted ? 1 : 0); //first boolean
				os.write(Settings.leftHandMode ? 1 : 0); //second boolean
				os.write((newFontMode != null ? newFontMode : Settings.simpleFont) ? 1 : 0); //3rd boolean
				float level = (newDetailLevel == -1) ? detailLevel : newDetailLevel;
				os.write((byte)(level*10)); //Detail level
				os.write(Settings.musicSilent ? 1 : 0); //music silent				
				os.write((byte)Settings.controlSensivity); //control sensivity				
			}						
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("Unable to write settings!", 1);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					//ignore					
				}
			}
		}
	}
		
	protected abstract void exit();

		
	/**
	 * In a dungeon, justSwitched is cleared first so switchLocation runs; with no portal it takes
	 * the target-1 branch back to the wilderness. Loading the initial slot with attributes then
	 * shows the welcome and intro through processRequests.
	 */
	protected void startNewGame(Attributes attributes) {		
		if (currentLevel.isDungeon()) {		
			justSwitched = false;			
			switchLocation();
		}
		
		player.setActive(true);
		menu.setVisible(false);				

		load(DEFAULT_GAME_STATE, attributes);
	}
	
	/**
	 * Refused while the player is scripted, since another movie already controls the player.
	 */
	protected void playMovie(String id) {
		if (!player.isScripted()) {
			movie = Cinema.loadMovie(id, fb, soundManager);			
			movie.start(player, viewManager);
		} else {
			Logger.log("Unable to play movie " + id + " at this stage!");
		}
	}
	
	/**
	 * Dungeons and interiors never count as city; outside, the position is tested against each box
	 * in cityLimits with Y ignored.
	 */
	protected boolean isInCity() {
		if (currentLevel.isDungeon() || currentLevel.isIndoor()) {
			return false;
		}
		
		for (int i = 0, length = cityLimits.length; i < length; i++) {
			if (cityLimits[i].isInsideIgnoreY(player.getPosition())) {
				return true;					
			}
		}
		
		return false;
	}
		
	protected void setLefty(boolean newLefty, boolean silent) {
		Settings.leftHandMode = newLefty;
		gui.setLefty(newLefty);
		inventory.setLefty(newLefty);
	}
	
	protected void setYMode(boolean newYModeState) {
		Settings.yInverted= newYModeState;
		gui.setYMode(newYModeState);
	}
	
	protected void enableDebugMode() {
		if (!debugMode) {
			debugMode = true;
			Logger.log("Debug mode enabled!");
			Messenger.post("Debug Mode!");			
			gui.enableDebugMode();			
		} else {
			Logger.log("Debug mode already enabled!");
		}
	}
	
	public abstract void processPlayer(long elaps);
	
	protected boolean prewarm() {
		return false;
	}
	
	abstract public Player createNewPlayer();
	
	abstract public void out(String text);
	
	abstract protected void fadeToMusic(String track);
	
	public abstract void blitCallback(Blits blit);
	
	public void selectMusic() {
	}
	
	/**
	 * A request with -1 in a field does not use it; cnt 1 makes processRequests wait one frame
	 * before executing.
	 */
	static class GameStateRequest {
		
		int loadRequest = -1;
		int saveRequest = -1;
		int cnt = 1;
		
		Attributes attrs = null;
		
		static GameStateRequest newLoadRequest(int slot, Attributes attrs) {
			GameStateRequest request = new GameStateRequest();
			request.loadRequest = slot;
			request.attrs = attrs;
			return request;
		}
		
		static GameStateRequest newSaveRequest(int slot) {
			GameStateRequest request = new GameStateRequest();
			request.saveRequest = slot;
			return request;
		}
	}
	
	/**
	 * Turns icon events into game actions. Settings changes check that their panel has finished
	 * scrolling in and then save settings at once.
	 */
	protected class IconListener implements GUIListener {		
		
		private long debugTimer = 0;
		private int debugCnt = 0;

		public void mouseClicked(GUIComponent source, int x, int y, String event) {
			if (event != null) {
				if ("inventory".equals(event) && !(inventory.isVisible() || GUI.isDragging())) {					
					toggleInventory();
				} else if ("map".equals(event) && !(map.isVisible() || GUI.isDragging())) {
					toggleMap();
				} else if ("quests".equals(event)) {
					toggleBook();
					gui.highlightQuests(false);
				} else if ("debugmode".equals(event)) {										
					// Debug unlock: the first "debugmode" tap starts a timer with count 1, and
					// each further tap adds one. Reaching 6 taps before 2000 ms have passed sets
					// the count to 1000; a later tap after 2000 ms resets it. With count 1000, an
					// "options" tap within 6000 ms of the first tap enables debug mode.
					if (debugCnt <= 0 || Ticker.hasPassedRaw(debugTimer, 5000)) {
						debugCnt = 1;
						debugTimer = Ticker.getRawTime();
						Logger.log("Starting debug mode detection!");
					} else if (debugCnt != 1000) {
						debugCnt++;
						if (Ticker.hasPassedRaw(debugTimer, 2000)) {
							debugCnt = 0;
							debugTimer = 0;							
							Logger.log("Debug mode timed out!");
						} else if (debugCnt >= 6) {						
							debugCnt = 1000;
							Logger.log("Debug mode available!");
						}
					}
				}  else if ("skills".equals(event)) {
					toggleCharacter();
					gui.highlightSkills(false);
				} else if ("attack".equals(event)) {
					attack();
				} else if ("exit".equals(event)) {
					exitRequested = true;
				} else if ("rest".equals(event)) {
					Feedbacker.giveFeedback(source);
					rest();
				} else if (event.startsWith("flip_gui")) {
					// Ignored while the grandparent panel still sits partly above the screen (y
					// below 0).
					if (isOutOfScreen(source.getParent().getParent())) {
						return;
					}
					
					Feedbacker.giveFeedback(source);
					setLefty(!Settings.leftHandMode, false);
					saveSettings();
				} else if (event.startsWith("y_axis")) {
					if (isOutOfScreen(source.getParent().getParent())) {
						return;
					}
					
					Feedbacker.giveFeedback(source);
					setYMode(!Settings.yInverted);
					saveSettings();
				} else if (event.startsWith("flip_font")) {
					if (isOutOfScreen(source.getParent().getParent())) {
						return;
					}
					
					Feedbacker.giveFeedback(source);
					setFontMode(!Settings.simpleFont);
					saveSettings();
				} else if (event.startsWith("details")) {
					if (isOutOfScreen(source.getParent().getParent())) {
						return;
					}
					
					Feedbacker.giveFeedback(source);
					// The number after the last underscore maps to a detail level of 1 + (n - 1) *
					// 0.5, or 0 for 0: details_1 gives 1.0, details_3 gives 2.0.
					float level = Float.valueOf(event.substring(event.lastIndexOf("_") + 1));
					float det = (level != 0) ? (1 + (level - 1) * 0.5f) : 0f;						
					setDetailLevel(det);	
					saveSettings();
				} else if (event.startsWith("sensivity")) {
					if (isOutOfScreen(source.getParent().getParent())) {
						return;
					}
					
					Feedbacker.giveFeedback(source);
					int level = Integer.valueOf(event.substring(event.lastIndexOf("_") + 1));					
					setSensivity(level);	
					saveSettings();
				} else if (event.startsWith("music")) {
					Feedbacker.giveFeedback(source);
					if (Settings.musicSilent) {
						startMusic();
					} else {
						stopMusic();
					}
					saveSettings();					
				} else if ("options".equals(event)) {
					if (debugCnt == 1000 && !Ticker.hasPassedRaw(debugTimer, 6000)) {
						enableDebugMode();
						debugCnt = 0;
						debugTimer = 0;
					}
					Feedbacker.giveFeedback(source);
					gui.toggleOptions();
				} else if ("ingame_options".equals(event)) {
					Feedbacker.giveFeedback(source);
					gui.toggleIngameOptions();
				} else if ("debug_settings".equals(event)) {
					Feedbacker.giveFeedback(source);
					openDebugSettings(); 
				} else if (event != null && (event.startsWith("save") || event.startsWith("load"))) {
					if (isOutOfScreen(source.getParent().getParent())) {
						Logger.log("Request ignored, option panel is still scrolling!");
						return;
					}
					
					Logger.log("Requesting operation: " + event);
					
					// The slot is the number after the first underscore, so save_2 queues slot 2;
					// load feedback is only given when the request was accepted.
					String[] tmp = event.split("_");
					int id = Integer.valueOf(tmp[1]);
					if (event.startsWith("save")) {
						Feedbacker.giveFeedback(source);
						if (save(id)) {
							out(LangTranslator.translate("saving"));
						}
					} else {
						if (load(id)) {
							Feedbacker.giveFeedback(source);
							out(LangTranslator.translate("loading"));
						}
					}
				} else if (event != null && (event.startsWith("transfersave"))) {					
					Feedbacker.giveFeedback(source);
					String[] tmp = event.split("_");
					int id = Integer.valueOf(tmp[1]);					
					transfer(id);									
				} else {
					Logger.log("Unhandled event: " + event, 1);
				}
			}
		}
		
		public void mouseDown(GUIComponent source, String event) {}
		
		public void mouseOver(GUIComponent source, GUIComponent parent) {}

		public void added(GUIComponent source, GUIComponent parent) {}

		public void dragStart(GUIComponent source) {}

		public void dragStop(GUIComponent source) {}

		public void removed(GUIComponent target, GUIComponent parent) {}

		public boolean drop(GUIComponent source, GUIComponent target, int x, int y) { return false; }
	}
	
	public void openDebugSettings() {
		gui.addMessage("...");	
	}
	
	/**
	 * A null component counts as on screen.
	 */
	private boolean isOutOfScreen(GUIComponent source) {
		return source != null && source.getY() < 0;
	}
	
	/**
	 * End of stream and I/O errors become RuntimeExceptions, so the catches in loadSettings fall
	 * back to defaults for the missing fields.
	 */
	private int read(InputStream is) {
		try {
			int result = is.read();
			if (result != -1) {
				return result;
			} else {
				throw new RuntimeException("End of stream!");
			}			
		} catch (IOException e) {
			throw new RuntimeException("Unable to read stream!", e);
		}
	}
	
	/**
	 * In GOD_MODE the player starts with a fixed set of skills and 12 skill points; otherwise with
	 * no points.
	 */
	private void setUpPlayer() {
		Attributes attr = player.getAttributes();
		
		if (Settings.GOD_MODE) {
			attr.addSkill(skillTree.getSkill(0));
			attr.addSkill(skillTree.getSkill(3));
			attr.addSkill(skillTree.getSkill(4));
			attr.addSkill(skillTree.getSkill(6));
			attr.addSkill(skillTree.getSkill(7));
			attr.addSkill(skillTree.getSkill(25));
			attr.addSkill(skillTree.getSkill(26));
			attr.setSkillPoints(12);
		} else {
			attr.setSkillPoints(0);
		}								
	}
	
	/**
	 * Refuses with a blocking UI or a dead player. If opening the file stream throws, the
	 * disk-space message is shown and the exception rethrown; a null stream only shows the
	 * message. Persistor.persist writes this object's header through persist() and then its
	 * children.
	 */
	private synchronized void internalSave(int slot, boolean notify) {
		if (isBlockingUiVisible() || player.isDead()) {
			Logger.log("Can't save in this state!");
			return;
		}
		
		if (notify) {
			soundManager.play(81, 0.7f, true);
		}
		
		OutputStream save = null;
		try {
			save = ManagerProvider.getManager(ContentManager.class).getPersistenceStream(getFileName(slot));
		} catch (RuntimeException e) {
			outOfDiskSpace();
			throw e;
		}
		
		if (save != null) { 									 																		
			if (player.isDead()) {
				Logger.log("Player is dead - Won't save in this state!");
			} else {
				Persistor.persist(AbstractGameClient.this, save);
				if (notify) {
					gui.refreshStoragePanels();	
					gui.closeOptions();
					soundManager.stop(81);
				}
			}
		} else {
			outOfDiskSpace();
		}
	}
	
	private void outOfDiskSpace() {
		soundManager.stop(81);
		out("Not enough space - Game not saved!");
		Logger.log("Not enough space on device!", 1);
	}
	
	/**
	 * Restores the initial slot first with initialLoadMode set, resetting the world to its
	 * starting state. The requested slot is then restored over it unless it is the initial slot
	 * itself. On a failure, release builds send the requested save to the debugger before the
	 * exception is rethrown.
	 */
	private synchronized void internalLoad(int slot) {
		if (isBlockingUiVisible()) {
			Logger.log("Can't load in this state!");
			return;
		}
		
		soundManager.play(81, 0.7f, true, 1.0f, true);					
		
		PersistenceContext context = new PersistenceContext();
		context.setViewManager(viewManager);
		context.setSkillTree(skillTree);											
		
		initialLoadMode = true;
		Logger.log("Loading initial game state!");
		try {
			Restorer.restore(AbstractGameClient.this,
					ManagerProvider.getManager(ContentManager.class).getRestoreStream(getFileName(DEFAULT_GAME_STATE)), context);
		} catch (RuntimeException e) {
			
			//Send the requested save game to the remote server for inspection
			if (Settings.RELEASE_VERSION) {
				Debugger.transferSaveGame(ManagerProvider.getManager(ContentManager.class).getRestoreStream(getFileName(slot)));
			}
																				
			throw e;
		}
		initialLoadMode = false;						
		System.gc();		
		
						
		if (slot != DEFAULT_GAME_STATE) {
			Logger.log("Loading requested game state!");
			try {
				Restorer.restore(AbstractGameClient.this,
						ManagerProvider.getManager(ContentManager.class).getRestoreStream(getFileName(slot)), context);
			} catch (RuntimeException e) {
				
				//Send the requested save game to the remote server for inspection
				if (Settings.RELEASE_VERSION) {					
					Debugger.transferSaveGame(ManagerProvider.getManager(ContentManager.class).getRestoreStream(getFileName(slot)));	
				}
																				
				throw e;
			}
		} else {
			Logger.log("Requested game state is the initial one, doing nothing here!");
		}
				
		// After restoring, all monsters are hidden and the view manager flushed, the quest book
		// rebuilt, the skills icon highlighted if points remain, and the player made invincible.
		flushAfterLoad();
		System.gc();			
		
		gui.highlightSkills(player.getAttributes().getSkillPoints() > 0);
		gui.highlightQuests(false);
		gui.closeOptions();
		book.clearPages(questBook);
		reFormatBook();
		player.setInvincible();
		soundManager.stop(81);		
	}
	
	private void flushAfterLoad() {
		monsterLair.hideAll(viewManager);
		viewManager.flush();
	}
	
	/**
	 * The slot parsed from the file name must lie between 0 and DEFAULT_GAME_STATE - 1, so a file
	 * can never load the initial state directly.
	 */
	private void loadGameFromFile(String file) {
		int pos = FileUtils.getPosFromFile(file);
		if (pos >= 0 && pos < DEFAULT_GAME_STATE) {
			player.setActive(true);
			menu.setVisible(false);
			load(pos);																	
		} else {
			Logger.log(file + " isn't a valid file name!", 0);
		}				
	}
	
	/**
	 * Slot 9999 maps to "savegame9999".
	 */
	private String getFileName(int slot) {
		return  "savegame" + slot;
	}
	
	/**
	 * Resting needs a wounded player and at least 20 gold before the rest dialog opens.
	 */
	private void rest() {
		if (!player.getAttributes().isWounded()) {
			Logger.log("Fully healed, no need to rest!");
			return;
		}
		
		if (player.getGold() < 20) {
			Logger.log("No money, no rest!");
			return;
		}
		
		gui.restDialog(player, mouseMapper, soundManager);
	}	
	
	
	/**
	 * Clears the pending value first. Grass detail is only changed when the level differs, but the
	 * grass switch, GUI and plant pass always run; level 0 turns grass off.
	 */
	private void setDetailLevelInternal(float level) {
		newDetailLevel = -1;
		
		if (level != detailLevel) {
			detailLevel = level;
			wilderness.getGardener().setGrassDetails(level);		
		}
		
		wilderness.getGardener().setGrassEnabled(level != 0);
		gui.setGrassDetails(level);
		wilderness.processPlants(1, player);		
	}
	
	/**
	 * Clears the pending value. For Settings.language 2 the simple font is refused and the
	 * standard one used; the font index is 1 for simple, 0 otherwise.
	 */
	private void setFontModeInternal(boolean simple) {
		newFontMode = null;
		
		if (Settings.language == 2) {
			Logger.log("Simple fonts not supported for russian language!", 1);
			simple = false;
		}
		
		Settings.simpleFont = simple;
		gui.setFontMode(simple);
		GLMultiFont.setFontIndex(simple ? 1 : 0);
	}
}
