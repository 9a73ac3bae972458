/*
 * Holds the outdoor level's state and runs its per-frame work. process points the view manager at
 * the world, then runs the real estate, corral, monster lair, dungeon master, treasury, grab bags,
 * pooled views, clouds, gardener effects, mountains and farm against the player and terrain. After
 * that it runs shadows, building entry, portal notification and the healing sound. While a
 * building interior is visible, process, render and pick go to the interior, and the outdoor
 * managers stand still. move turns collision meshes on only for the player's move. The manager
 * fields are never assigned here, so they must be set before addBlueprints or process runs.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.Mesh;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.rpg.astar.HeightMap;
import com.threed.jpct.games.rpg.dialog.DialogControl;
import com.threed.jpct.games.rpg.entities.Deployable;
import com.threed.jpct.games.rpg.entities.DungeonEntrance;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Fountain;
import com.threed.jpct.games.rpg.entities.Portal;
import com.threed.jpct.games.rpg.interior.Interior;
import com.threed.jpct.games.rpg.inventory.ContainerControl;
import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.quests.QuestBroker;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.MessageHelper;
import com.threed.jpct.games.rpg.util.TerrainEditor;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;
import com.threed.jpct.games.threading.WorkLoad;
import com.threed.jpct.games.threading.Worker;

import java.util.ArrayList;
import java.util.List;

/**
 * Containing game data of level "wilderness".
 */
public abstract class AbstractWilderness implements Wilderness {

	/**
	 * Receives every blueprint from addBlueprints and is pointed at the world again each frame, so
	 * views it creates are added to that world.
	 */
	protected ViewManager viewManager;

	protected Terrain level;
	protected XWorld world;
	/**
	 * Created at construction, so isIndoor, isTavern, render and pick work before any building has
	 * been entered.
	 */
	protected Interior interior = new Interior();

	protected Placer placer;
	protected SmokeCloudManager cloudManager;
	protected Object3D terrain;
	protected AbstractGardener gardener;
	protected AbstractFarm farm;
	protected AbstractReelEstate reelEstate;
	protected AbstractDungeonMaster dungeonMaster;
	protected AbstractCorral corral;
	protected HeightMap heightMap;
	protected MountainChain mountains;
	protected List<MessageData> messages;

	/**
	 * When set, move rotates the sun by -0.01 per tick; sunUp rotates by +0.01, and if both are
	 * set they cancel.
	 */
	protected boolean sunDown = false;
	protected boolean sunUp = false;

	protected Worker worker = null;

	protected WorkLoad workLoad = null;

	/**
	 * Reused on every move: it is cleared and refilled with the visible monsters and trees that
	 * are passed to player.move.
	 */
	protected FastList<ViewObject> excludables = new FastList<>();

	/**
	 * The building found by the previous process call, which may be null. A building is entered
	 * only when it differs from this one, so the player must step away from a door before the same
	 * building opens again.
	 */
	protected Deployable lastEntered = null;

	/**
	 * Stays null until the first processHealers call fills it with copies of the fountain
	 * positions; fasterHealing reads it without a null check, so it needs that call first.
	 */
	protected List<SimpleVector> healingAccs = null;

	/**
	 * Stays -1 until setApproximateNpcCount stores a count.
	 */
	protected int approxNpcCount = -1;
	
	private int xp=0;
	/**
	 * Only changed by addTotalGold, which adds to it, while the experience total is replaced
	 * outright.
	 */
	private int gold;
	
	private List<LocationChangeListener> locChangeListener = new ArrayList<LocationChangeListener>();

