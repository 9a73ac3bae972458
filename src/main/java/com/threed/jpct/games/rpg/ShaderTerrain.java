/*
 * Runs the Android side of the game: it applies engine settings, owns the frame buffer, builds
 * every game subsystem, and drives per-frame rendering, touch input, picking and music choice.
 * create() builds the client, its buffer and the loading image; loadAssets() then runs bootstrap()
 * and initMore(), keeping any failure for getError(); displayLoadingScreen() shows progress and
 * doneLoading() drops the image. After that, render() runs each frame, but only on the thread that
 * last called initFrameBuffer(). A pick in move() can flag a click that render() consumes after
 * display, and lastMusicSwitchEvent throttles the music changes made by switchMusic().
 * setHandler() must run before out() or openDebugSettings(), which use the static Android
 * references.
 */
package com.threed.jpct.games.rpg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Toast;

import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.gui.glfont.FontProviderImpl;
import com.threed.jpct.games.rpg.book.BookControl;
import com.threed.jpct.games.rpg.character.Attributes;
import com.threed.jpct.games.rpg.character.CharacterControl;
import com.threed.jpct.games.rpg.character.DamageDealer;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.cutscene.Cinema;
import com.threed.jpct.games.rpg.dialog.DialogControl;
import com.threed.jpct.games.rpg.entities.Chest;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.event.Broadcaster;
import com.threed.jpct.games.rpg.inventory.ContainerControl;
import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.inventory.ItemBlueprints;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.map.MapControl;
import com.threed.jpct.games.rpg.map.MapLocation;
import com.threed.jpct.games.rpg.menu.MenuControl;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.sound.AndroidSoundManager;
import com.threed.jpct.games.rpg.sound.Musics;
import com.threed.jpct.games.rpg.sound.ThreadedSoundManager;
import com.threed.jpct.games.rpg.texture.MiscTextures;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.texture.TextureHelper;
import com.threed.jpct.games.rpg.ui.Blits;
import com.threed.jpct.games.rpg.ui.Feedbacker;
import com.threed.jpct.games.rpg.ui.Joystick;
import com.threed.jpct.games.rpg.ui.Painter;
import com.threed.jpct.games.rpg.ui.debug.DebugActivity;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;
import com.threed.jpct.games.rpg.util.Debugger;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.transients.HeavyRain;
import com.threed.jpct.games.rpg.xml.DialogReader;
import com.threed.jpct.games.rpg.xml.QuestReader;
import com.threed.jpct.games.rpg.xml.XmlItemReader;
import com.threed.jpct.util.MemoryHelper;

/**
 * Concrete game client; most shared state such as fb, player, currentLevel, initial and request
 * comes from AbstractGameClient.
 */
public class ShaderTerrain extends AbstractGameClient {

	/**
	 * Set only through setHandler(); out() posts to handler and shows toasts on application, and
	 * openDebugSettings() starts from mainActivity.
	 */
	static Handler handler;
	static Application application;
	static Activity mainActivity;
	
	/**
	 * The ConfigSetter constructor already applies the settings, so the engine Config is set
	 * during field initialization, before the constructor body runs.
	 */
	private ConfigSetter configSetter = new ConfigSetter();
	private TouchPoller poller = new TouchPoller();
	
	/**
	 * Ticker time of the last music change; switchMusic() measures its 200, 2000 and 4000 windows
	 * from it.
	 */
	private long lastMusicSwitchEvent = 0;
	
	/**
	 * Single-colour textures that are blitted from a 1x1 source region and stretched, so their
	 * size does not matter.
	 */
	private Texture bar = MiscTextures.getTexture(RGBColor.RED);
	private Texture dim = MiscTextures.getTexture(RGBColor.BLACK);
	/**
	 * Assigned in create() and unloaded in doneLoading().
	 */
	private Texture loading = null;
	/**
	 * Progress value last logged, so the same percentage is not logged on every loading frame.
	 */
	private float lastPercentage = 0f;
	
	/**
	 * Set by exit(); the hosting code polls it through isExit().
	 */
	private boolean exit = false;
	/**
	 * Set by move() when a click hit nothing; render() consumes the click after the frame is
	 * displayed.
	 */
	private boolean hasToConsumeClick = false;
	
