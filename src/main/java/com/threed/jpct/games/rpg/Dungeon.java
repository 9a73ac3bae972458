/*
 * Builds and runs one dungeon level from a character grid, on a 3D world and smoke-cloud manager
 * that are static and so shared by every dungeon. The constructor configures that shared world and
 * turns each map character into wall, ceiling, door, stairs and decoration entities held by two
 * decorators. It also fills a pathfinding map with its mask and A* searcher, then snapshots the
 * resulting lights. enter has to run before the per-frame move, process and render calls: it
 * rebinds the dungeon textures, rebuilds the lights from the snapshot and places the player at the
 * start. process culls and flickers lights, plays ambient and proximity sounds, and handles door
 * clicks and ready portals; exit strips the shared world again and restores the player.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Light;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.astar.AStar;
import com.threed.jpct.games.rpg.astar.DungeonMap;
import com.threed.jpct.games.rpg.astar.MapMask;
import com.threed.jpct.games.rpg.astar.MapProvider;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.dialog.DialogControl;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.EntityPool;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.entities.Nugget;
import com.threed.jpct.games.rpg.entities.Portal;
import com.threed.jpct.games.rpg.entities.UniqueEntityCode;
import com.threed.jpct.games.rpg.entities.dungeon.Ceiling;
import com.threed.jpct.games.rpg.entities.dungeon.CobWeb;
import com.threed.jpct.games.rpg.entities.dungeon.Corner;
import com.threed.jpct.games.rpg.entities.dungeon.Crystal;
import com.threed.jpct.games.rpg.entities.dungeon.DeadEnd;
import com.threed.jpct.games.rpg.entities.dungeon.DirtPile;
import com.threed.jpct.games.rpg.entities.dungeon.Door;
import com.threed.jpct.games.rpg.entities.dungeon.Doorway;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonDoor;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonLight;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonMapData;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonPart;
import com.threed.jpct.games.rpg.entities.dungeon.Hallway;
import com.threed.jpct.games.rpg.entities.dungeon.Lever;
import com.threed.jpct.games.rpg.entities.dungeon.PortalData;
import com.threed.jpct.games.rpg.entities.dungeon.SSAO;
import com.threed.jpct.games.rpg.entities.dungeon.SingleWall;
import com.threed.jpct.games.rpg.entities.dungeon.Skeleton;
import com.threed.jpct.games.rpg.entities.dungeon.Stairs;
import com.threed.jpct.games.rpg.entities.dungeon.Torch;
import com.threed.jpct.games.rpg.event.Messenger;
import com.threed.jpct.games.rpg.inventory.ContainerControl;
import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.MessageHelper;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.WeaponView;
import com.threed.jpct.games.rpg.views.dungeon.DungeonDoorView;
import com.threed.jpct.games.rpg.views.dungeon.DungeonPartView;
import com.threed.jpct.games.rpg.views.transients.BlobShadow;
import com.threed.jpct.games.rpg.views.transients.Particle;
import com.threed.jpct.games.rpg.views.transients.SmokeCloud;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class Dungeon extends AbstractLocation implements Level {

  /**
   * Y coordinate that init gives the player start position on the 's' cell.
   */
  private static final float Y_HEIGHT = -48.364845f;

  /**
   * Map character for a plain walkable cell; the start cell and several feature characters are
   * rewritten to it after their extra entity is added.
   */
  private static final char EMPTY_FIELD = '.';

  /**
   * Float constants used as rotateY angles in radians.
   */
  private static final float HALF_PI = 1.5707964f;

  private static final float PI = 3.1415927f;

  /**
   * Static and created once for the class, so every Dungeon instance configures, fills and clears
   * this same world.
   */
  private static XWorld world;

  /**
   * Shared by all dungeons like the world; process moves it and exit clears it.
   */
  private static SmokeCloudManager cloudManager;

  static {
    // Has to be set before the world gets created
    Config.maxLights = 128;
    world = new XWorld();
    cloudManager = new SmokeCloudManager(world, 1000);
  }

  /**
   * Decorator holding the walls, ceilings, doors, stairs and decorations that init builds.
   */
  private ViewManager viewManager = null;

  private AbstractDungeonDecorator decorator = null;

  /**
   * Second decorator that only receives the SSAO pieces from addShadows; process runs it with SSAO
   * as its hidden-entity class.
   */
  private AbstractDungeonDecorator ssaoDecorator = null;

  /**
   * enter registers or replaces the fixed texture names dungeon_wall and dungeon_floor (and their
   * _normal variants) with the textures named here.
   */
  private String wallTexture = "dungeon0_wall";

  private String floorTexture = "dungeon0_floor";

  /**
   * Copy of every light's settings taken at the end of the constructor; enter rebuilds real lights
   * from it because exit removes all lights from the shared world.
   */
  private List<LightStore> lightStorage = new ArrayList<LightStore>();

  /**
   * Filled by init with each row's doors inserted at that row's starting index, so within a row
   * they end up right to left; updateDoorList later swaps in the decorator's matching instances at
   * the same positions.
   */
  private List<DungeonDoor> doors = new ArrayList<DungeonDoor>();

  /**
   * Built with the same per-row insertion as doors, so setupLever numbers levers the same way
   * lockDoor numbers doors.
   */
  private List<Lever> levers = new ArrayList<Lever>();

  /**
   * Nuggets are not added to the decorator; they wait here until fillGoldMine hands them to the
   * gold mine.
   */
  private List<Nugget> nuggets = new ArrayList<Nugget>();

  /**
   * Grid with a scale of 142 units per cell, matching the 20 * 7.1 spacing init uses for
   * positions.
   */
  private DungeonMap map = null;

  private MapMask mapMask = null;

  /**
   * Created lazily by getPlacer from the map.
   */
  private DungeonPlacer placer = null;

  private boolean specialMusic = false;

  private int id = 0;

  /**
   * Plain copy of the DungeonLight settings that enter writes back into a freshly created light.
   */
  private static class LightStore {
    float attenuation;

    float discardDistance;

    float distanceOverride;

    SimpleVector intensity = new SimpleVector();

    SimpleVector position = new SimpleVector();
  }

  /**
   * Filled in place by init from the 's' cell; setPlayerStart replaces the vector object itself.
   */
  private SimpleVector playerStart = new SimpleVector();

  /**
   * Scratch vectors reused by many methods, so a value in them only holds until the next call that
   * writes them; tmp2 and tmp3 are also reassigned from getter results.
   */
  private SimpleVector tmp1 = new SimpleVector();

  private SimpleVector tmp2 = new SimpleVector();

  private SimpleVector tmp3 = new SimpleVector();

  /**
   * Index 0 is the light that follows the player; the torch and crystal lights init adds follow in
   * map order and line up by index with lightStorage.
   */
  private List<DungeonLight> lights = new ArrayList<DungeonLight>();

  /**
   * Raw Ticker time of the last proximity sound; process uses it to play that sound at most about
   * every 500 ms.
   */
  private long lastLightAdjustment = 0;

  private List<LocationChangeListener> locChangeListener = new ArrayList<LocationChangeListener>();

  /**
   * True until the first process call ends; that call and move skip their per-frame work while it
   * holds.
   */
  private boolean firstRun = true;

  private AStar aStar = null;

  /**
   * Only stored and returned in this class.
   */
  private boolean justLoaded = true;

  /**
   * Raised by enter and cleared by the first shiftMonsters call after it, so the npc check runs
   * once per entry.
   */
  private boolean justEntered = false;

  private int xp = 0;

  /**
   * Grows through addTotalGold, which fillGoldMine calls once per nugget.
   */
  private int gold = 0;

  /**
   * Creates a dungeon from the given map data.
   */
  public Dungeon(int id, DungeonMapData data, List<PortalData> portals, ViewManager manager,
      SoundManager soundManager, AbstractDungeonDecorator decorator,
      AbstractDungeonDecorator ssaoDecorator) {
    // Because the world and cloud manager are static, the settings below reset whatever the
    // previously built dungeon set on them, lights included.
    cloudManager.setTransparency(30);
    this.id = id;
    world.removeAllLights();
    world.setAmbientLight(0, 0, 0);
    world.getCamera().setClippingPlanes(1f, 1136f);
    // Fog colour is black: all three colour arguments are 0.
    world.setFogParameters(781, 1065, 0f, 0f, 0f);
    world.setFogging(1);
    world.setGlobalShader(ManagerProvider.getManager(ShaderProvider.class).getShader(
        "global_dungeon"));
    // Shadow transparency is the platform transparency times 15; particles use the platform value
    // as a multiplier.
    world.getShadowManager().setTransparency(decorator.getPlatformTransparency() * 15);
    world.getParticleManager().setTransparencyMul(decorator.getPlatformTransparency());
    Camera cam = world.getCamera();
    cam.setFOVLimits(0, 3);
    cam.setFOV(1.5f);
    viewManager = manager;
    // The player light is created first so it sits at index 0, where init's 's' cell and process
    // expect it.
    DungeonLight light = new DungeonLight(world);
    light.setIntensity(250f, 250f, 180f);
    light.setDistanceOverride(0);
    light.setDiscardDistance(0f);
    lights.add(light);
    // Blueprints go in before init adds any entity to this decorator.
    decorator.addBlueprints(manager);
    // Both decorators are assigned before init, which adds every entity it builds to them through
    // these fields.
    this.decorator = decorator;
    this.ssaoDecorator = ssaoDecorator;
    this.soundManager = soundManager;
    init(data, portals);
    // The snapshot is taken after init, so it holds the torch and crystal lights init added
    // besides the player light, in the same order as lights.
    if (lightStorage.size() == 0) {
      Logger.log("Cloning lights...");
      for (int i = 0; i < lights.size(); i++) {
        DungeonLight l = lights.get(i);
        LightStore store = new LightStore();
        store.attenuation = l.getAttenuation();
        store.discardDistance = l.getDiscardDistance();
        store.distanceOverride = l.getDistanceOverride();
        store.intensity.set(l.getIntensity());
        store.position.set(l.getPosition());
        lightStorage.add(store);
      }
    }
    // Optimising and sorting run only after init has added every entity.
    decorator.optimize();
    decorator.sort();
  }

  public AbstractDungeonDecorator getDecorator() {
    return decorator;
  }

  /**
   * Aligns the player's orientation to the exit of the dungeon.
   */
  public void alignOrientation(Player player) {
    // The player is turned to face the exit door returned by the decorator, offset by -PI/2.
    Door exit = decorator.getExit(this);
    player.alignOrientation(exit, -((float) Math.PI / 2f));
  }

  /**
   * Flushes the decorator's and the view manager's views.
   */
  public void flush() {
    decorator.flush(viewManager);
    viewManager.flush();
  }

  /**
   * Enters a dungeon. Has to be called when the player enters it.
   */
  public void enter(Player player) {
    // Delegates with map false, so the player is pushed if needed and moved to the start.
    enter(player, false);
  }

  /**
   * Enters a dungeon. Has to be called when the player enters it.
   */
  public void enter(Player player, boolean map) {
    // With map set, the player is neither pushed nor moved, and justEntered stays unset; only
    // textures, doors and lights are refreshed.
    Logger.log("Entering dungeon " + getEntitySource());
    TextureManager tmgr = TextureManager.getInstance();

    // The first entry registers the fixed names as the textures named by wallTexture and
    // floorTexture; on later entries all four are replaced when the registered wall texture
    // differs. Only the wall texture is compared, so a dungeon with the same wall texture keeps
    // whatever floor textures are registered.
    if (!tmgr.containsTexture("dungeon_wall")) {
      Logger.log("Adding dungeon textures!");
      tmgr.addTexture("dungeon_wall", tmgr.getTexture(wallTexture));
      tmgr.addTexture("dungeon_floor", tmgr.getTexture(floorTexture));

      tmgr.addTexture("dungeon_wall_normal", tmgr.getTexture(wallTexture + "_normal"));
      tmgr.addTexture("dungeon_floor_normal", tmgr.getTexture(floorTexture + "_normal"));
    }
    else if (tmgr.getTexture("dungeon_wall") != tmgr.getTexture(wallTexture)) {
      Logger.log("Swapping dungeon textures!");
      tmgr.replaceTexture("dungeon_wall", tmgr.getTexture(wallTexture));
      tmgr.replaceTexture("dungeon_floor", tmgr.getTexture(floorTexture));

      tmgr.replaceTexture("dungeon_wall_normal", tmgr.getTexture(wallTexture + "_normal"));
      tmgr.replaceTexture("dungeon_floor_normal", tmgr.getTexture(floorTexture + "_normal"));
    }
    Logger.log("Using texture set: " + wallTexture + "/" + floorTexture);
    getSoundManager().stop(6);

    EntityPool.removeViews();

    // The push happens only outside map mode and when the player is not yet in dungeon mode; exit
    // pops it again outside map mode.
    if (!map && !player.isDungeonMode()) {

      player.push();
    }

    // Update doors...
    updateDoorList();

    Logger.log("Removing lights...");
    // Lights are rebuilt, not re-added: each stored entry becomes a new DungeonLight on the shared
    // world and replaces the list element at the same index, so lights keeps its size and order
    // with the player light at index 0.
    world.removeAllLights();
    Logger.log("Restoring lights...");

    for (int i = 0; i < lightStorage.size(); i++) {
      LightStore store = lightStorage.get(i);
      DungeonLight light = new DungeonLight(world);
      light.setAttenuation(store.attenuation);
      light.setDiscardDistance(store.discardDistance);
      light.setDistanceOverride(store.distanceOverride);
      light.setIntensity(store.intensity);
      light.setPosition(store.position);
      lights.set(i, light);
    }

    if (!map) {
      Logger.log("Player starts @:" + getPlayerStart());
      // The start vector is copied into the player's position and all rotations reset, so the
      // player faces the same way on every entry.
      player.getPosition().set(getPlayerStart());
      player.getRotation().setIdentity();
      player.getViewRotation().setIdentity();
      player.setDungeonMode(true);
      justEntered = true;
    }

    // The including distance drops to 280 inside the dungeon; exit restores 1500.
    viewManager.setIncludingDistance(280f);

  }

  /**
   * Updates internal door array with the doors of the decorator that have the same entity code.
   */
  public void updateDoorList() {
    // Every decorator door is compared with every list entry by UniqueEntityCode, so the work
    // grows with the product of both counts. A match replaces the list element with the
    // decorator's instance at the same index, keeping the lockDoor numbering, and calls
    // updateState with this dungeon; duplicate codes replace every matching entry.
    FastList<DungeonPart> parts = decorator.getEntities(DungeonDoor.class);
    int size = parts.size();
    for (int i = 0; i < size; i++) {
      DungeonPart part = parts.get(i);
      UniqueEntityCode code = new UniqueEntityCode(part);
      int siz = doors.size();
      for (int ii = 0; ii < siz; ii++) {
        DungeonDoor dd = doors.get(ii);
        UniqueEntityCode code2 = new UniqueEntityCode(dd);
        if (code2.equals(code)) {
          DungeonDoor ddd = (DungeonDoor) part;
          doors.set(ii, ddd);
          ddd.updateState(this);
        }
      }
    }
  }

  /**
   * Has to be called when the player leaves a dungeon.
   */
  public void exit(Player player) {
    exit(player, false);
  }

  /**
   * Has to be called when the player leaves a dungeon.
   */
  public void exit(Player player, boolean map) {
    // Teardown order: views go back to the view manager, decorator views still in a world are
    // detached, clouds and lights are cleared, and finally every remaining object except
    // BlobShadow, Particle and SmokeCloud is removed.
    Logger.log("Exiting dungeon...");
    SoundManager soundManager = getSoundManager();

    soundManager.stop(10);
    soundManager.stop(12);

    // Restores the including distance that enter lowered to 280 and points the view manager at
    // this world before views are hidden.
    viewManager.setIncludingDistance(1500f);
    viewManager.setCurrentWorld(world);

    EntityPool.removeViews();

    // Objects are collected into a list first and removed in a second loop, so the world is not
    // changed while its enumeration is being walked.
    List<Object3D> remove = new ArrayList<Object3D>();
    Enumeration<Object3D> objects = world.getObjects();
    while (objects.hasMoreElements()) {
      remove.add(objects.nextElement());
    }

    for (Object3D obj : remove) {
      if (obj instanceof ViewObject) {
        ViewObject dv = (ViewObject) obj;
        dv.removeFromWorld(world);
        // Weapon views and views without a current entity are only taken out of the world; all
        // others are handed to viewManager.hide.
        if (!(dv instanceof WeaponView) && dv.getCurrentEntity() != null) {
          Logger.log("Returning view #" + dv.getID() + " for " + dv.getCurrentEntity().getViewName()
              + " to the pool!");
          viewManager.hide(dv.getCurrentEntity());
        }
      }
    }

    // Decorator parts whose view is still attached to a world get that view detached from the
    // shared world.
    FastList<DungeonPart> parts = decorator.getEntities();
    int size = parts.size();

    for (int i = 0; i < size; i++) {
      DungeonPart part = parts.get(i);
      if ((part.getView() != null) && (part.getView().getWorld() != null)) {
        Logger.log("Removing pooled view #" + part.getView().getID() + " for entity "
            + part.getViewName() + " from world!");
        part.getView().removeFromWorld(world);
      }
    }

    cloudManager.clear();

    // The lights are gone after this; enter rebuilds them from lightStorage.
    world.removeAllLights();

    // Second pass over what is left after the views were removed.
    remove.clear();
    objects = world.getObjects();

    while (objects.hasMoreElements()) {
      Object3D o = objects.nextElement();
      if (!(o instanceof BlobShadow) && !(o instanceof Particle) && !(o instanceof SmokeCloud)) {
        remove.add(o);
      }
    }

    Logger.log("Removing " + remove.size() + " additional objects!");

    for (Object3D o : remove) {
      world.removeObject(o);
    }

    // Undoes the push from enter and leaves dungeon mode, again only outside map mode.
    if (!map) {
      player.pop();
      player.setDungeonMode(false);
    }

  }

  /**
   * Returns the worlds objects.
   */
  @Override
  public XWorld getWorld() {
    return world;
  }

  /**
   * Returns the light that follows the player.
   */
  public Light getPlayerLight() {
    // Index 0 is the light created first in the constructor and moved to the player's position
    // every processed frame.
    return lights.get(0);
  }

  /**
   * Receive xp.
   */
  @Override
  public int getTotalExperience() {
    return xp;
  }

  /**
   * Sets the xp.
   */
  @Override
  public void setTotalExperience(int xp) {
    this.xp = xp;
  }

  /**
   * Receive gold.
   */
  @Override
  public int getTotalGold() {
    return gold;
  }

  /**
   * Adds to the gold.
   */
  @Override
  public void addTotalGold(int gold) {
    this.gold += gold;
  }

  /**
   * Sets a lock id for the door.
   */
  @Override
  public void lockDoor(int no, int id) {
    // no counts from the end of doors. init inserts each row's doors at the row's starting index,
    // reversing them within the row, so no 0 is the leftmost door of the last row holding doors,
    // then rightwards, then the rows before it. Example: row 0 has A at column 2 and B at column
    // 5, row 1 has C; doors is [B, A, C], so no 0, 1, 2 pick C, A, B. A door already locked keeps
    // its first id.
    DungeonDoor door = doors.get(doors.size() - 1 - no);
    if (door.getLockedBy() == 0) {
      Logger.log("Locking door @" + door.getPosition() + " with " + id);
      door.setLockedBy(id);
    }
  }

  /**
   * Sets the lever.
   */
  @Override
  public void setupLever(int no, List<Integer> doors) {
    // Levers use the same end-based numbering as lockDoor; the door list is only stored when the
    // lever has none yet, so the first setup wins.
    Lever l = levers.get(levers.size() - 1 - no);
    if (!l.hasDoors()) {
      Logger.log("Settings toogle doors for lever @" + l.getPosition());
      l.setDoors(doors);
    }

  }

  /**
   * Moves the world.
   */
  @Override
  public void move(long delta, Player player, AbstractMonsterLair lair, AbstractTreasury treasury) {
    // Collision meshes are switched on only around the player's update and only for a positive
    // delta; player.move is skipped on a zero delta and on the first run, while player.process
    // always runs.
    enableCollisionMeshs(delta, lair, treasury);
    if (delta != 0 && !firstRun) {
      player.move(world, this, lair.getVisibleObjects(), delta, true);
    }
    player.process(world.getCamera(), this, lair.getVisibleObjects(), delta);
    disableCollisionMeshs(delta, lair, treasury);
  }

  /**
   * Moves only the weapon of the player.
   */
  @Override
  public void moveWeapon(long delta, Player player, AbstractMonsterLair lair) {
    // A zero delta does nothing; otherwise only player.process runs, without the collision meshes
    // or player.move.
    if (delta == 0) {
      return;
    }
    player.process(world.getCamera(), this, lair.getVisibleObjects(), delta);
  }

  /**
   * Processes the dungeon.
   */
  @Override
  public void process(long delta, Player player, FrameBuffer buffer, AbstractGoldMine goldMine,
      AbstractGrabBag grabBag, AbstractMonsterLair lair, AbstractTreasury treasury,
      GameIcons gameIcons, InventoryControl control, SoundManager sound) {
    // The current world is set on every call; on the first call, or with a non-positive delta,
    // nothing else runs apart from clearing firstRun.
    viewManager.setCurrentWorld(world);

    if (delta > 0 && !firstRun) {
      // Effects and the npc check run first, then the player light is moved to the player before
      // the decorators and entity groups are processed.
      processEffects(player, delta);
      shiftMonsters(player, lair);
      lights.get(0).setPosition(player.getPosition());

      cloudManager.move(delta);

      decorator.process(player, this, viewManager, cloudManager, delta);

      ssaoDecorator.process(player, this, viewManager, cloudManager, delta);

      // Hidden entities are removed per decorator using its own class: SingleWall for the main
      // one, SSAO for the shadow one.
      decorator.removeHiddenEntities(buffer, player, getWorld(), viewManager, SingleWall.class,
          false);

      ssaoDecorator.removeHiddenEntities(buffer, player, getWorld(), viewManager, SSAO.class, true);

      // Collision mode is turned off for the gold mine and grab bag before they are processed.
      goldMine.setCollisionMode(false);
      grabBag.setCollisionMode(false);
      grabBag.process(player, this, viewManager, cloudManager, delta);
      goldMine.process(player, this, viewManager, cloudManager, delta);
      treasury.process(player, this, viewManager, cloudManager, delta);
      lair.process(player, this, viewManager, cloudManager, delta);
      viewManager.processPooledEntities(this, player, delta);

      // The world is processed only after every entity group above has updated its views.
      world.process(delta);

      world.getShadowManager().process(player, this, lair.getVisibleObjects());

      // Keeping the low 16 bits of the clock gives 0 to 65535 ms, which a float holds exactly
      // (floats represent every integer up to 2^24); the flicker phase therefore jumps each time
      // the value wraps after 65536 ms.
      float time = System.currentTimeMillis() & 0x0000ffff;
      float dist = 1e8f;
      int nearest = -1;
      long dtime = 0;
      // dtime is nonzero only once more than 500 ms of raw ticker time have passed since the last
      // proximity sound; it gates that sound below.
      if (Ticker.getRawTime() - lastLightAdjustment > 500) {
        dtime = Ticker.getRawTime() - lastLightAdjustment;
      }
      else {
        dtime = 0;
      }
      // Starts at 1 to leave the player light out. A light is off beyond 1562 units; between 1280
      // and 1562 it stays on only when the camera direction dotted with the player-to-light vector
      // is not negative, i.e. it lies ahead; nearer lights are always on. Lit lights get a flicker
      // of 10 * sin(time / 50 + i), the index shifting each phase; time 1000 and i 2 give about
      // -0.09.
      for (int i = 1; i < lights.size(); i++) {
        DungeonLight light = lights.get(i);
        // tmp1 becomes the vector from the player to the light; its length is the distance used
        // for culling and for finding the nearest light.
        light.getPosition(tmp1);
        tmp1.sub(player.getPosition());
        float d = tmp1.length();
        if (d < dist) {
          dist = d;
          nearest = i;
        }
        if (d > 1562) {
          light.disable();
        }
        else if (d > 1280) {
          tmp2 = getWorld().getCamera().getDirection(tmp2);
          float dot = tmp2.calcDot(tmp1);
          if (dot < 0f) {
            light.disable();
          }
          else {
            light.enable();
            light.apply((float) Math.sin((time / 50f) + i) * 10f);
          }
        }
        else {
          light.enable();
          light.apply((float) Math.sin((time / 50f) + i) * 10f);
        }
      }

      // The nearest light gets the proximity sound: a crystal light plays sound 78 only when the
      // random 5000 to 7000 interval has passed, any other plays sound 12. lastLightAdjustment
      // restarts either way, even when the crystal sound is skipped. With no light but the
      // player's, sound 12 is muted.
      if (nearest != -1) {
        if (dtime > 500) {
          DungeonLight light = lights.get(nearest);
          float cutoff = 0.1f;
          if (light.isCrystal()) {
            if (sound.hasPassed(78, Randomizer.randomInt(5000, 7000))) {
              sound.play(78, light.getPosition(tmp2),
                  player.getPosition(),
                  player.getRotation().getZAxis(tmp1), cutoff, 200, false, false);
            }
          }
          else {
            sound.play(12, light.getPosition(tmp2),
                player.getPosition(),
                player.getRotation().getZAxis(tmp1), cutoff, 100, false, true);
          }
          lastLightAdjustment = Ticker.getRawTime();
        }
      }
      else {
        sound.mute(12);
      }

      // The first visible ready portal is reported to the listeners on every processed frame while
      // it stays ready.
      Portal door = getNearestDoor();
      if (door != null) {
        notifyLocationChangeListeners(door);
      }

      DungeonDoor clicked = getClickedDoor(player, buffer);
      if (clicked != null) {
        // A locked door opens with a matching key from the inventory or when Settings.UNLOCKED is
        // set; a found key is removed, and handling falls through to toggleState in the same
        // click.
        if (clicked.getLockedBy() != 0) {
          Item key = control.getKey(clicked.getLockedBy());
          if (key != null || Settings.UNLOCKED) {
            if (key != null) {
              control.removeKey(key);
            }
            getSoundManager().play(64, clicked.getPosition(),
                player.getPosition(),
                player.getRotation().getZAxis(tmp1), 1f);
            clicked.unlock();
            Messenger.post(LangTranslator.translate("door_open"));
          }
          else {
            // Without a key the locked sound is limited to once per 800 ms. A lever-locked door
            // names state 1 with one message and any other state with another; both locked paths
            // return before toggleState.
            if (getSoundManager().hasPassed(39, 800)) {
              getSoundManager().play(39, clicked.getPosition(),
                  player.getPosition(),
                  player.getRotation().getZAxis(tmp1), 0.25f);
            }
            if (clicked.isLeverLocked()) {
              if (clicked.getState() == 1) {
                Messenger.post(LangTranslator.translate("closes_elsewhere"));
              }
              else {
                Messenger.post(LangTranslator.translate("opens_elsewhere"));
              }
              return;
            }
            else {
              Messenger.post(LangTranslator.translate("door_closed"));
            }
            return;
          }
        }
        // The door sound plays only when toggleState reports true.
        if (clicked.toggleState(player, map, lair, getEntitySource())) {
          getSoundManager().play(11, clicked.getPosition(),
              player.getPosition(),
              player.getRotation().getZAxis(tmp1), 0.1f);
        }
      }
    }
    // Cleared after every call, so only the first call ever skips the work above.
    firstRun = false;
  }

  public void processEffects(Player player, long delta) {
    // The check passes when Randomizer.random() is below delta * 0.0035, e.g. 0.07 for a 20 ms
    // delta, and needs a sound manager. With no npcs on the player's level max is 3, so only
    // sounds 73 to 75 can play; otherwise draws below 5 give 73 + draw and a draw of 5 gives 82. A
    // draw equal to max plays nothing.
    if (soundManager != null && Randomizer.random() < delta * 0.0035f) {
      SimpleVector ppos = player.getPosition();
      tmp3 = player.getRotation().getZAxis(tmp3);
      int max = 6;
      if (player.getCurrentLevel().getApproximateNpcCount() == 0) {
        max = 3;
      }
      else {
        max = 6;
      }
      int sound = Randomizer.randomInt(0, max);
      // The sound source is a grid cell whose x and z indices are drawn separately with
      // randomInt(0, 64), at height 0.
      tmp1.set(map.getXp(Randomizer.randomInt(0, 64)), 0,
          map.getZp(Randomizer.randomInt(0, 64)));
      if (sound < max) {
        soundManager.play(sound < 5 ? 73 + sound : 82, tmp1, ppos, tmp3);
      }
    }
  }

  private void enableCollisionMeshs(long delta, AbstractMonsterLair lair,
      AbstractTreasury treasury) {
    // Only a positive delta switches the meshes; disableCollisionMeshs mirrors this so they are on
    // only during move's player update.
    if (delta > 0) {
      decorator.setCollisionMeshMode(true);
      lair.setCollisionMeshMode(true);
      treasury.setCollisionMeshMode(true);
    }
  }

  private void disableCollisionMeshs(long delta, AbstractMonsterLair lair,
      AbstractTreasury treasury) {
    if (delta > 0) {
      decorator.setCollisionMeshMode(false);
      lair.setCollisionMeshMode(false);
      treasury.setCollisionMeshMode(false);
    }
  }

  /**
   * Returns the door that has been clicked on. Is null, if no door has been found, or no click
   * happened at all.
   */
  private DungeonDoor getClickedDoor(Player player, FrameBuffer buffer) {

    int x = player.getXClick();
    int y = player.getYClick();

    // -1 in either coordinate means no click is pending; the click is consumed only when present,
    // so each one is handled once.
    if ((x == -1) || (y == -1)) {
      return null;
    }
    player.consumeClick();

    // The ray direction through the clicked pixel is written into tmp1.
    SimpleVector dir = Interact2D.reproject2D3DWS(getWorld().getCamera(), buffer, x, y, tmp1);

    FastList<DungeonPartView> parts = decorator.getVisible();
    int size = parts.size();
    for (int i = 0; i < size; i++) {
      DungeonPartView entity = parts.get(i);
      if (entity.getCurrentEntity() instanceof DungeonDoor) {
        DungeonDoorView door = (DungeonDoorView) entity;
        // Reach is 213 units, 1.5 cells of 142; 1e12f is the miss value. The first visible door
        // the ray hits in list order is returned, not the nearest one.
        float d = door.calcMinDistance(player.getPosition(), dir, 213f);
        if (d != 1e12f) {
          return (DungeonDoor) door.getCurrentEntity();
        }
      }
    }

    return null;
  }

  /**
   * Renders the scene.
   */
  @Override
  public void render(FrameBuffer buffer) {
    buffer.clear();
    world.renderScene(buffer);
    world.draw(buffer);
  }

  public void setPlayerStart(SimpleVector start) {
    playerStart = start;
  }

  public SimpleVector getPlayerStart() {
    return playerStart;
  }

  /**
   * Returns the first visible door that is ready to enter or null.
   */
  private Portal getNearestDoor() {
    // Picks the first ready portal in the decorator's visible order, not by distance.
    FastList<DungeonPartView> parts = decorator.getVisible();
    int size = parts.size();
    for (int i = 0; i < size; i++) {
      DungeonPartView entity = parts.get(i);
      if (entity.getCurrentEntity() instanceof Portal) {
        Portal door = Portal.class.cast(entity.getCurrentEntity());
        if (door.isReadyToEnter()) {
          return door;
        }
      }
    }
    return null;
  }

  /**
   * Builds the level from the raw map.
   */
  private void init(DungeonMapData data, List<PortalData> portals) {
    // Row j lies at z = j * 142 and column i at x = i * 142, since 20 * 7.1 is 142, matching the
    // map scale. The map width is the longest row; rows may be shorter.
    String[] mp = data.getRawMap();
    int wid = mp.length;
    int rows = wid;
    // Counts down from the number of portals; each stairs cell decrements it first, so with three
    // portals the stairs met first (by row, then left to right) use pos 2, then 1, then 0.
    int index = portals.size();
    for (int i = 0; i < mp.length; i++) {
      String s = mp[i];
      if (s.length() > wid) {
        wid = s.length();
      }
    }
    map = new DungeonMap(wid);
    map.setHeight(0f);
    map.setScale(142f);
    for (int j = 0; j < rows; j++) {
      // Row-start counts: this row's doors, levers and their decorator entries are inserted at
      // these positions, which reverses their order within the row (see lockDoor).
      int startdoor = doors.size();
      int startlevers = levers.size();
      int decstart = decorator.size();
      String s = mp[j];
      float z = j * 20 * 7.1f;

      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        float x = i * 20 * 7.1f;

        // setMap runs before spaces are skipped, so every character, spaces included, is written
        // to the grid.
        setMap(i, j, c);

        if (c == ' ') {
          continue;
        }

        DungeonPart entity = null;
        Door door = null;
        // The start cell becomes plain floor, receives a Door on its first blocked side and moves
        // the player light to the start.
        if (c == 's') {
          playerStart.set(x, Y_HEIGHT, z);
          lights.get(0).setPosition(playerStart);
          c = EMPTY_FIELD;
          door = new Door();
        }

        // Neighbours are read without bounds checks for the left and right column or the previous
        // and next row, so these characters must not sit in the first or last column of their row
        // or in the first or last row; a shorter adjacent row counts as ' '.
        if ((c == EMPTY_FIELD) || (c == 'd') || (c == 'l') || (c == 'w') || (c == 'g')
            || (c == 'c') || (c == 'u') || (c == 'r') || (c == 'o') || (c == 'a')) {

          char type1 = s.charAt(i - 1);
          char type2 = s.charAt(i + 1);
          char type3 = mp[j - 1].length() <= i ? ' ' : mp[j - 1].charAt(i);
          char type4 = mp[j + 1].length() <= i ? ' ' : mp[j + 1].charAt(i);

          // t1 is the left neighbour (-x), t2 the right (+x), t3 the previous row (-z), t4 the
          // next row (+z); blocked is true only for '*'.
          boolean t1 = blocked(type1, c);
          boolean t2 = blocked(type2, c);
          boolean t3 = blocked(type3, c);
          boolean t4 = blocked(type4, c);

          int blocks = 0;
          if (t1) {
            blocks++;
          }
          if (t2) {
            blocks++;
          }
          if (t3) {
            blocks++;
          }
          if (t4) {
            blocks++;
          }

          if (door != null) {
            addStartDoor(0, z, x, door, t1, t2, t3, t4);
          }

          // A torch cell becomes plain floor after its torch, light and dirt pile are added.
          if (c == 'l') {
            addTorch(0, z, x, t1, t2, t3, t4);
            c = EMPTY_FIELD;
          }

          // Stairs cells take this branch only: no wall piece, shadows or ceiling, just what
          // addStairs builds.
          if (c == 'c') {
            index = index - 1;
            addStairs(0, z, x, true, t1, t2, t3, t4, portals, index);
          }
          else if (c == 'u') {
            index = index - 1;
            addStairs(0, z, x, false, t1, t2, t3, t4, portals, index);
          }
          else {

            // These features become plain floor afterwards and still receive the normal wall piece
            // and ceiling below.
            if (c == 'g') {
              addNugget(0, z, x);
              c = EMPTY_FIELD;
            }

            if (c == 'r') {
              addRoots(0, z, x);
              c = EMPTY_FIELD;
            }

            if (c == 'o') {
              addLevers(0, z, x, t1, t2, t3, t4, startlevers, decstart);
              c = EMPTY_FIELD;
            }

            if (c == 'w') {
              addCobWeb(0, z, x, t1, t2, t3, t4);
              c = EMPTY_FIELD;
            }

            if (c == 'a') {
              addSkeleton(0, z, x, t1, t2, t3, t4);
              c = EMPTY_FIELD;
            }

            // The wall piece follows the blocked-side count. The left wall (t1) is the unrotated
            // case; a +z wall turns HALF_PI, a right wall PI and a -z wall -HALF_PI. Four blocked
            // sides leave entity null.
            switch (blocks) {
            case 0:
              entity = null;
              break;
            case 1:
              entity = new SingleWall();
              if (t4) {
                entity.getRotation().rotateY(HALF_PI);
              }
              else if (t2) {
                entity.getRotation().rotateY(PI);
              }
              else if (t3) {
                entity.getRotation().rotateY(-HALF_PI);
              }
              break;
            case 2:
              // A door cell between two opposite walls gets a Doorway and a DungeonDoor inserted
              // at the row's start in both decorator and doors; with two adjacent walls a 'd' cell
              // gets no wall piece at all.
              if (c == 'd') {
                if ((t1 && t2) || (t3 && t4)) {
                  entity = new Doorway();
                  DungeonDoor door1 = new DungeonDoor();
                  // Walls at both z sides turn doorway and door by HALF_PI and put the hinge at z
                  // + 49.8775; otherwise the hinge sits at x - 49.8775. Height 71 for the hinge in
                  // both cases.
                  if (t3 && t4) {
                    entity.getRotation().rotateY(HALF_PI);
                    door1.getRotation().rotateY(HALF_PI);
                    float fac = 49.8775f;
                    door1.setPosition(new SimpleVector(0, 0, -fac));
                    door1.getHingePosition().set(x, 71f, z + fac);
                  }
                  else {
                    door1.setPosition(new SimpleVector(49.8775f, 0, 0));
                    float fac = 49.8775f;
                    door1.getHingePosition().set(x - fac, 71f, z);
                  }
                  door1.setGridX(i);
                  door1.setGridZ(j);
                  door1.setSource(getEntitySource());
                  decorator.addEntity(decstart, door1);
                  doors.add(startdoor, door1);
                }
              }
              else {
                // Opposite walls give a Hallway, adjacent walls a Corner; the t1 and t3 corner is
                // the unrotated one.
                if ((t1 && t2) || (t3 && t4)) {
                  entity = new Hallway();
                  if (t3 && t4) {
                    entity.getRotation().rotateY(HALF_PI);
                  }
                }
                else {
                  entity = new Corner();
                  if (t2 && t4) {
                    entity.getRotation().rotateY(PI);
                  }
                  else if (t3 && t2) {
                    entity.getRotation().rotateY(-HALF_PI);
                  }
                  else if (t1 && t4) {
                    entity.getRotation().rotateY(HALF_PI);
                  }
                }
              }
              break;
            case 3:
              // The open side picks the turn: open at t2 HALF_PI, open at t1 -HALF_PI, open at t3
              // PI; open at t4 stays unrotated.
              entity = new DeadEnd();
              if (t4 && t1 && t3) {
                entity.getRotation().rotateY(HALF_PI);
              }
              else if (t3 && t2 && t4) {
                entity.getRotation().rotateY(-HALF_PI);
              }
              else if (t4 && t1 && t2) {
                entity.getRotation().rotateY(PI);
              }
              break;
            }

            addShadows(0, z, x, t1, t2, t3, t4);

            // Every non-stairs cell gets a ceiling. tmp1 set here to (x, 0, z) is also the
            // position given to the wall piece below, so nothing may write tmp1 in between.
            Ceiling ceiling = new Ceiling();
            tmp1.set(x, 0, z);
            ceiling.setPosition(tmp1);
            ceiling.setSource(getEntitySource());
            ceiling.setGridX(i);
            ceiling.setGridZ(j);
            decorator.addEntity(ceiling);
          }

          if (entity != null) {
            entity.setPosition(tmp1);
            entity.setGridX(i);
            entity.setGridZ(j);
            entity.setSource(getEntitySource());
            decorator.addEntity(entity);
          }
        }
      }
    }

    // Logged from the end of the list, matching the numbering lockDoor uses.
    int size = doors.size();
    for (int i = 0; i < size; i++) {
      Logger.log("Door " + i + " @ " + doors.get(size - 1 - i).getPosition());
    }

    // Mask and A* are created only after every cell has been written to the map.
    mapMask = new MapMask(map);

    aStar = new AStar(mapMask);

  }

  private void addStairs(float y, float z, float x, boolean type, boolean t1, boolean t2,
      boolean t3,
      boolean t4, List<PortalData> portals, int index) {
    // type true comes from 'c', false from 'u'. A 'u' stairs is turned PI and lowered by 106.5 on
    // y.
    Stairs stairs = new Stairs();
    stairs.setDown(type);
    tmp1.set(x, y, z);
    stairs.setPosition(SimpleVector.create(x, y, z));
    stairs.setSource(getEntitySource());
    if (!type) {
      stairs.getRotation().rotateY(PI);
      stairs.translate(0, -106.5f, 0);
    }
    // The stairs must lie in a straight corridor, walls at both x sides or both z sides; a third
    // blocked side (t3 or t2) chooses the facing, and 'u' stairs are shifted 71 units, half a
    // cell, the same way. Any other layout throws.
    if (t1 && t2) {
      if (t3) {
        stairs.getRotation().rotateY(PI);
        if (!type) {
          stairs.translate(0, 0, -71f);
        }
      }
      else {
        if (!type) {
          stairs.translate(0, 0, 71f);
        }
      }
    }
    else if (t3 && t4) {
      if (t2) {
        stairs.getRotation().rotateY(HALF_PI);
        if (!type) {
          stairs.translate(71f, 0, 0);
        }
      }
      else {
        stairs.getRotation().rotateY(-HALF_PI);
        if (!type) {
          stairs.translate(-71f, 0, 0);
        }
      }
    }
    else {
      throw new RuntimeException("Staircase to hell...?");
    }
    decorator.addEntity(stairs);
    // The portal is found by pos equal to index; only the first match is used.
    boolean pset = false;
    for (PortalData portal : portals) {
      if (portal.pos == index) {
        Logger.log("Setting portal " + portal.pos + "/" + portal.x + "/" + portal.z + "@"
            + portal.destination);
        stairs.setPortalTarget(portal.destination);
        stairs.setDestination(new Point(portal.x, portal.z));
        pset = true;
        break;
      }
    }
    // Without a matching portal the stairs stay a decoration, with no target and no extra steps.
    if (!pset) {
      Logger.log("No portal definition found for portal!", 1);
      return;
    }

    stairs.setDecoration(false);

    // Three more Stairs pieces continue the flight along the stairs' z axis: off 15, 30 and 45
    // give 213, 426 and 639 units along the axis and 106.5, 213 and 319.5 on y, both negated for
    // 'u' stairs.
    float off = 15f;
    for (int i = 0; i < 3; i++) {
      DungeonPart step = new Stairs();
      // Each step gets its own copy of the rotation matrix and position, so translating it leaves
      // the main stairs unchanged.
      step.setRotation(stairs.getRotation().cloneMatrix());
      step.setPosition(new SimpleVector(stairs.getPosition()));
      step.getRotation().getZAxis(tmp1);
      step.setSource(getEntitySource());
      tmp1.scalarMul(type ? 2f * off * 7.1f
          : 2f * -off * 7.1f);
      tmp1.y += type ? (off * 7.1f) : (-off * 7.1f);
      step.translate(tmp1);
      decorator.addEntity(step);
      off += 15f;
    }

  }

  private void setMap(int i, int j, char c) {
    // Floor-like cells store 1, '*' and ' ' store 0, doors store 2; 'a', 'c' and 'u' get no value
    // from this chain. 'c', 's' and 'u' are also registered as passages.
    if ((c == EMPTY_FIELD) || (c == 'l') || (c == 'w') || (c == 's') || (c == 'g') || (c == 'r')
        || (c == 'o')) {
      map.set(i, j, 1);
    }
    else if ((c == '*') || (c == ' ')) {
      map.set(i, j, 0);
    }
    else if (c == 'd') {
      map.set(i, j, 2);
    }
    if ((c == 'c') || (c == 's') || (c == 'u')) {
      map.addPassage(i, j);
    }
  }

  private void addShadows(float y, float z, float x, boolean t1, boolean t2, boolean t3,
      boolean t4) {
    // Each blocked side gets two SSAO pieces half a cell (71) toward the wall: one at y + 71, and
    // one turned -HALF_PI about z at y - 106.5, both turned to face that wall.
    if (t1) {
      SSAO ssao = new SSAO();
      ssao.setPosition(SimpleVector.create(x - 71f, y
          + 71f, z));
      ssao.setSource(getEntitySource());
      ssaoDecorator.addEntity(ssao);
      ssao = new SSAO();
      ssao.getRotation().rotateZ(-HALF_PI);
      ssao.setPosition(SimpleVector.create(x - 71f, y - 106.5f,
          z));
      ssao.setSource(getEntitySource());
      ssaoDecorator.addEntity(ssao);
    }
    if (t2) {
      SSAO ssao = new SSAO();
      ssao.getRotation().rotateY(PI);
      ssao.setPosition(SimpleVector.create(x + 71f, y
          + 71f, z));
      ssao.setSource(getEntitySource());
      ssaoDecorator.addEntity(ssao);
      ssao = new SSAO();
      ssao.getRotation().rotateZ(-HALF_PI);
      ssao.getRotation().rotateY(PI);
      ssao.setPosition(SimpleVector.create(x + 71f, y - 106.5f,
          z));
      ssao.setSource(getEntitySource());
      ssaoDecorator.addEntity(ssao);
    }
    if (t4) {
      SSAO ssao = new SSAO();
      ssao.getRotation().rotateY(HALF_PI);
      ssao.setPosition(SimpleVector.create(x, y + 71f, z
          + 71f));
      ssao.setSource(getEntitySource());
      ssaoDecorator.addEntity(ssao);
      ssao = new SSAO();
      ssao.getRotation().rotateZ(-HALF_PI);
      ssao.getRotation().rotateY(HALF_PI);
      ssao.setPosition(SimpleVector.create(x, y - 106.5f, z
          + 71f));
      ssao.setSource(getEntitySource());
      ssaoDecorator.addEntity(ssao);
    }
    if (t3) {
      SSAO ssao = new SSAO();
      ssao.getRotation().rotateY(-HALF_PI);
      ssao.setPosition(SimpleVector.create(x, y + 71f, z
          - 71f));
      ssao.setSource(getEntitySource());
      ssaoDecorator.addEntity(ssao);
      ssao = new SSAO();
      ssao.getRotation().rotateZ(-HALF_PI);
      ssao.getRotation().rotateY(-HALF_PI);
      ssao.setPosition(SimpleVector.create(x, y - 106.5f, z
          - 71f));
      ssao.setSource(getEntitySource());
      ssaoDecorator.addEntity(ssao);
    }

  }

  private void addStartDoor(float y, float z, float x, Door door, boolean t1, boolean t2,
      boolean t3,
      boolean t4) {
    // The door goes half a cell toward the first blocked side in the order t1, t2, t3, t4; with no
    // blocked side its position is left unset.
    if (t1) {
      door.setPosition(SimpleVector.create(x - 71f, y, z));
    }
    else if (t2) {
      door.getRotation().rotateY(PI);
      door.setPosition(SimpleVector.create(x + 71f, y, z));
    }
    else if (t3) {
      door.getRotation().rotateY(-HALF_PI);
      door.setPosition(SimpleVector.create(x, y, z - 71f));
    }
    else if (t4) {
      door.getRotation().rotateY(HALF_PI);
      door.setPosition(SimpleVector.create(x, y, z + 71f));
    }
    door.setSource(getEntitySource());
    decorator.addEntity(door);

  }

  private void addSkeleton(float y, float z, float x, boolean t1, boolean t2, boolean t3,
      boolean t4) {
    Skeleton skeleton = new Skeleton();
    skeleton.setSource(getEntitySource());
    // Added to the decorator before it is turned and placed 56.09 units toward the first blocked
    // side in the order t3, t4, t1, t2.
    decorator.addEntity(skeleton);

    float off = 56.09f;
    if (t3) {
      skeleton.getRotation().rotateY(-HALF_PI);
      skeleton.setPosition(SimpleVector.create(x, y, z - off));
    }
    else if (t4) {
      skeleton.getRotation().rotateY(HALF_PI);
      skeleton.setPosition(SimpleVector.create(x, y, z + off));
    }
    else if (t1) {
      skeleton.setPosition(SimpleVector.create(x - off, y, z));
    }
    else if (t2) {
      skeleton.getRotation().rotateY(PI);
      skeleton.setPosition(SimpleVector.create(x + off, y, z));
    }
  }

  private void addCobWeb(float y, float z, float x, boolean t1, boolean t2, boolean t3, boolean t4) {
    CobWeb cw = new CobWeb();
    cw.setSource(getEntitySource());
    decorator.addEntity(cw);

    // The decorator size after adding picks the wall, so the choice is fixed for a given map: t3
    // when the size is divisible by 3, else t4 by 2, t1 by 5, t2 by 7, else the first blocked side
    // in order t3, t4, t1, t2. Example: size 10 with t3 and t4 blocked takes t4, as 10 % 3 is 1
    // and 10 % 2 is 0. Webs hang at y - 106.5.
    int pos = decorator.size();
    if (t3 && (pos % 3 == 0)) {
      cw.getRotation().rotateY(-HALF_PI);
      cw.setPosition(SimpleVector.create(x, y - 106.5f, z
          - 71f));

    }
    else if (t4 && (pos % 2 == 0)) {
      cw.getRotation().rotateY(HALF_PI);
      cw.setPosition(SimpleVector.create(x, y - 106.5f, z
          + 71f));
    }
    else if (t1 && (pos % 5 == 0)) {
      cw.setPosition(SimpleVector.create(x - 71f, y - 106.5f,
          z));
    }
    else if (t2 && (pos % 7 == 0)) {
      cw.getRotation().rotateY(PI);
      cw.setPosition(SimpleVector.create(x + 71f, y - 106.5f,
          z));
    }
    else {
      if (t3) {
        cw.getRotation().rotateY(-HALF_PI);
        cw.setPosition(SimpleVector.create(x, y - 106.5f, z
            - 71f));
      }
      else if (t4) {
        cw.getRotation().rotateY(HALF_PI);
        cw.setPosition(SimpleVector.create(x, y - 106.5f, z
            + 71f));
      }
      else if (t1) {
        cw.setPosition(SimpleVector.create(x - 71f, y - 106.5f, z));
      }
      else if (t2) {
        cw.getRotation().rotateY(PI);
        cw.setPosition(SimpleVector.create(x + 71f, y - 106.5f,
            z));
      }
    }

  }

  private void addNugget(float y, float z, float x) {
    // Seeded by the position, so the placement is the same each time
    Random random = new Random((long) (20f * y + 56f * x + 171f * z));

    // Offsets on x and z stay within plus or minus 5 * 7.1 = 35.5 units, rotation within 0 to 6.2
    // radians, and scale between 0.75 and 1.25.
    Nugget nugget = new Nugget();
    nugget.setSource(getEntitySource());
    nugget.getRotation().rotateY(random.nextFloat() * 6.2f);
    nugget.setPosition(SimpleVector.create(x - (5f - random.nextFloat() * 10f)
        * 7.1f,
        y + 63.899998f,
        z - (5f - random.nextFloat() * 10f) * 7.1f));
    nugget.setScale(random.nextFloat() * 0.5f + -0.25f + 1f);
    // Kept out of the decorator until fillGoldMine moves it to the gold mine.
    nuggets.add(nugget);
  }

  private void addRoots(float y, float z, float x) {
    // Same position seed as addNugget, so an 'r' cell's crystal is placed the same way on every
    // build.
    Random random = new Random((long) (20f * y + 56f * x + 171f * z));

    Crystal crystal = new Crystal();
    crystal.setSource(getEntitySource());
    crystal.getRotation().rotateY(random.nextFloat() * 6.2f);
    crystal.setPosition(SimpleVector.create(x - (5f - random.nextFloat() * 10f)
        * 7.1f,
        y + 63.899998f,
        z - (5f - random.nextFloat() * 10f) * 7.1f));
    crystal.setScale(0.9f);
    decorator.addEntity(crystal);

    // Each crystal adds a blue light with a discard distance of 710; it joins lights and so
    // lightStorage, culling and the flicker.
    DungeonLight light = new DungeonLight(world);
    light.setIntensity(0, 0, 80);
    light.setDiscardDistance(710f);
    light.setPosition(new SimpleVector(crystal.getPosition()));
    lights.add(light);
  }

  private void addLevers(float y, float z, float x, boolean t1, boolean t2, boolean t3,
      boolean t4,
      int levers, int decorators) {
    Lever lever = new Lever();
    lever.setSource(getEntitySource());
    // Inserted at the row's start in both decorator and levers, which gives setupLever its
    // numbering.
    decorator.addEntity(decorators, lever);
    this.levers.add(levers, lever);

    if (t3) {
      lever.getRotation().rotateY(-HALF_PI);
      lever.setPosition(SimpleVector.create(x, y, z - 71f));
    }
    else if (t4) {
      lever.getRotation().rotateY(HALF_PI);
      lever.setPosition(SimpleVector.create(x, y, z + 71f));
    }
    else if (t1) {
      lever.setPosition(SimpleVector.create(x - 71f, y, z));
    }
    else if (t2) {
      lever.getRotation().rotateY(PI);
      lever.setPosition(SimpleVector.create(x + 71f, y, z));
    }
  }

  private void addTorch(float y, float z, float x, boolean t1, boolean t2, boolean t3, boolean t4) {
    // The second setDiscardDistance call, 1278, is the value that holds.
    DungeonLight light = new DungeonLight(world);
    light.setDiscardDistance(-1);
    light.setIntensity(250f, 250f, 150f);
    light.setDiscardDistance(1278f);
    lights.add(light);

    Torch torch = new Torch();
    torch.setSource(getEntitySource());
    decorator.addEntity(torch);
    DirtPile pile = new DirtPile();
    pile.setSource(getEntitySource());
    decorator.addEntity(pile);

    // The first blocked side in the order t3, t4, t1, t2 is used: torch at the wall 71 units out,
    // light 56.8 toward the wall and 56.8 lower on y, dirt pile at the wall and 71 higher on y.
    if (t3) {
      torch.getRotation().rotateY(-HALF_PI);
      torch.setPosition(SimpleVector.create(x, y, z - 71f));
      light.setPosition(SimpleVector.create(x, y - 56.8f, z
          - 56.8f));
      pile.getRotation().rotateY(-HALF_PI);
      pile.setPosition(SimpleVector.create(x, y + 71f, z
          - 71f));
    }
    else if (t4) {
      torch.getRotation().rotateY(HALF_PI);
      torch.setPosition(SimpleVector.create(x, y, z + 71f));
      light.setPosition(SimpleVector.create(x, y - 56.8f, z
          + 56.8f));
      pile.getRotation().rotateY(HALF_PI);
      pile.setPosition(SimpleVector.create(x, y + 71f, z
          + 71f));
    }
    else if (t1) {
      torch.setPosition(SimpleVector.create(x - 71f, y, z));
      light
          .setPosition(SimpleVector.create(x - 56.8f, y
              - 56.8f, z));
      pile.setPosition(SimpleVector.create(x - 71f, y
          + 71f, z));
    }
    else if (t2) {
      torch.getRotation().rotateY(PI);
      torch.setPosition(SimpleVector.create(x + 71f, y, z));
      light
          .setPosition(SimpleVector.create(x + 56.8f, y
              - 56.8f, z));
      pile.getRotation().rotateY(PI);
      pile.setPosition(SimpleVector.create(x + 71f, y
          + 71f, z));
    }
    // The torch receives the light's position vector; with no blocked side neither has been
    // positioned.
    torch.setLightPosition(light.getPosition());
  }

  /**
   * Returns the dungeons map for path findings.
   */
  @Override
  public MapMask getMapMask() {
    return mapMask;
  }

  /**
   * Returns the dungeons A* object for path findings.
   */
  @Override
  public AStar getAStar() {
    return aStar;
  }

  /**
   * Returns the dungeons map.
   */
  @Override
  public MapProvider getMapProvider() {
    return map;
  }

  /**
   * Sets the listener.
   */
  @Override
  public void addLocationChangeListener(LocationChangeListener listener) {
    // Adding a listener that is already registered has no effect.
    if (!locChangeListener.contains(listener)) {
      locChangeListener.add(listener);
    }
  }

  /**
   * Removes the listener.
   */
  @Override
  public void removeLocationChangeListener(LocationChangeListener listener) {
    locChangeListener.remove(listener);
  }

  /**
   * Notifies all listeners.
   */
  @Override
  public void notifyLocationChangeListeners(Portal door) {
    // Called by process on every frame a portal stays ready.
    for (LocationChangeListener listener : locChangeListener) {
      listener.locationChanged(door);
    }
  }

  /**
   * Returns the current camera.
   */
  @Override
  public Camera getCamera() {
    return world.getCamera();
  }

  /**
   * Returns the center of the world.
   */
  @Override
  public SimpleVector getCenter() {
    // A fresh zero vector on every call.
    return new SimpleVector();
  }

  /**
   * Returns the type of the level.
   */
  @Override
  public LevelType getLevelType() {
    return LevelType.DUNGEON;
  }

  /**
   * Returns true always.
   */
  @Override
  public boolean hasSharpEdges() {
    return true;
  }

  /**
   * Returns false always.
   */
  @Override
  public boolean isIndoor() {
    return false;
  }

  /**
   * Returns true always as this is a dungeon.
   */
  @Override
  public boolean isDungeon() {
    return true;
  }

  /**
   * Returns false always.
   */
  @Override
  public boolean isTavern() {
    return false;
  }

  /**
   * Triggered, after the user picked an object in the 3D world.
   */
  @Override
  public PickResult pick(FrameBuffer buffer, int x, int y, InventoryControl control,
      ContainerControl containerControl, DialogControl dialogControl,
      Player player, AbstractMonsterLair lair, SoundManager soundManager) {
    // The pick is delegated with no extra object and this dungeon acting as both location and
    // level.
    return Picker.pick(this, viewManager, world, null, buffer, x, y, control, containerControl,
        dialogControl, player,
        map, lair, this, getEntitySource(), soundManager);
  }

  /**
   * Returns the level id.
   */
  @Override
  public int getId() {
    return id;
  }

  /**
   * Returns the entity source of this dungeon, which is its id offset by 2.
   */
  @Override
  public int getEntitySource() {
    return id + 2;
  }

  /**
   * Returns the placer of this dungeon.
   */
  @Override
  public Placer getPlacer() {
    // Built on first use from the map that init created.
    if (placer == null) {
      placer = new DungeonPlacer(map);
    }
    return placer;
  }

  public void setJustLoaded(boolean justLoaded) {
    this.justLoaded = justLoaded;
  }

  public boolean isJustLoaded() {
    return justLoaded;
  }

  @Override
  public List<DungeonDoor> getDoors() {
    return doors;
  }

  @Override
  public Object3D getShape() {
    return null;
  }

  @Override
  public void exitBuilding(Player player) {
    // Do nothing
  }

  /**
   * Copies the data gained from the dungeon to the gold mine.
   */
  public void fillGoldMine(AbstractGoldMine goldMine) {
    Logger.log("Filling gold mine with " + nuggets.size() + " nuggets!");
    // Each nugget adds its scale times 24 to the gold, cast to int: scale 1.0 gives 24, 0.75 gives
    // 18, 1.25 gives 30. The list is cleared afterwards, so a second call adds nothing.
    for (Nugget nugget : nuggets) {
      goldMine.addEntity(nugget);
      addTotalGold((int) (nugget.getScale() * 24f));
    }
    nuggets.clear();
  }

  public String getWallTexture() {
    return wallTexture;
  }

  public void setWallTexture(String wallTexture) {
    this.wallTexture = wallTexture;
  }

  public String getFloorTexture() {
    return floorTexture;
  }

  public void setFloorTexture(String floorTexture) {
    this.floorTexture = floorTexture;
  }

  public void setSpecialMusic(boolean specialMusic) {
    this.specialMusic = specialMusic;
  }

  @Override
  public boolean isSpecialMusic() {
    return specialMusic;
  }

  @Override
  public boolean fasterHealing(Player player) {
    return false;
  }

  @Override
  public int getStepSound() {
    return 10;
  }

  @Override
  public MessageData getMessageData(Entity entity) {
    return MessageHelper.getData(messages, entity);
  }

  private void shiftMonsters(Player player, AbstractMonsterLair lair) {
    // Runs once after enter: npcs of this dungeon that are alive, not decaying and within 300
    // units of the player get their initial position written into the vector getPosition returns,
    // and animation 2.
    if (justEntered) {
      Logger.log("Checking for blocking npcs!");
      justEntered = false;
      FastList npcs = lair.getEntitiesByClass(Npc.class, getEntitySource());
      SimpleVector ppos = player.getPosition();
      MapProvider map = getMapProvider();
      for (int i = 0; i < npcs.size(); i++) {
        Npc npc = (Npc) npcs.get(i);
        if (!npc.isDead() && !npc.isDecaying()) {
          SimpleVector pos = npc.getPosition();
          float dist = pos.distance(ppos);
          if (dist < 300f) {
            Logger.log("Npc " + npc.getName()
                + " is very close to the player, resetting it to its initial position!");
            int xmc = map.getX(pos.x);
            int zmc = map.getZ(pos.z);
            // The check uses the npc's current cell, not its initial one; a blocked cell leaves
            // the npc where it is.
            if (map.isBlockedAt(xmc, zmc)) {
              Logger.log("Not possible, position is blocked!");
            }
            else {
              pos.set(npc.getInitialPosition());
              npc.setAnimation(2);
            }
          }
        }
      }
    }
  }

  private boolean blocked(char type, char c) {
    // Both branches yield the same test, so only a '*' neighbour counts as a wall, for stairs and
    // every other cell.
    if ((c == 'c' || c == 'u') && (type == '*')) {
      return true;
    }
    else {
      return type == '*';
    }
  }

}
