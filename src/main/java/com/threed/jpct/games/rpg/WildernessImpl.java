/*
 * Builds the complete outdoor level in its constructor. It loads skybox, font, lens flare, plant
 * and blend textures, creates the terrain, reads world.xml and applies it to fences, monsters and
 * placed objects. It then plants vegetation, creates and sorts shadows, marks blocked height map
 * cells, places mountains, and builds and seals the level. enterBuilding switches music before
 * delegating to the inherited entry logic.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.entities.Deployable;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;
import com.threed.jpct.games.rpg.xml.WorldReader;
import com.threed.jpct.games.rpg.xml.XmlWorldReader;

import java.util.ArrayList;

public class WildernessImpl extends AbstractWilderness implements Wilderness {

	public WildernessImpl(ViewManager viewManager, SoundManager soundManager, AbstractMonsterLair lair,
			AbstractTreasury treasury, AbstractGrabBag grabBag, AbstractGoldMine goldMine) {
		// Assigned before init because init hands viewManager to the interior, the markBlocks
		// calls and the Farm.
		this.viewManager = viewManager;
		init(soundManager, lair, treasury, grabBag, goldMine);
	}

	private void init(SoundManager soundManager, AbstractMonsterLair lair, AbstractTreasury treasury,
			AbstractGrabBag grabBag, AbstractGoldMine goldMine) {

		interior.injectViewManager(viewManager);

		gardener = new Gardener();
		reelEstate = new ReelEstate();
		dungeonMaster = new DungeonMaster();
		corral = new Corral();
		
		world = new XWorld();
		
		cloudManager = new SmokeCloudManager(world, 1000);

		// Near plane 1, far plane 5550.
		world.getCamera().setClippingPlanes(1f, 5550f);

		TextureManager tm = TextureManager.getInstance();
		ContentManager manager = ManagerProvider.getManager(ContentManager.class);

		// Fixed at false, so grass depends only on the processor count below.
		boolean highQuality = false;

		// Load some defaults...
		boolean alpha = false;
		boolean repeat = true;
		boolean tex = true;
		boolean light = true;

		// Skybox textures
		tm.addTexture("left", manager.readTexture("left.png", new TextureConfig(alpha, repeat, tex, light)));
		tm.addTexture("right", manager.readTexture("right.png", new TextureConfig(alpha, repeat, tex, light)));
		tm.addTexture("front", manager.readTexture("front.png", new TextureConfig(alpha, repeat, tex, light)));
		tm.addTexture("back", manager.readTexture("back.png", new TextureConfig(alpha, repeat, tex, light)));

		tm.addTexture("up", manager.readTexture("up.png", new TextureConfig(alpha, repeat, tex, light)));
		tm.addTexture("down", manager.readTexture("down.png", new TextureConfig(alpha, repeat, tex, light)));

		tm.addTexture("back_night",
				manager.readTexture("back_night.png", new TextureConfig(alpha, repeat, tex, light)));

		// Number textures
		tm.addTexture("font", manager.readTexture("numbers.png"));

		// Lensflare textures
		TextureConfig config = new TextureConfig(false, true, true, false);
		Texture burst = manager.readTexture("lens1.jpg", config);
		Texture h1 = manager.readTexture("lens2.jpg", config);
		Texture h2 = manager.readTexture("lens3.jpg", config);
		Texture h3 = manager.readTexture("lens4.jpg", config);
		tm.addTexture("burst", burst);
		tm.addTexture("halo1", h1);
		tm.addTexture("halo2", h2);
		tm.addTexture("halo3", h3);

		Logger.log("Loading plants...", 2);
		Texture t = manager.readTexture("leaf.png", new TextureConfig(true, true, true, false));
		tm.addTexture("leaf", t);

		Texture blend;

		// First pass virtualizes every texture loaded so far; a second pass at the end covers
		// those added later.
		virtualizeTextures(tm);

		tm.addTexture("dirt_and_track", manager.readTexture("sand.jpg"));

		TextureConfig blendConfig = new TextureConfig(false, false, false, false);
		blend = manager.readTexture("blend3_small.png", blendConfig);
		tm.addTexture("blend", blend);

		// The blend texture is used without mipmaps.
		blend.setMipmap(false);

		level = new Terrain(world);
		mountains = new MountainChain();
		addBlueprints();

		terrain = level.getTerrain();
		terrain.setVirtualizer(tm.getVirtualizer());
		
		// The seal code switches the terrain out of fixed-point mode.
		level.setSealCode(new PlatformSpecifics() {
			public void apply() {
				level.getTerrain().setFixedPointMode(false);
			}
		});

		// process applies the parsed world in order: fences into the corral, population from the
		// lair, then placement of buildings, treasure, grab bags and dungeons. It finally gives
		// the level a copy of the reader's messages.
		WorldReader reader = new XmlWorldReader() {
			public void process(Level level, AbstractCorral corral, AbstractGardener gardener,
					AbstractReelEstate reelEstate, AbstractTreasury treasury, AbstractGrabBag grabBag,
					AbstractDungeonMaster dungeonMaster, AbstractMonsterLair lair, AbstractGoldMine goldMine) {

				fencing(level, corral);
				populate(level, lair);
				place(level, reelEstate, treasury, grabBag, dungeonMaster);

				level.setMessages(new ArrayList(messages));
			}
		};

		// readWorld must run before process, which works on the parsed data.
		reader.readWorld(ManagerProvider.getManager(ContentManager.class).getXmlStream("world.xml"));
		reader.process(this, corral, gardener, reelEstate, treasury, grabBag, dungeonMaster, lair, goldMine);

		placePlants();

		// The placer serves only shadow creation and is disposed right after; plants are placed
		// first so their shadows can be created.
		placer = level.getPlacer();

		gardener.createTreeShadows(placer);
		gardener.sort();

		corral.createShadows(placer);
		corral.sort();

		reelEstate.createShadows(placer);
		reelEstate.sort();

		placer.dispose();

		// The height map is refreshed after all placement so markBlocks sees the final terrain.
		heightMap = level.updateHeightMap();

		gardener.markBlocks(heightMap, viewManager);
		reelEstate.markBlocks(heightMap, viewManager);
		dungeonMaster.markBlocks(heightMap, viewManager);
		corral.markBlocks(heightMap, viewManager);
		treasury.markBlocks(heightMap, viewManager, this);

		mountains.placeMountains(level);

		farm = new Farm(viewManager);
		level.setSoundManager(soundManager);
		
		level.build();
		
		level.seal();

		// Grass is enabled only on machines with more than one processor.
		gardener.setGrassEnabled(Runtime.getRuntime().availableProcessors() > 1 || highQuality);

		virtualizeTextures(tm);
		
		Logger.log("VM memory used for textures: " + tm.getMemoryUsage() + " bytes!");

	}

	/**
	 * Virtualizes every texture currently registered under a name in the manager.
	 */
	private void virtualizeTextures(TextureManager tm) {

		String[] names = tm.getNames();

		for (String n : names) {
			tm.virtualize(tm.getTexture(n));
		}

	}

	/**
	 * Plants 4500 trees, 400 rocks, 10000 bushes and 500 plants on the terrain.
	 */
	private void placePlants() {
		gardener.plantTrees(terrain, null, 4500);
		gardener.plantRocks(terrain, null, 400);
		gardener.plantBushes(terrain, null, 10000);
		gardener.plantPlants(terrain, null, 500);
	}

	@Override
	public Placer getPlacer() {
		return level.getPlacer();
	}
	
	/**
	 * Fades to the tavern track for taverns and to the field track for any other building, then
	 * runs the inherited entry code.
	 */
	public void enterBuilding(Player player, Deployable buildingBlock, GameIcons icons, SoundManager soundManager) {
		
		if (buildingBlock.isTavern()) {
			MusicPlayer.fade("music/Tavern.ogg");
		} else {
			MusicPlayer.fade("music/the_field_of_dreams.mp3");
		}
		
		super.enterBuilding(player, buildingBlock, icons, soundManager);
	}
}