	/**
	 * Hash code of the thread that created the frame buffer; render() ignores calls from any
	 * thread with a different hash.
	 */
	private int threadCode = 0;
	/**
	 * Failure caught by loadAssets(); stays null while loading succeeds.
	 */
	private Throwable error = null;
	
	//***************************************************************
	
	public ShaderTerrain() {
		// Settings are applied again before init(), so the player objects are built under the
		// final engine configuration.
		configSetter.setConfig();
		init();
	}
	
	public void disposeFrameBuffer() {
		// initial is cleared by the first render() and set again by resume(), so the buffer is
		// disposed only once a frame has been rendered since the last resume.
		if (fb != null && !initial) {
			fb.dispose();			
		}
	}
	
	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#prewarm()
	 */
	@Override
	public boolean prewarm() {
		// Result of the texture manager's pre-warm on the current buffer, returned unchanged.
		return TextureManager.getInstance().preWarm(fb, 1);
	}
	
	/**
	 * Replaces any existing buffer, records its size and binds rendering to the calling thread, so
	 * it must run on the thread that later calls render().
	 */
	public void initFrameBuffer(int width, int height) {
		if (fb != null) {
			fb.dispose();
			fb = null;
		}
		fb = new FrameBuffer(width, height);
		Logger.log("Output buffers dimensions are: " + width + "*" + height);		
		this.width = width;
		this.height = height;		
		threadCode = Thread.currentThread().hashCode();		
		// Fonts and the map are resized to the new dimensions right after the buffer exists.
		FontProviderImpl.inject(width, height);
		redrawMap();
	}

	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#init()
	 */
	@Override
	public void init() {
		// The superclass runs first, then its player and renderer are replaced with the Android
		// implementations.
		super.init();		
		player = new PlayerImpl();
		playerRenderer = new PlayerRenderer();
	}
	
	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#createNewPlayer()
	 */
	@Override
	public Player createNewPlayer() {
		return new PlayerImpl();
	}
	
	private void createBuffer(int width, int height) {
		// The shader provider is initialized before the frame buffer is created.
		ManagerProvider.getManager(ShaderProvider.class).init();
		initFrameBuffer(width, height);	
	}
	