	/**
	 * Registers each model under the same name its source manager uses, so views can later be
	 * built by name. The gardener, real estate, corral, dungeon master and mountains must all be
	 * set first.
	 */
	protected void addBlueprints() {
		viewManager.addBlueprint("tree", gardener.getBlueprint("tree"));
		viewManager.addBlueprint("other_tree", gardener
				.getBlueprint("other_tree"));
		viewManager.addBlueprint("birch_tree", gardener
				.getBlueprint("birch_tree"));
		viewManager.addBlueprint("pine_tree", gardener
				.getBlueprint("pine_tree"));
		viewManager.addBlueprint("rock", gardener.getBlueprint("rock"));
		viewManager.addBlueprint("bush", gardener.getBlueprint("bush"));
		viewManager.addBlueprint("plant", gardener.getBlueprint("plant"));
		viewManager.addBlueprint("grass", gardener.getBlueprint("grass"));
		viewManager.addBlueprint("house1", reelEstate.getBlueprint("house1"));
		viewManager.addBlueprint("tavern", reelEstate.getBlueprint("tavern"));
		viewManager.addBlueprint("largeshop", reelEstate
				.getBlueprint("largeshop"));
		viewManager.addBlueprint("monastery", reelEstate
				.getBlueprint("monastery"));
		viewManager.addBlueprint("ruin", reelEstate.getBlueprint("ruin"));
		viewManager.addBlueprint("smallruin", reelEstate
				.getBlueprint("smallruin"));
		viewManager.addBlueprint("crypt", reelEstate.getBlueprint("crypt"));
		viewManager.addBlueprint("tombstone1", reelEstate
				.getBlueprint("tombstone1"));
		viewManager.addBlueprint("tombstone2", reelEstate
				.getBlueprint("tombstone2"));
		viewManager.addBlueprint("hut", reelEstate.getBlueprint("hut"));
		viewManager.addBlueprint("skull", reelEstate.getBlueprint("skull"));
		viewManager.addBlueprint("stoneslab", reelEstate
				.getBlueprint("stoneslab"));
		viewManager.addBlueprint("inn", reelEstate.getBlueprint("inn"));
		viewManager.addBlueprint("shop", reelEstate.getBlueprint("shop"));
		viewManager.addBlueprint("smallshop", reelEstate
				.getBlueprint("smallshop"));
		viewManager.addBlueprint("smallhut", reelEstate
				.getBlueprint("smallhut"));
		viewManager.addBlueprint("post", reelEstate.getBlueprint("post"));
		viewManager.addBlueprint("postsign", reelEstate
				.getBlueprint("postsign"));
		viewManager.addBlueprint("well", reelEstate.getBlueprint("well"));
		viewManager.addBlueprint("stonepile", reelEstate
				.getBlueprint("stonepile"));
		viewManager.addBlueprint("signpost", reelEstate
				.getBlueprint("signpost"));
		viewManager.addBlueprint("woodpile", reelEstate
				.getBlueprint("woodpile"));
		viewManager.addBlueprint("stump", reelEstate.getBlueprint("stump"));
		viewManager
				.addBlueprint("outhouse", reelEstate.getBlueprint("outhouse"));
		viewManager
				.addBlueprint("obelisk", reelEstate.getBlueprint("obelisk"));
		viewManager.addBlueprint("tent", reelEstate.getBlueprint("tent"));
		viewManager.addBlueprint("tower", reelEstate.getBlueprint("tower"));
		viewManager.addBlueprint("towerruin", reelEstate
				.getBlueprint("towerruin"));
		viewManager.addBlueprint("fountain", reelEstate
				.getBlueprint("fountain"));
		viewManager.addBlueprint("water", reelEstate.getBlueprint("water"));
		viewManager.addBlueprint("largerock", reelEstate
				.getBlueprint("largerock"));
		viewManager.addBlueprint("statue", reelEstate.getBlueprint("statue"));
		viewManager.addBlueprint("femalestatue", reelEstate
				.getBlueprint("femalestatue"));
		viewManager.addBlueprint("wall", corral.getBlueprint("wall"));
		viewManager.addBlueprint("gate", corral.getBlueprint("gate"));
		viewManager.addBlueprint("fence", corral.getBlueprint("fence"));
		viewManager.addBlueprint("dungeon_entrance", dungeonMaster
				.getBlueprint("dungeon_entrance"));
		viewManager.addBlueprint("mountain", mountains.getBlueprint("mountain"));
	}

	@Override
	public List<MessageData> getMessages() {
		return messages;
	}

	@Override
	public void setMessages(List<MessageData> messages) {
		this.messages = messages;
	}