	/**
	 * Builds the game world in dependency order: the sound manager exists before Feedbacker and
	 * the controls that take it; items are read before the inventory; viewManager comes before the
	 * lair, treasury, bag and mine that wilderness needs; gui exists before the controls that draw
	 * into it; dialogs are read before DialogControl. Level, rain and damage setup come last, then
	 * the wilderness world is compiled.
	 */
	private void bootstrap() throws Exception {			
		// Player		
		player.setMovementAttributes(fb);		
		TextureManager tm = TextureManager.getInstance();
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
		// create the sound manager				
		soundManager = new AndroidSoundManager();
		// The platform sound manager is wrapped, and only the wrapper is handed to Feedbacker and
		// the controls.
		soundManager = new ThreadedSoundManager(soundManager);
		Feedbacker.injectSoundManager(soundManager);
		// read items
		new XmlItemReader().readItems(cm.getXmlStream("items.xml"));
		viewManager = new ViewManagerImpl();
		monsterLair = new MonsterLair(viewManager);
		treasury = new Treasury(viewManager);
		grabBag = new GrabBag(viewManager);
		// Grab bag and gold mine both listen for COLLECTED broadcasts.
		Broadcaster.addReceiver(grabBag, BroadcastEvent.COLLECTED);
		goldMine = new GoldMine(viewManager);
		Broadcaster.addReceiver(goldMine, BroadcastEvent.COLLECTED);
		wilderness = new WildernessImpl(viewManager, soundManager, monsterLair, treasury, grabBag, goldMine);
		mouseMapper = new MouseMapperImpl(fb);
		// gui related stuff
		gui = new GameIcons(fb, new AbstractGameClient.IconListener());		
		inventory = new InventoryControl(1.5f, gui, mouseMapper, soundManager, player, viewManager);
		map =  new MapControl(1.5f, gui, mouseMapper, soundManager);			
		containerControl = new ContainerControl(inventory, gui, soundManager);
		character = new CharacterControl(1.5f, player, skillTree, gui, mouseMapper, soundManager);
		gui.setContainerControl(containerControl);
		book = new BookControl(inventory, soundManager, fb);
		// read dialogs and quests
		new DialogReader().readDialogs();
		dialog = new DialogControl(fb, inventory);
		menu = new MenuControl(fb);
		new QuestReader().readQuests();
		// create level	
		createLevel();
		// set up rain
		initializeRain(cm, tm);		
		DamageDealer.inject(player, soundManager, damageIndicator);
		// Compiled only after the level and rain exist, so everything created during bootstrap is
		// included.
		wilderness.getWorld().compileAllObjects();
	}

	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#switchLocation()
	 */
	@Override
	public boolean switchLocation() {
		// Only an actual switch changes music. Inside a dungeon the track is faded; outside it is
		// started directly, with cutscene music taking priority over the city or wilderness track.
		// Memory is compacted after each switch.
		boolean switched = super.switchLocation();
		if (switched) {
			if (dungeon != null) {
				dungeon.getWorld().compileAllObjects();
				if (dungeon.isSpecialMusic()) {
					MusicPlayer.fade("music/Static-Motion.mp3");
				} else {
					MusicPlayer.fade("music/Dama-May.mp3");
				}
			} else {
				if ((movie != null && !movie.isIgnoreMusic()) || Cinema.hasNext()) {
					MusicPlayer.playMusic("music/Swimmey-Texture.mp3");					
				} else {
					MusicPlayer.playMusic(isInCity() ? "music/Teller-of-the-Tales.mp3" : "music/Yesterbreeze.mp3");
				}
			}		
			MemoryHelper.compact();
		}
		return switched;
	}
	
	@Override
	public void processPlayer(long delta) {
		// Needs both a player and a level. Movement is skipped while blocking UI is visible, but
		// the indoor correction and the music check still run every call.
		if (player != null && currentLevel != null) {			
			KeyStates.poll();
			setDeadMode(player.isDead());
			if (!isBlockingUiVisible()) {				
				player.setFlyMode(KeyStates.fly);								
				move(delta);				
			}								
			if (currentLevel.isIndoor()) {
				player.moveIndoor();
			}						
			switchMusic();
		}
	}
	
	@Override
	protected void startNewGame(Attributes attributes) {
		// Picks the music once the superclass has set up the new game.
		super.startNewGame(attributes);
		selectMusic();		
	}
	
	/**
	 * For an active player, reevaluates at most once per 2000 Ticker units. A pending cutscene
	 * wins and returns at once. Threat or nearby enemies start battle music unless it already
	 * plays. With no enemies near, default music returns when the city state no longer matches the
	 * playing track, or when battle music has lasted 4000 units. For an inactive player, the menu
	 * track is faded every 200 units with sounds muted.
	 */
	private void switchMusic() {
		if (player.isActive()) {
			if (Ticker.hasPassed(lastMusicSwitchEvent, 2000)) {
				if ((movie != null && !movie.isIgnoreMusic()) || Cinema.hasNext()) {
					MusicPlayer.fade("music/Swimmey-Texture.mp3");
					lastMusicSwitchEvent = Ticker.getTime();
					return;
				}				
				if ((player.isThreatened() || player.isNearEnemies()) && !Musics.playsBattleMusic()) {
					// player is near enemies or is attacked
					Logger.log("Switching to battle music: " + player.isThreatened() + "/" + player.isNearEnemies());
					MusicPlayer.fade("music/Dangerous.mp3");					
					lastMusicSwitchEvent = Ticker.getTime();
				}
				if (!player.isTarget() && !player.isNearEnemies()) {
					// the player can return to his default music
					if (isInCity() != Musics.playsCityMusic()
						|| (Musics.playsBattleMusic() && Ticker.hasPassed(lastMusicSwitchEvent, 4000))) {
						// Levels whose entity source is 1 get the city or wilderness track; all
						// others get one of the dungeon tracks.
						if (player.getCurrentLevel().getEntitySource() == 1) {
							Logger.log("Switching music to wilderness!");
							MusicPlayer.fade(isInCity() ? "music/Teller-of-the-Tales.mp3" : "music/Yesterbreeze.mp3");							
						} else {
							if (player.getCurrentLevel().isSpecialMusic()) {
								Logger.log("Switching music to dungeon special!");
								MusicPlayer.fade("music/Static-Motion.mp3");
							} else {
								Logger.log("Switching music to dungeon!");
								MusicPlayer.fade("music/Dama-May.mp3");	
							}							
						}
						lastMusicSwitchEvent = Ticker.getTime();
					}
				}

				// Sounds are unmuted on every evaluation that passes the 2000 window, undoing the
				// mute applied while the player is inactive.
				soundManager.unmuteAll();
			}
		} else {
			if (Ticker.hasPassed(lastMusicSwitchEvent, 200)) {
				MusicPlayer.fade("music/Lord-of-the-Land.mp3");
				lastMusicSwitchEvent = Ticker.getTime();
				soundManager.muteAll();
			}
		}
	}

	/**
	 * Requires an initialized buffer, a living player and a level. Picking runs only when both
	 * click coordinates differ from -1 and readyToPick holds. Clicks on unlocked chests with
	 * items, plants, locked chests and NPCs are consumed for a set delay. A missing pick or a pick
	 * of nothing flags the click for consumption after display.
	 */
	private void move(long delta) {			
		if (fb.isInitialized() && !player.isDead() && currentLevel != null) {						
			currentLevel.move(delta, player, monsterLair, treasury);					
			checkPlayerLevel();
			// handle picking					
			int x = player.getXClick();
			int y = player.getYClick();									
			if (x != -1 && y != -1 && readyToPick) {
				// Cleared before picking so that only this pick's result decides whether render()
				// consumes the click.
				hasToConsumeClick = false;
				PickResult pr = currentLevel.pick(fb, x, y, inventory, containerControl, dialog, player, monsterLair, soundManager);
				if (pr != null) {
					int type = pr.pickType;
					if (type != PickHandler.PICKED_NOTHING) {
						if (type == PickHandler.PICKED_CHEST) {
							// Relies on the picked entity of a chest pick being a Chest; only
							// unlocked, non-empty chests also make the player wait for release.
							if (pr.pickedEntity.getItems().size() > 0
								&& ((Chest) pr.pickedEntity).getLockedBy() == 0) {
								consumeClick(300);								
								player.setWaitForRelease(true);
							}
						}
					}
					if (type == PickHandler.PICKED_PLANT) {
						// The sound is throttled, so repeated plant picks within 300 units play it
						// once.
						if (soundManager.hasPassed(15, 300)) {
							soundManager.play(15, 0.3f, false);
						}
						consumeClick(100);
					} else if (type == PickHandler.PICKED_CHEST) {						
						if (!pr.pickedEntity.isSilent()) {
							Chest c = (Chest) pr.pickedEntity;
							if (c.getLockedBy() == 0) {																											
								soundManager.play(16, c.getPosition(), player.getPosition(), player.getRotation().getZAxis(tmp), 0.5f);
							} else {
								// The locked-chest sound is throttled to once per 800 units, while
								// every locked click is still consumed for 200.
								if (soundManager.hasPassed(65, 800)) {
									soundManager.play(65, c.getPosition(), player.getPosition(), player.getRotation().getZAxis(tmp), 0.25f);
								}
								consumeClick(200);								
							}
						}												
					} else if (type == PickHandler.PICKED_BAG) {
						soundManager.play(15, 0.5f, false);						
					} else if (type == PickHandler.PICKED_NPC) {						
						consumeClick(200);
					}					
					// Called for any non-null result, including one that picked nothing.
					checkForShop(pr);
				}
				if (pr == null || pr.pickType == PickHandler.PICKED_NOTHING) {
					hasToConsumeClick = true;					
				}
			}						
		}		
	}
	