	@Override
	public void process(long ticks, Player player, FrameBuffer fb,
			AbstractGoldMine goldMine, AbstractGrabBag grabBags,
			AbstractMonsterLair mobSpawner, AbstractTreasury treasury,
			GameIcons icons, InventoryControl invControl,
			SoundManager soundManager) {

		// Now make sure that new meshs are added to the world...
		viewManager.setCurrentWorld(world);

		if (ticks <= 0) {
			return;
		}

		// Indoors, only the interior advances and every outdoor manager below is skipped, which
		// includes the lastEntered update.
		if (interior.isVisible()) {
			interior.process(ticks);
			return;
		}
		
		// processHealers returns true for fast healing, so slowHealing is true when the player is
		// not healing fast.
		boolean slowHealing = !processHealers(player);

		reelEstate.process(player, level, viewManager, cloudManager, ticks);
		corral.process(player, level, viewManager, cloudManager, ticks);
		mobSpawner.process(player, level, viewManager, cloudManager, ticks);
		dungeonMaster.process(player, level, viewManager, cloudManager, ticks);
		treasury.process(player, level, viewManager, cloudManager, ticks);
		grabBags.process(player, level, viewManager, cloudManager, ticks);
		viewManager.processPooledEntities(level, player, ticks);
		cloudManager.move(ticks);
		gardener.processEffects(level, player, ticks);
		mountains.process(player, level, viewManager, cloudManager, ticks);

		farm.process(player, level, viewManager, cloudManager, ticks,
				heightMap, mobSpawner);

		// Process all shadow casters and receivers...
		world.process(ticks);
		// Runs after world.process so shadows use this frame's positions, with the lair's visible
		// objects as extra shadow casters.
		world.getShadowManager().process(player, level,
				mobSpawner.getVisibleObjects());

		// Enter a building?
		Deployable deployable = reelEstate.enterNearestBuilding(player);
		if (deployable != null && deployable != lastEntered) {
			// The door opens only when the NPC tied to the building through getLookedByNpc is dead
			// or undefined. Otherwise sound 39 plays at the door, at most once per 800 of the
			// units hasPassed uses.
			if (QuestBroker.isDeadOrUndefined(deployable.getLookedByNpc())) {
				enterBuilding(player, deployable, icons, soundManager);
			} else {
				if (soundManager.hasPassed(39, 800)) {
					Logger.log("Door locked, because NPC " + deployable.getLookedByNpc()
							+ " is still alive!");
					soundManager.play(39, deployable
							.getPosition(), player.getPosition(), player
							.getRotation().getZAxis(), 0.2f);
				}
			}
		}
		// Updated on every outdoor frame, even to null, which is what lets a building be entered
		// again after the player has left its door.
		lastEntered = deployable;
		
		// Listeners are notified on every frame that a nearest dungeon exists, not only when it
		// changes.
		Portal np=dungeonMaster.getNearestDungeon();
		if (np!=null){
			notifyLocationChangeListeners(np);
		}

		// Plays sound 54 while the player is healing fast, throttled by hasPassed with 8000.
		if (!slowHealing && soundManager.hasPassed(54, 8000)) {
			soundManager.play(54, 0.9f, false);
		}

	}

	/**
	 * Returns true if (and only if) the player has fast healing.
	 * 
	 * @param player
	 *            the player
	 * @return true if fast healing
	 */
	private boolean processHealers(Player player) {
		// The fountain list is built once, on the first call. After that, each call recomputes the
		// result and writes it to the player's fast-heal flag, so the flag clears as soon as the
		// player leaves a fountain or is no longer wounded.
		boolean res = false;

		if (healingAccs == null) {
			healingAccs = new ArrayList<>();
			FastList<Deployable> fountains = reelEstate
					.getEntities(Fountain.class);

			for (int i = 0; i < fountains.size(); i++) {
				Deployable depl = fountains.get(i);
				SimpleVector lPos = depl.getPosition();
				healingAccs.add(new SimpleVector(lPos)); // add fountain to the
				// healing areas.
				Logger.log("Fountain added: " + lPos);
			}

		}

		res = fasterHealing(player) && player.getAttributes().isWounded();

		player.getAttributes().setFastHeal(res);

		return res;
	}

	@Override
	public MessageData getMessageData(Entity e) {
		return MessageHelper.getData(messages, e);
	}

	@Override
	public AbstractGardener getGardener() {
		return gardener;
	}

	@Override
	public int getTotalExperience() {
		return xp;
	}

	@Override
	public void setTotalExperience(int xp) {
		this.xp=xp;		
	}

	@Override
	public int getTotalGold() {
		return gold;
	}

	@Override
	public void addTotalGold(int gold) {
		this.gold+=gold;		
	}