	/**
	 * Ignores touches while a load or save request is pending. Input delay depends on the open
	 * panel: 80 with the inventory open, 100 with only the container open, 300 otherwise, and the
	 * delay is switched off while the book is shown.
	 */
	public void processTouchEvents(MotionEvent e, int offset) {
		if (request != null) {
			Logger.log("Operation in progress, skipping touch event!");
			return;			
		}				
		MouseMapperImpl mp = (MouseMapperImpl) mouseMapper;
		mp.setXOffset(offset);
		mp.setDelayed(!book.isVisible());
		int delay = inventory.isVisible() ? 80 : (containerControl.isVisible() ? 100 : 300);
		mp.setDelayTime(delay);		
		mp.evaluate(e);
		if (!inventory.isVisible() && !character.isVisible() && !map.isVisible()) {
			PlayerImpl jp = (PlayerImpl) player;		
			// The player receives the event when the GUI neither handled it nor contains it, and
			// always on an up event, so a release over a GUI component still reaches the player.
			if (!(gui.evaluate(mouseMapper) || gui.isInsideSomeComponent(mouseMapper))
					|| jp.isUpEvent(e)) {																				
				jp.process(e, offset, poller, fb);
			}
		}
	}
	
	/**
	 * Pausing Ticker freezes game time; render() then passes a delta of 0.
	 */
	public void pause() {
		MusicPlayer.stopMusic();
		soundManager.stopAll();
		Ticker.setPaused(true);
	}
	
	public void resume() {
		Ticker.setPaused(false);
		// Marks the next rendered frame as the first one, so render() restarts music, pre-warms
		// textures and uses a delta of 1.
		initial = true;
		if (book != null) {
			book.setVisible(false);
		}
		out(LangTranslator.translate("starting"));		
	}	
	
	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#exitBuilding()
	 */
	@Override
	public void exitBuilding() {
		super.exitBuilding();
		// Leaving a building always returns to the outdoor track for the current area.
		MusicPlayer.fade(isInCity() ? "music/Teller-of-the-Tales.mp3" : "music/Yesterbreeze.mp3");
	}

	/**
	 * Calls from a thread other than the buffer's creator are logged and dropped. The first frame
	 * after start or resume uses delta 1. Full-screen panels only have their close and travel
	 * requests handled; otherwise the in-game UI is drawn and the requests of the container,
	 * dialog and book are checked. The pending click is consumed after display, and the pre-switch
	 * check runs last.
	 */
	public void render() {			
		if (Thread.currentThread().hashCode() != threadCode) {
			Logger.log("Called GL operation from another thread...ignored!", 1);
			return;
		}		
		long delta = 0;				
		// get the delta as early as possible
		if (!Ticker.isPaused()) {
			// Read before any work so the frame delta covers the whole previous frame.
			delta = ticker.getTicks();			
			if (initial) {
				// first frame: start the music, prewarm the textures and use a minimal delta
				initial = false;
				delta = 1;
				selectMusic();
				TextureManager.getInstance().preWarm(fb);
				MemoryHelper.printMemory();
			}	
			checkLocationSwitch();
		}			
		render(delta);
		// These controls are built in bootstrap(), so they are null until loading has run.
		if (inventory != null && map != null && character != null) {
			if (inventory.isVisible() || map.isVisible() || character.isVisible()) {
				if (inventory.isVisible() && inventory.isCloseRequested()) {
					toggleInventory();
				}
				if (map.isVisible()) {
					MapLocation selection = map.getTransferRequest();
					if (selection != null) {
						travel(selection);
					}
					if (map.isCloseRequested()) {
						toggleMap();
					}
				}
				if (character.isVisible() && character.isCloseRequested()) {
					toggleCharacter();
				}			
			} else {
				ui(delta);
				if (containerControl.isVisible() && containerControl.isCloseRequested()) {
					closeContainer();
				}			
				if (dialog.isCloseRequested()) {
					closeDialog();
				}
				if (book.isCloseRequested()) {
					toggleBook();
				}
			}	
		}
		fps();
		fb.display();
		// handle the consuming of click events if required
		if (hasToConsumeClick) {
			player.consumeClick();
			hasToConsumeClick = false;
		}		
		checkPreLocationSwitch();
	}
	
	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#blitCallback(com.threed.jpct.games.rpg.ui.Blits)
	 */
	@Override
	public void blitCallback(Blits blit) {
		// display a faked door on top of the cave mouth...
		Painter.paintDungeonEntrance(fb, width, height);		
		// Displays the buffer again after the entrance overlay is painted.
		fb.display();		
	}

	//***************************************************************
	
	public static ShaderTerrain create(int width, int height) {
		try {			
			ShaderTerrain cg = new ShaderTerrain();		
			cg.createBuffer(width, height);			
			cg.loading = ManagerProvider.getManager(ContentManager.class).readTexture("images/loading" + (Settings.lowMemoryMode ? "_lq" : "") + ".jpg", new TextureConfig(false, true, true, true));
			// Mipmapping is turned off for the loading image.
			cg.loading.setMipmap(false);
			return cg;
		} catch (Exception e) {
			Logger.log(e, 1);
			throw new RuntimeException(e);
		}		
	}	
	
	//***************************************************************
		
	public void loadAssets() {
		// Catches Throwable, including Errors, and stores it instead of rethrowing; callers must
		// check getError() after this returns.
		try {			
			bootstrap();
			initMore();
		} catch (Throwable t) {
			Logger.log(t, 1);
			Debugger.transferException(t);
			error = t;
		}
	}
	
	
	//***************************************************************
	
	private static class ConfigSetter {
		
		public ConfigSetter() {
			setConfig();
		}		
		
		public void setConfig() {
			
			Config.glForceHighPrecision = false;
			Config.maxPolysVisible = 5000;
			Config.glTransparencyOffset = 0;
			Config.glTransparencyMul = 0.025f;
			Config.glIgnoreNearPlane = false;
			Config.collideOffset = 130;
			Config.collideEllipsoidThreshold = 0.05f;
			Config.maxTextureLayers = 4;
			Config.useVBO = true;
			Config.flashSortThreshold = 250;
			Config.glBatchSize = 512;
			Config.glTrilinear = true;
			Config.glDither = true;
			Config.cacheCompressedTextures = true;
			Config.byteBufferLimit = 260000;
			Config.reuseTextureBuffers = true;
			Config.glIgnoreErrors = true;
			Config.useFloatsForCollisions = true;			
			Texture.defaultTo4bpp(true);
			Texture.defaultToMipmapping(true);			
			Logger.setOnError(2);		
			
			// Release builds log at level 1, all others at level 2.
			if (Settings.RELEASE_VERSION) {
				Logger.setLogLevel(1);
			} else {
				Logger.setLogLevel(2);
			}
		}
	
	}
	
	/**
	 * Must run before any toast or debug screen is requested.
	 */
	public static void setHandler(Handler handler, Application application, Activity mainActivity) {
		ShaderTerrain.handler = handler;
		ShaderTerrain.application = application;
		ShaderTerrain.mainActivity = mainActivity;
	}
	
	//***************************************************************
	
	
	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#out(java.lang.String)
	 */
	@Override
	public void out(final String txt) {					
		// Toasts are posted to the handler, so out() can be called from the render thread.
		handler.post(new Runnable() {
			public void run() {				
				Toast.makeText(application, txt, Toast.LENGTH_SHORT).show();			
			}
		});
		// force a yield after posting the toast
		Thread.yield();
	}	
	
	//***************************************************************
	
	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#restore(com.threed.jpct.games.rpg.persistence.RestorerStream, com.threed.jpct.games.rpg.persistence.PersistenceContext)
	 */
	@Override
	public void restore(RestorerStream fis, PersistenceContext pc) throws Exception {
		super.restore(fis, pc);
		// Backdates the last switch by 5000 raw Ticker units, so neither the 2000 nor the 4000
		// window in switchMusic() blocks the first check after loading.
		lastMusicSwitchEvent = Ticker.getRawTime() - 5000;
		if (Musics.getCurrentMusic() != null) {			
			// Resumes the music saved with the game, if one was recorded.
			MusicPlayer.fade(Musics.getCurrentMusic());
		}
	}
		
	//***************************************************************