	@Override
	public AbstractFarm getFarm() {
		return farm;
	}

	@Override
	public AbstractReelEstate getReelEstate() {
		return reelEstate;
	}

	@Override
	public boolean isIndoor() {
		return interior.isVisible();
	}

	@Override
	public boolean isTavern() {
		return interior.isVisible() && interior.isTavern();
	}

	@Override
	public void processPlants(long ticks, Player player) {
		// Only zero returns early here, unlike the main process, which also skips negative ticks.
		if (ticks == 0) {
			return;
		}

		// Now make sure that new meshs are added to the world...
		viewManager.setCurrentWorld(world);
		gardener.processGrass(heightMap, placer, player, viewManager);
		gardener.process(player, viewManager, ticks);
	}

	@Override
	public void process(long ticks, Player player, AbstractMonsterLair lair) {
		if (ticks == 0) {
			return;
		}
		// Bushes get the lair's visible objects, so they can react to monsters as well as to the
		// player.
		gardener.processBushes(player, viewManager, lair.getVisibleObjects(),
				level, ticks);
		gardener.processTrees(player, viewManager, level, ticks);
		gardener.processTreeCollisions(player, viewManager, level, ticks);
	}

	@Override
	public void processFlowers(long ticks, Player player) {
		if (ticks == 0) {
			return;
		}
		gardener.processFlowers(player, viewManager, ticks);
	}

	@Override
	public void move(long ticks, Player player, AbstractMonsterLair lair,
			AbstractTreasury treasury) {
		// Collision meshes are on only between enable and disable, so props collide during the
		// player's move and weapon processing and nowhere else. For example, 5 ticks with sunUp
		// set calls rotateSun(0.05).
		if (ticks != 0) {
			// Now move the player...
			enableCollisionMeshs(ticks, lair, treasury);
			excludables.clear();
			excludables.addAll(lair.getVisibleObjects());
			excludables.addAll(gardener.getVisibleTrees());
			player.move(world, level, excludables, ticks, false);
			player.process(world.getCamera(), level,
					lair.getVisibleObjects(), ticks);
			disableCollisionMeshs(ticks, lair, treasury);
			if (sunUp) {
				level.rotateSun(ticks * 0.01f);
			}
			if (sunDown) {
				level.rotateSun(-ticks * 0.01f);
			}
		}
	}

	@Override
	public void moveWeapon(long ticks, Player player, AbstractMonsterLair lair) {
		if (ticks == 0) {
			return;
		}
		// Runs only the player's processing against the camera and visible monsters, with no
		// movement and no collision meshes turned on.
		player.process(world.getCamera(), level, lair.getVisibleObjects(),
				ticks);
	}

	@Override
	public void toggleTime() {
		// Change between day and night...
		if (!level.isDayBreak() && !level.isNightFall()) {
			if (level.getDayTime() == 0) {
				level.setNightFall(true);
			}
			if (level.getDayTime() == 1) {
				level.setDayBreak(true);
			}
		}
	}

	@Override
	public void render(FrameBuffer fb) {
		if (interior.isVisible()) {
			interior.render(fb);
		} else {
			level.draw(fb);
		}
	}

	@Override
	public void processLighting(long ticks, boolean fastForward) {
		level.process(ticks, fastForward);
	}

	@Override
	public SimpleVector getCenter() {
		return terrain.getTransformedCenter();
	}

	@Override
	public Camera getCamera() {
		return world.getCamera();
	}

	@Override
	public void addLocationChangeListener(LocationChangeListener lcl) {
		locChangeListener.add(lcl);
	}

	@Override
	public void removeLocationChangeListener(LocationChangeListener lcl) {
		locChangeListener.remove(lcl);
	}
	
	@Override
	public void notifyLocationChangeListeners(Portal portal) {
		for (LocationChangeListener lcl: locChangeListener){
			lcl.locationChanged(portal);
		}
	}	

	@Override
	public LevelType getLevelType() {
		return LevelType.WILDERNESS;
	}

	@Override
	public XWorld getWorld() {
		return world;
	}

	@Override
	public TerrainEditor getEditor() {
		return level.getEditor();
	}

	@Override
	public void applyEdits() {
		// Does nothing without a terrain editor. Otherwise it applies the vertex controller's
		// changes to the terrain mesh and touches the object so the change takes effect.
		if (level.getEditor() != null) {
			Mesh mesh = level.getTerrain().getMesh();
			mesh.applyVertexController();
			level.getTerrain().touch();
			Logger.log("Edits applied!");
		}
	}