	public void displayLoadingScreen(float done) {
		// done is a fraction from 0 to 1. For a 1280x720 buffer the image is 765 high at y=-22,
		// and the bar is 28 high at y=min(715, 692)=692. The bar is 640 wide at done 0.5.
		if (lastPercentage != done) {
			Logger.log("Loading done: " + ((int) (done * 100)) + "%");
			lastPercentage = done;
		}
		fb.clear();				
		int h = (int) (fb.getWidth() / 1.6724f);		
		float day = fb.getHeight() / 2f;
		int y = (int) (day - (h / 2f));	
		int off = (int) ((fb.getHeight() / 768f) * 30);
		fb.blit(loading, 0, 0, 0, y, loading.getWidth(), loading.getHeight(), fb.getWidth(), h, -1, false);
		fb.blit(bar, 0, 0, 0, Math.min(y+h-off, fb.getHeight()-off), 1, 1, (int) (fb.getWidth() * done), off, 24, false);
		fb.display();
	}
	
	//***************************************************************

	public void doneLoading() {
		// Call after the last displayLoadingScreen(), since that method blits this texture.
		TextureManager.getInstance().unloadTexture(fb, loading);
	}

	// ***************************************************************

	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#selectMusic()
	 */
	@Override
	public void selectMusic() {
		// Music plays when no mode change is pending and settings are not silent, or when the
		// pending mode is explicitly false. Without an active player or a typed level, the menu
		// track plays muted. Otherwise dungeon, indoor or outdoor tracks are chosen. The pending
		// mode is always cleared, so it applies only once.
		if ((newMusicMode == null && !Settings.musicSilent)
			|| (newMusicMode != null && !newMusicMode.booleanValue())) {
			if (!player.isActive() || currentLevel == null || currentLevel.getLevelType() == null) {
				// we are in the menu...
				MusicPlayer.playMusic("music/Lord-of-the-Land.mp3");
				soundManager.muteAll();
			} else {
				if (currentLevel.getLevelType().equals(LevelType.DUNGEON)) {
					if (player.getCurrentLevel().isSpecialMusic()) {
						MusicPlayer.playMusic("music/Static-Motion.mp3");
					} else {
						MusicPlayer.playMusic("music/Dama-May.mp3");				
					}
				} else {
					if (currentLevel.isIndoor()) {
						if (currentLevel.isTavern()) {
							MusicPlayer.playMusic("music/Tavern.ogg");
						} else {
							MusicPlayer.playMusic("music/the_field_of_dreams.mp3");
						}
					} else {
						if ((movie != null && !movie.isIgnoreMusic()) || Cinema.hasNext()) {
							MusicPlayer.playMusic("music/Swimmey-Texture.mp3");							
						} else {
							MusicPlayer.playMusic(isInCity() ? "music/Teller-of-the-Tales.mp3" : "music/Yesterbreeze.mp3");
						}						
					}
				}
				soundManager.unmuteAll();
			}			
			super.startMusic();
			MusicPlayer.setSilent(false);
		} else {
			stopMusic();
		}	
		newMusicMode = null;
	}		
	
	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#ui(long)
	 */
	@Override
	protected void ui(long delta) {
		// The UI counts as active only without blocking panels, running movies or pending load and
		// save requests; the joystick is drawn only then.
		boolean uiActive = !isBlockingUiVisible() && (movie == null || movie.isDone())
				&& (request == null || (request.loadRequest == -1 && request.saveRequest == -1));
		if (uiActive) {
			Joystick.render(fb, player);
		}				
		super.ui(delta);		
		// During a pending load or save, the whole screen is dimmed by stretching the black
		// texture over it.
		if (!uiActive && request != null && (request.loadRequest != -1 || request.saveRequest != -1)) {			
			fb.blit(dim, 0, 0, 0, 0, 1, 1, fb.getWidth(), fb.getHeight(), 25, false);
		}
	}	
	
	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#setLefty(boolean, boolean)
	 */
	@Override
	protected void setLefty(boolean lefty, boolean save) {
		// reset the offsets before switching sides
		setXOffset(fb, 0, false);
		super.setLefty(lefty, save);
		Joystick.setLefty(lefty, save);	
	}		
	