	@Override
	public void saveEdits() {
		if (level.getEditor() != null) {
			// Writes the edited terrain to a fixed file name, so every save overwrites the last
			// one.
			ContentManager cm = ManagerProvider
					.getManager(ContentManager.class);
			cm.storeObject3D("edited_terrain_new2.obj", level.getTerrain(), true);
			Logger.log("Edits saved to disk!");
		}
	}

	@Override
	public PickResult pick(FrameBuffer fb, int x, int y,
			InventoryControl invControl, ContainerControl conControl,
			DialogControl dialogControl, Player p, AbstractMonsterLair b,
			SoundManager soundManager) {
		
		// A locked GUI blocks all picking, indoors and out.
		if (GUI.isLocked()) {
			return null;
		}
		if (interior.isVisible()) {
			return interior.pick(fb, x, y, invControl, conControl,dialogControl, p,
					soundManager);
		}

		return Picker.pick(this, viewManager, world, terrain, fb, x, y,
				invControl, conControl, dialogControl, p, null, null, null, 1, soundManager);
	}

	@Override
	public int getId() {
		// Returns the same value as getEntitySource, which is 1 here.
		return getEntitySource();
	}

	@Override
	public Terrain getTerrain() {
		return level;
	}

	@Override
	public Object3D getShape() {
		return level.getTerrain();
	}

	@Override
	public void exitBuilding(Player player) {
		Logger.log("Leaving building!");
		// Only hides the interior and clears the player's building. lastEntered still holds that
		// building, so it will not open again until enterNearestBuilding returns something else.
		interior.setVisible(false);
		player.setCurrentBuilding(null);
	}

	@Override
	public Interior getInterior() {
		return interior;
	}

	@Override
	public boolean fasterHealing(Player player) {
		// Returns true if any fountain is closer than 400. For example, a player 300 from the
		// second fountain gets true without the rest being checked, and an empty list gives false.
		for (int i = 0, s = healingAccs.size(); i < s; i++) {
			SimpleVector pos = healingAccs.get(i);
			if (player.getPosition().distance(pos) < 400) {
				return true;
			}
		}
		return false;
	}

	@Override
	public DungeonEntrance getClosestEntrance(Player player) {
		// Linear scan for the smallest distance: an empty list returns null, and on a tie the
		// first entrance found is kept.
		FastList<DungeonEntrance> list = dungeonMaster.getEntities();
		float dist = Float.MAX_VALUE;
		DungeonEntrance entrance = null;
		for (int i = 0; i < list.size(); i++) {
			DungeonEntrance de = list.get(i);
			float res = de.getPosition().distance(player.getPosition());
			if (res < dist) {
				dist = res;
				entrance = de;
			}
		}
		return entrance;
	}

	@Override
	public int getApproximateNpcCount() {
		return approxNpcCount;
	}

	@Override
	public void setApproximateNpcCount(int count) {
		this.approxNpcCount = count;
	}

	protected void enterBuilding(Player player, Deployable deplTarget,
			GameIcons icons, SoundManager soundManager) {
		// Entering again while inside throws, so callers must exit first; process guards this by
		// returning early while the interior is visible.
		if (interior.isVisible()) {
			throw new RuntimeException(
					"Can't enter a building if you are already in it!");
		}
		Logger.log("Entering building: " + deplTarget);
		String name = deplTarget.getViewName();
		int houseId = 0;
		boolean mirror = false;
		interior.reset();
		// Everything about the room comes from the building's position, so one building always
		// gets the same room. For example, x 123.7 and z 40.2 give seedIndex 163 and houseId 163 %
		// 4 + 1 = 4.
		int seedIndex = (int) (deplTarget.getPosition().x + deplTarget
				.getPosition().z);

		houseId = seedIndex % 4 + 1;
		// For the same position, 12.37 + 5.74 truncates to 18, and 18 % 5 = 3, which mirrors the
		// room. With negative coordinates Java's remainder is negative, so houseId can be 0 or
		// below and ground can be negative.
		int wallType = (int) (deplTarget.getPosition().x / 10f + deplTarget
				.getPosition().z / 7f) % 5;
		if (wallType == 2 || wallType == 3) {
			mirror = true;
		}
		
		// A second seed is used for the floor. For the example position, 20.6 + 3.65 truncates to
		// 24, giving ground 24 % 5 = 4 unless an NPC name adds to it.
		seedIndex = (int) (deplTarget.getPosition().x / 6f + deplTarget
				.getPosition().z / 11f); 
		
		if (deplTarget.getNpc() != null) {
			String npcName = deplTarget.getNpc().getName();
			// Names of four or more characters add the codes of their second and fourth
			// characters, so different owners can give the same building a different floor.
			if (npcName.length() > 3) {
				seedIndex += npcName.charAt(3) + npcName.charAt(1);
			}

		}
		
		int ground = seedIndex % 5;

		// Taverns use room 100 with the bar and a table, while shops use room 101 with floor 4 and
		// neither mirroring nor decoration. Other buildings use the computed house, mirror and
		// floor.
		if (deplTarget.isTavern()) {
			interior.setup(100, false, ground);
			interior.decorateBar(houseId);
			interior.decorateTable((int) deplTarget.getPosition().z, 0.8f);
		} else if (deplTarget.isShop()) {
			interior.setup(101, false, 4);
		} else {
			interior.setup(houseId, mirror, ground);
			interior.decorateTable((int) deplTarget.getPosition().z);
		}

		// Names outside these groups keep whatever wall reset left in place.
		if (name.equalsIgnoreCase("house1") || name.equalsIgnoreCase("tavern")
				|| name.equalsIgnoreCase("largeshop")) {
			interior.setWall(2);
		} else if (name.equalsIgnoreCase("hut") || name.equalsIgnoreCase("inn")
				|| name.equalsIgnoreCase("shop")) {
			interior.setWall(1);
		} else if (name.equalsIgnoreCase("smallhut")
				|| name.equalsIgnoreCase("smallshop")) {
			interior.setWall(0);
		}
		interior.setNpc(deplTarget.getNpc());
		interior.setVisible(true);
		icons.setIndoorMode(player, true);
		soundManager.mute(6);
		soundManager.mute(7);
		// Sound 11 starts at the building's position relative to the player before the interior's
		// own sounds are turned on.
		soundManager.play(11, deplTarget.getPosition(),
				player.getPosition(), player.getRotation().getZAxis(), 0.07f,
				500f, true, false);

		interior.enableSounds(soundManager);

		// Move the player out of sight!
		SimpleVector exitDir = deplTarget.getRotation().getZAxis();
		SimpleVector playerPos = player.getPosition();

		// The exit direction is the building's z axis turned by its exit rotation and scaled by
		// -60. Subtracting it moves the player 60 units along that turned axis.
		exitDir.rotateY(deplTarget.getExitRotation());
		exitDir.scalarMul(-60f);
		playerPos.sub(exitDir);

		player.setPosition(playerPos);
		// This must be set last: exitBuilding clears it, and the position change above has to be
		// in place first.
		player.setCurrentBuilding(deplTarget);
	}

	private void enableCollisionMeshs(long ticks, AbstractMonsterLair lair,
			AbstractTreasury treasury) {
		// Enable collision geometry...
		if (ticks > 0) {
			corral.setCollisionMeshMode(true);
			lair.setCollisionMeshMode(true);
			gardener.setCollisionMode(true);
			treasury.setCollisionMeshMode(true);
			reelEstate.setCollisionMeshMode(true);
		}
	}

	private void disableCollisionMeshs(long ticks, AbstractMonsterLair lair,
			AbstractTreasury treasury) {
		// disable collision geometry...
		if (ticks > 0) {
			corral.setCollisionMeshMode(false);
			lair.setCollisionMeshMode(false);
			gardener.setCollisionMode(false);
			treasury.setCollisionMeshMode(false);
			reelEstate.setCollisionMeshMode(false);
		}
	}
	
	@Override
	public int getEntitySource() {
		// Marks entities as belonging to the wilderness; getId returns this same value.
		return 1;
	}
	
	@Override
	public boolean isDungeon() {
		return false;
	}
	
	@Override
	public boolean isSpecialMusic(){
		return false;
	}

	@Override
	public void lockDoor(int f, int l) {
	}

	@Override
	public void setupLever(int id, List<Integer> mechanisms) {
	}

}