	/**
	 * @return the exit
	 */
	public boolean isExit() {
		return exit;
	}

	/**
	 * @param exit the exit to set
	 */
	public void setExit(boolean exit) {
		this.exit = exit;
	}	
	
	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#stopMusic()
	 */
	@Override
	public void stopMusic() {
		super.stopMusic();
		MusicPlayer.setSilent(true);
	}
	
	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#startMusic()
	 */
	@Override
	public void startMusic() {
		super.startMusic();
		MusicPlayer.setSilent(false);
		selectMusic();
	}

	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#openDebugSettings()
	 */
	@Override
	public void openDebugSettings() {
		Intent i = new Intent(mainActivity, DebugActivity.class);		
		// Result code 1 is delivered back to mainActivity.
		mainActivity.startActivityForResult(i, 1);		
	}
	
	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#exit()
	 */
	@Override
	protected void exit() {
		// Only sets the flag; leaving the game is up to whoever polls isExit().
		exit = true;
	}
	
	/* (non-Javadoc)
	 * @see com.threed.jpct.games.rpg.AbstractGameClient#fadeToMusic(java.lang.String)
	 */
	@Override
	protected void fadeToMusic(String str) {
		MusicPlayer.fade(str);
	}	
	
	/**
	 * Counts frames and, after 1000 ms or more, copies the count to lfps and resets it, so the
	 * number drawn in debug builds is the previous second's rate.
	 */
	private void fps() {
		fps++;
		frameCounter++;
		if (!Settings.RELEASE_VERSION) {											
			TextureHelper.blitNumber(fb, lfps, 5, 5);
		}
		if (System.currentTimeMillis() - time >= 1000) {
			if (!Settings.RELEASE_VERSION) {
				Logger.log(fps + "fps");
			}
			time = System.currentTimeMillis();
			lfps = fps;
			fps = 0;
		}
	}
	
	private void initializeRain(ContentManager cm, TextureManager tm) {
		// The rain texture is registered under "rain" before HeavyRain is created at the buffer
		// size.
		Texture rain = cm.readTexture("rain.png", new TextureConfig(true, false, true, false));
		rain.enable4bpp(false);
		tm.addTexture("rain", rain);
		this.rain = new HeavyRain(fb.getWidth(), fb.getHeight());		
	}
	
	public void setXOffset(FrameBuffer fb, int offset, boolean shifted) {
		gui.setXOffset(fb, offset, shifted);
		setXOffsetMap(fb, offset, shifted);		
		// The joystick takes the offset when exactly one of shifted and lefty holds; otherwise its
		// offset is 0.
		if ((shifted && !Joystick.isLefty()) || (!shifted && Joystick.isLefty())) {			
			Joystick.setXOffset(offset);
		} else {
			Joystick.setXOffset(0);
		}
	}	
	
	public void setXOffsetMap(FrameBuffer fb, int offset, boolean shifted) {		
		// The life bar is realigned against the minimap before the minimap's own offset changes.
		gui.realignLifeBar(fb, miniMap); 
		if (shifted) {
			miniMap.setXOffset(offset);
		} else {
			miniMap.setXOffset(0);		
		}	
	}
	
	public void addItem(String item) {
		Logger.log("Adding item: " + item, 1);
		// Accepts "id" or "a:b": "12" calls getItem(12), "12:3" calls getItem(12, 3), and parts
		// after the second are ignored. Parse or lookup failures are logged, not thrown.
		String[] spl = item.split(":");
		try {
			if (spl.length == 1) {
				Item i = ItemBlueprints.getItem(Integer.parseInt(item.trim()));
				inventory.addItem(i);
			} else {
				Item i = ItemBlueprints.getItem(Integer.parseInt(spl[0]), Integer
						.parseInt(spl[1]));
				inventory.addItem(i);
			}			
		} catch (Exception e) {
			Logger.log("Failed to create item!", 1);
			Logger.log(e, 1);
		}
	}	
	
	// ***************************************************************

	/**
	 * @return the error
	 */
	public Throwable getError() {
		// Non-null only if loadAssets() failed.
		return error;
	}
	
}
