/*
 * Loads the NPC textures and builds one template view per monster, townsperson and weapon type in
 * a static initializer, then registers each template with a ViewManager when an instance is
 * constructed. Each frame, process lets the ViewManager pick the visible views. Living visible
 * NPCs are added as dynamic map blockers and rage spreads among them, then the visible entities
 * and views are updated. Off-screen NPCs in the level's source range run in fast mode. For
 * persistence, only the NPC entities are written, as children; restore swaps saved NPCs into the
 * live list by name and carries over attachments, movement graph and display names.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.astar.MapMask;
import com.threed.jpct.games.rpg.astar.movement.MovementGraph;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.entities.AttachableEntity;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.event.BroadcastReceiver;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableFactory;
import com.threed.jpct.games.rpg.persistence.PersistableList;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Object3DUtils;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.views.BoyView;
import com.threed.jpct.games.rpg.views.CobraView;
import com.threed.jpct.games.rpg.views.DeathKnightView;
import com.threed.jpct.games.rpg.views.DemonView;
import com.threed.jpct.games.rpg.views.FemaleHumanView;
import com.threed.jpct.games.rpg.views.GoblinView;
import com.threed.jpct.games.rpg.views.HumanView;
import com.threed.jpct.games.rpg.views.InsectView;
import com.threed.jpct.games.rpg.views.KnightView;
import com.threed.jpct.games.rpg.views.KnightWeaponView;
import com.threed.jpct.games.rpg.views.NpcView;
import com.threed.jpct.games.rpg.views.NpcWeaponView;
import com.threed.jpct.games.rpg.views.OldManView;
import com.threed.jpct.games.rpg.views.OntraView;
import com.threed.jpct.games.rpg.views.OrcView;
import com.threed.jpct.games.rpg.views.RobeHumanView;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.WarriorView;
import com.threed.jpct.games.rpg.views.WolfView;
import com.threed.jpct.games.rpg.views.WorgView;
import com.threed.jpct.games.rpg.views.WraithView;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Blueprints are stored with the static put and read back with getBlueprint, so both the static
 * initializer and the constructor use the same name keys.
 */
public abstract class AbstractMonsterLair extends ComplexViewFactory<Entity, NpcView> implements BroadcastReceiver, Persistable{

	static {
		// Runs once, when the class is loaded and before any constructor, so every blueprint the
		// constructor fetches by name has already been built and stored.
		initTheMonsterBluePrint();
	}

	public AbstractMonsterLair(ViewManager vManager) {
		super();
		setMultiLevel(true);
		// Each name here must match a key given to put in initTheMonsterBluePrint; the texture
		// names (such as "npc" or "monk") are a separate namespace and are not blueprint keys.
		vManager.addBlueprint("goblin", getBlueprint("goblin"));
		vManager.addBlueprint("knight", getBlueprint("knight"));
		vManager.addBlueprint("megaknight", getBlueprint("megaknight"));
		vManager.addBlueprint("wraith", getBlueprint("wraith"));
		vManager.addBlueprint("demon", getBlueprint("demon"));
		vManager.addBlueprint("wolf", getBlueprint("wolf"));
		vManager.addBlueprint("insect", getBlueprint("insect"));
		vManager.addBlueprint("ontra", getBlueprint("ontra"));
		vManager.addBlueprint("cobra", getBlueprint("cobra"));
		vManager.addBlueprint("deathknight", getBlueprint("deathknight"));
		vManager.addBlueprint("human", getBlueprint("human"));
		vManager.addBlueprint("warrior", getBlueprint("warrior"));
		vManager.addBlueprint("oldman", getBlueprint("oldman"));
		vManager.addBlueprint("noble", getBlueprint("noble"));
		vManager.addBlueprint("female", getBlueprint("female"));
		vManager.addBlueprint("boy", getBlueprint("boy"));
		vManager.addBlueprint("orc", getBlueprint("orc"));
		vManager.addBlueprint("robe", getBlueprint("robe"));
		vManager.addBlueprint("worg", getBlueprint("worg"));
		// Weapons
		vManager.addBlueprint("goblinweapon", getBlueprint("goblinweapon"));
		// Weapon templates use the same put/getBlueprint keys as the bodies, with a "weapon"
		// suffix.
		vManager.addBlueprint("orcweapon", getBlueprint("orcweapon"));
		vManager.addBlueprint("knightweapon", getBlueprint("knightweapon"));
		vManager.addBlueprint("wraithweapon", getBlueprint("wraithweapon"));
		vManager.addBlueprint("demonweapon", getBlueprint("demonweapon"));

	}

	@Override
	public void process(Player player, AbstractLocation loc, ViewManager vManager, SmokeCloudManager smokeCloudManager, long time) {
		// Sorting and cleaning happen first because the start/end range returned by
		// processEntities is later used as indices into this same entities list.
		sortEntities();
		cleanUp(vManager);

		FastList<ViewObject> views = getVisibleObjects();
		// state is either null or a start/end range within entities; when it is null, the
		// fast-mode loop below scans the whole list.
		ListPosition state = vManager.processEntities(this.entities, player, views, null);
		int size = views.size();
		MapMask mask = loc.getMapMask();

		// These player flags are cleared before any entity is processed in this frame.
		player.setNearEnemies(false);
		player.setTarget(false);
		player.setThreatened(false);
		
		// Holds the largest rage count among living visible mega-rage NPCs; it starts at 0 and is
		// only raised, so 0 means that no such NPC has a positive count.
		long maxRageCount = 0;

		for (int i = 0; i < size; i++) {
			ViewObject view = views.get(i);
			Npc npc = null;
			Entity tmp = view.getCurrentEntity();
			if (tmp instanceof Npc) {
				npc = (Npc) tmp;
				if (!npc.isDead()) {
					// Every living visible NPC is registered as a blocker before any entity is
					// processed, so movement in the loop below sees all of them; they are removed
					// again at the end of this method.
					mask.addDynamicBlockers(npc);
					
					if (npc.isMegaRage()){
						maxRageCount = Math.max(maxRageCount, npc.getRageCount());
					}					
				}
			}			
		}

		// With DEBUG_MOVE_FAST set, this per-view update is skipped and every living NPC goes
		// through processFastMode in the range loop below instead.
		if (!Settings.DEBUG_MOVE_FAST) {
			for (int i = 0; i < size; i++) {
				ViewObject view = views.get(i);
				Npc npc = null;
				Entity tmp = view.getCurrentEntity();
				
				// maxRageCount is used only as a flag here. Example: one mega-rage NPC with count
				// 250 gives 250, so a visible aggressive NPC at count 0 is set to 600, while one
				// at 100 keeps its 100.
				if (maxRageCount != 0 && tmp instanceof Npc){
					npc = (Npc) tmp;
					if (npc.isAggressive() && npc.getRageCount() <= 0){
						npc.setRageCount(600L);
					}
				}
				
				// The entity is updated before its view, so the view works from this frame's
				// entity state; this runs for every visible entity, dead or alive, NPC or not.
				tmp.process(loc, views, player, time);
				view.process(time, smokeCloudManager, player.getPosition());
			}
		}

		// Defaults to the whole entity list when processEntities gives no range.
		int start = 0;
		int end = this.entities.size();
		if (state != null) {
			start = state.start;
			end = state.end;
		}
		// Example: with a level source of 1, entities with source 0 or 1 are kept; with a level
		// source of 3, an entity with source 1 is skipped and one with source 2 is kept.
		int source = player.getCurrentLevel().getEntitySource();
		int count = 0;
		for (int i = start; i < end; i++) {
			Entity tmp = this.entities.get(i);
			int mask2 = tmp.getSource();
			// skip entities whose source doesn't match the level's entity source
			if ((source == 1 && mask2 >= 2) || (source != 1 && mask2 <= 1)) {
				continue;
			}

			if (tmp instanceof Npc) {
				Npc npc = (Npc) tmp;
				if (!npc.isDead()) {
					// Counts every living NPC in range whose source passes, whether it is visible
					// or not.
					count++;
					// Only NPCs without a view, meaning those not picked as visible this frame,
					// get fast mode, and only when fast mode is on and they have at least one
					// global target; DEBUG_MOVE_FAST drops both conditions and also updates any
					// existing view.
					if (tmp.getView() == null || Settings.DEBUG_MOVE_FAST) {
						if ((npc.isFastMode() && npc.getGlobalTargets() != null && npc.getGlobalTargets().size() > 0) || Settings.DEBUG_MOVE_FAST) {
							npc.processFastMode(loc, player, time);
							if (Settings.DEBUG_MOVE_FAST && npc.getView() != null) {
								npc.getView().process(time, smokeCloudManager, player.getPosition());
							}
						}
					}
				}
			}
		}

		loc.setApproximateNpcCount(count);
		// Clears the blockers added in the first loop, so they do not carry over into the next
		// frame.
		mask.clearDynamicBlockers();
	}

	/**
	 * Implemented by subclasses to create a townsperson at a position with its own movement graph
	 * and radius.
	 */
	public abstract Npc placeTownspeople(Placer placer, Class<? extends Npc> clazz, Point position, MovementGraph movementGraph, float radius, String name);
	
	/**
	 * Implemented by subclasses to create a monster at a position, optionally carrying a named
	 * item and flagged as part of a horde.
	 */
	public abstract Npc placeMonster(Placer placer, Class<? extends Npc> clazz, Point position, String itemName, boolean horde);

	@Override
	public void process(BroadcastEvent event, Player player) {
		// Only arrow hits are handled; every other event type falls through and does nothing.
		if (event.getType() == BroadcastEvent.HIT_BY_ARROW) {
			FastList<ViewObject> views = getVisibleObjects();
			int size = views.size();
			for (int i = 0; i < size; i++) {
				ViewObject view = views.get(i);
				// The first visible view marked as the target of the last collision unblocks the
				// event's entity, and the method returns without checking the remaining views.
				if (view.wasTargetOfLastCollision()) {
					event.getEntity().unblock();
					return;
				}
			}

			return;
		}
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		// The loop below removes every non-Npc entry from this list, so only NPCs are handed to
		// the persistence layer as children.
		List<Entity> temp = getEntities().asList();
		
		for (Iterator<Entity> it = temp.iterator(); it.hasNext(); ) {
			
			
			Entity entity = it.next();
			
			boolean remove = false;
			
			if (!(entity instanceof Npc)){				
				remove = true;
			}
			
			if (remove){
				it.remove();
			}
		}

		// Logs the count that remains after filtering, not the full entity count.
		Logger.log("Npcs to persist: " + temp.size());
		return PersistableFactory.getPersistableList(temp);
	}

	@Override
	public void persist(PersistorStream out) throws Exception {
		// Do nothing, the npcs are persisted as children
	}

	@Override
	public void restore(RestorerStream in, PersistenceContext context) throws Exception {
		/**
		 * This really doesn't restore...it takes a second set of npcs and
		 * copies state(if npc names are the same) over to this npc list
		 */

		in.skipName();		
		
		// The count is taken once; replacements below use set, so the list size does not change
		// during restore.
		int entityCount = entities.size();
		Logger.log("Hiding " + entityCount + " npcs...!");
		ViewManager vManager = context.getViewManager();
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < entityCount; i++) {					
			Entity o = entities.get(i);
			// Every entity is hidden, NPC or not, and only NPC names go into the lookup set;
			// duplicate names collapse to one entry.
			vManager.hide(o);
			if (entities.get(i) instanceof Npc){
				Npc npc = (Npc)o;
				names.add(npc.getName());
			}
		}

		Logger.log("Updating npcs...");
		// The next object in the stream is expected to be the list written as children. If it is
		// null or empty, the method returns with all entities still hidden and unchanged.
		PersistableList<Persistable> list = (PersistableList<Persistable>) Restorer.restoreNext(in, context);

		if (list == null){
			return;
		}
		
		if (list.size() == 0){
			return;
		}
		
		Logger.log("Number of npcs in file: " + list.size());

		for (Iterator<Persistable> it = list.iterator(); it.hasNext();) {
			
			// Every saved child is cast to Npc, so any other type in the list throws
			// ClassCastException.
			Npc tempNpc = (Npc) it.next();

			// This lookup is case-sensitive, while the match inside the loop ignores case. Once a
			// name has been replaced it is removed from the set, so a later saved NPC with the
			// same name is logged as missing instead of replacing a second entity.
			if (names.contains(tempNpc.getName())) {
				// replace old npc with new npc from loaded file
				for (int i = 0; i < entityCount; i++) {
					
					if (! ( entities.get(i) instanceof Npc)){
						continue;
					}
					
					Npc origNpc = (Npc)entities.get(i);

					if (tempNpc.getName().equalsIgnoreCase(origNpc.getName())) {						
						
						// The loaded NPC takes the original's slot first; the original is then
						// unregistered.
						entities.set(i, tempNpc);
						
						origNpc.unregister();
						
						// The original's attached children are added to the loaded NPC; the
						// original's own child list is left as it is.
						List<AttachableEntity> children = origNpc.getChildEntities();
						
						if (children != null){
							Logger.log("Copying attached entities from old npc to loaded one!");
							
							for (AttachableEntity c : children) {																
								tempNpc.addChildEntity(c);
							}
						}
						
						// The loaded NPC adopts the original's live movement graph. That graph is
						// then stopped using the root of the graph the loaded NPC came with, or
						// null if it had none.
						MovementGraph oldGraph = tempNpc.getMovementGraph();
						tempNpc.setMovementGraph(origNpc.getMovementGraph());
						if (tempNpc.getMovementGraph() != null){
							tempNpc.getMovementGraph().stop(oldGraph != null ? oldGraph.getRoot() : null);
						}
						
						Logger.log("Replacing npc named '" + tempNpc.getName() + "' with npc from save data!");

						names.remove(tempNpc.getName());
						
						// Display names always come from the current world definition, not from
						// the save data.
						tempNpc.setDisplayNames(origNpc.getDisplayNames());

						break;
					}
				}

			} else {
				Logger.log("Npc named '" + tempNpc.getName() + "' doesn't seem to exist anymore!");
			}
		}		
	}

	/**
	 * Thin wrapper, so the template code below can call center directly on each view.
	 */
	private static void center(ViewObject vo) {

		Object3DUtils.center(vo);

	}

	/**
	 * Textures are registered first so that the setTexture calls below can look them up by name.
	 * For most models, each translation and rotation is baked into the mesh and then cleared, so
	 * each template starts with an identity transform before build, compile and put.
	 */
	private static void initTheMonsterBluePrint() {
		// A quarter turn around y, applied to every model except the boy and the worg.
		float rotY = -((float) Math.PI / 2);

		TextureManager tm = TextureManager.getInstance();

		// The two configs differ only in their last flag. configPreserve is used for body
		// textures; config is used for weapons, masks and the demon body.
		TextureConfig config = new TextureConfig(true, false, true, false);
		TextureConfig configPreserve = new TextureConfig(true, false, true, true);

		tm.addTexture("goblin", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/goblin.jpg", configPreserve));

		tm.addTexture("goblin_evil", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/goblin_evil.jpg", configPreserve));

		tm.addTexture("goblin_weapon", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/goblin_weapon.jpg", config));
		tm.addTexture("orc", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/orc.jpg", configPreserve));

		tm.addTexture("orc_evil", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/orc_evil.jpg", configPreserve));

		tm.addTexture("orc_weapon", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/orc_weapon.jpg", config));
		tm.addTexture("knight", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/knight.jpg", configPreserve));

		tm.addTexture("megaknight", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/megaknight.jpg", configPreserve));

		tm.addTexture("knight_weapon", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/knight_weapon.jpg", config));
		tm.addTexture("wraith", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/wraith.jpg", configPreserve));

		tm.addTexture("wraith_evil", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/wraith_evil.jpg", configPreserve));

		tm.addTexture("wraith_weapon", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/wraith_weapon.jpg", config));
		tm.addTexture("demon", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/demon.jpg", config));

		tm.addTexture("demon_weapon", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/demon_weapon.jpg", config));
		tm.addTexture("wolf", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/wolf.jpg", configPreserve));

		tm.addTexture("insect", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/insect.jpg", configPreserve));

		tm.addTexture("ontra", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/ontra.jpg", configPreserve));

		tm.addTexture("ontra_evil", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/ontra_evil.jpg", configPreserve));
		tm.addTexture("cobra", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/cobra.jpg", configPreserve));

		tm.addTexture("deathknight", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/deathknight.jpg", configPreserve));
		tm.addTexture("npc", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/npc.jpg", configPreserve));

		tm.addTexture("npc_mask", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/npc_mask.png", config));

		tm.addTexture("noble", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/noble.jpg", configPreserve));

		tm.addTexture("noble_mask", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/noble_mask.png", config));

		tm.addTexture("oldman", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/oldman.jpg", configPreserve));

		tm.addTexture("oldman_mask", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/oldman_mask.png", config));

		tm.addTexture("female", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/female.jpg", configPreserve));

		tm.addTexture("female_mask", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/female_mask.png", config));

		tm.addTexture("monk", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/monk.jpg", configPreserve));

		tm.addTexture("monk_mask", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/monk_mask.png", config));

		tm.addTexture("warrior", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/warrior.jpg", configPreserve));
		tm.addTexture("boy", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/boy.jpg", configPreserve));

		tm.addTexture("boy_mask", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/boy_mask.png", config));
		tm.addTexture("worg", ManagerProvider.getManager(ContentManager.class).readTexture("enemies/dog.jpg", configPreserve));

		// Objects
		GoblinView goblin = new GoblinView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/goblin.md2", 2.2f, 0));
		// -(28.6f * 2) moves the goblin mesh by -57.2 along y; the goblin weapon below uses the
		// same y offset.
		goblin.translate(0, -(28.6f * 2), 0);
		goblin.translateMesh();
		goblin.clearTranslation();
		goblin.rotateY(rotY);
		goblin.rotateMesh();
		goblin.clearRotation();
		goblin.setTexture("goblin");
		goblin.build();
		goblin.compile();
		put("goblin", goblin);

		OrcView orc = new OrcView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/orc.md2", 2.5f, 0));
		orc.translate(0, -(30f * 2), 0);
		orc.translateMesh();
		orc.clearTranslation();
		orc.rotateY(rotY);
		orc.rotateMesh();
		orc.clearRotation();
		orc.setTexture("orc");
		orc.build();
		orc.compile();
		put("orc", orc);

		KnightView knight = new KnightView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/knight.md2", 2.5f, 0));
		knight.translate(0, -(32.5f * 2), 0);
		knight.translateMesh();
		knight.clearTranslation();
		knight.rotateY(rotY);
		knight.rotateMesh();
		knight.clearRotation();
		knight.setTexture("knight");
		knight.build();
		knight.compile();
		put("knight", knight);

		// Built from the already transformed knight, so no translation or rotation is repeated;
		// only the texture differs.
		KnightView megaknight = new KnightView(knight);
		megaknight.setTexture("megaknight");
		megaknight.build();
		megaknight.compile();
		put("megaknight", megaknight);

		WraithView wraith = new WraithView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/wraith.md2", 2.5f, 0));
		wraith.translate(0, -(32.5f * 2), 0);
		wraith.translateMesh();
		wraith.clearTranslation();
		wraith.rotateY(rotY);
		wraith.rotateMesh();
		wraith.clearRotation();
		wraith.setTexture("wraith");
		wraith.build();
		wraith.compile();
		put("wraith", wraith);

		DemonView demon = new DemonView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/demon.md2", 2.5f, 0));
		// -(31.25f * 2) gives -62.5, the same y offset as the demon weapon.
		demon.translate(0, -(31.25f * 2), 0);
		demon.translateMesh();
		demon.clearTranslation();
		demon.rotateY(rotY);
		demon.rotateMesh();
		demon.clearRotation();
		demon.setTexture("demon");
		demon.build();
		demon.compile();

		put("demon", demon);

		WolfView wolf = new WolfView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/wolf.md2", 2.5f, 0));
		wolf.translate(0, -(32.5f * 2), 0);
		wolf.translateMesh();
		wolf.clearTranslation();
		wolf.rotateY(rotY);
		wolf.rotateMesh();
		wolf.clearRotation();
		wolf.setTexture("wolf");
		wolf.build();
		wolf.compile();
		put("wolf", wolf);

		InsectView insect = new InsectView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/insect.md2", 2.0f, 0));
		insect.translate(0, -(26f * 2), 0);
		insect.translateMesh();
		insect.clearTranslation();
		insect.rotateY(rotY);
		insect.rotateMesh();
		insect.clearRotation();
		insect.setTexture("insect");
		insect.build();
		insect.compile();
		put("insect", insect);

		OntraView ontra = new OntraView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/ontra.md2", 2.5f, 0));
		ontra.translate(0, -(32.5f * 2), 0);
		ontra.translateMesh();
		ontra.clearTranslation();
		ontra.rotateY(rotY);
		ontra.rotateMesh();
		ontra.clearRotation();
		ontra.setTexture("ontra");
		ontra.build();
		ontra.compile();
		put("ontra", ontra);
		CobraView cobra = new CobraView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/cobra.md2", 1.75f, 0));
		// Written without the doubling; -45.5 equals -(22.75f * 2).
		cobra.translate(0, -45.5f, 0);
		cobra.translateMesh();
		cobra.clearTranslation();
		cobra.rotateY(rotY);
		cobra.rotateMesh();
		cobra.clearRotation();
		cobra.setTexture("cobra");
		cobra.build();
		cobra.compile();
		put("cobra", cobra);

		DeathKnightView dknight = new DeathKnightView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/deathknight.md2", 2.5f, 0));
		dknight.translate(0, -(32.5f * 2), 0);
		dknight.translateMesh();
		dknight.clearTranslation();
		dknight.rotateY(rotY);
		dknight.rotateMesh();
		dknight.clearRotation();
		dknight.setTexture("deathknight");
		dknight.build();
		dknight.compile();
		put("deathknight", dknight);
		
		// Unlike the md2 models, the worg is rotated first, by a half turn of -π, and then
		// translated. Its z offset is -48 * 1.125 = -54, applied in the already rotated mesh
		// space.
		WorgView worg = new WorgView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/dog.obj", 1.0f, 0));
		worg.rotateY((float)-Math.PI);
		worg.rotateMesh();
		worg.clearRotation();
		worg.translate(2, -5, (-48f * 1.125f));
		worg.translateMesh();
		worg.clearTranslation();
		worg.setTexture("worg");
		worg.build();
		worg.compile();
		put("worg", worg);

		// A zero translation leaves the mesh in place, so centering does the actual positioning
		// before the quarter turn is baked in.
		HumanView human = new HumanView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/npc.md2", 0.63f, 0));
		human.translate(0, 0, 0);
		human.translateMesh();
		human.clearTranslation();
		
		center(human);
		
		human.rotateY(rotY);
		human.rotateMesh();
		human.clearRotation();			
		TextureInfo ti = new TextureInfo(TextureManager.getInstance().getTextureID("npc"));					
		// The mask texture is added as an extra texture layer on top of the base, with mode
		// argument 2.
		ti.add(TextureManager.getInstance().getTextureID("npc_mask"), 2);						
		human.setTexture(ti);	
		
		human.build();
		human.compile();
		
		put("human", human);

		// Copies the finished human, so only the texture set and the build/compile steps are
		// needed.
		HumanView noble = new HumanView(human);
		TextureInfo ti2 = new TextureInfo(TextureManager.getInstance().getTextureID("noble"));					
		ti2.add(TextureManager.getInstance().getTextureID("noble_mask"), 2);
		noble.setTexture(ti2);			

		noble.build();
		noble.compile();

		put("noble", noble);


		OldManView oldman = new OldManView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/npc.md2", 0.63f, 0));
		oldman.translate(0, 0, 0);
		oldman.translateMesh();
		oldman.clearTranslation();
		
		center(oldman);
		
		oldman.rotateY(rotY);
		oldman.rotateMesh();
		oldman.clearRotation();			
		TextureInfo ti3 = new TextureInfo(TextureManager.getInstance().getTextureID("oldman"));					
		ti3.add(TextureManager.getInstance().getTextureID("oldman_mask"), 2);			
		oldman.setTexture(ti3);	
		oldman.build();
		oldman.compile();
		// The old man and the warrior take over the human's animation sequence after compile; the
		// female, robe and boy keep the sequence of their own files.
		oldman.setAnimationSequence(human.getAnimationSequence());

		put("oldman", oldman);

		WarriorView warrior = new WarriorView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/npc.md2", 0.63f, 0));
		warrior.translate(0, 0, 0);
		warrior.translateMesh();
		warrior.clearTranslation();
		
		center(warrior);
		
		warrior.rotateY(rotY);
		warrior.rotateMesh();
		warrior.clearRotation();			
		warrior.setTexture("warrior");
		warrior.build();
		warrior.compile();
		warrior.setAnimationSequence(human.getAnimationSequence());

		put("warrior", warrior);
		
		

		FemaleHumanView female = new FemaleHumanView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/female.md2", 0.63f, 0));
		female.translate(0, 0, 0);
		female.translateMesh();
		female.clearTranslation();
		
		center(female);
		
		female.rotateY(rotY);
		female.rotateMesh();
		female.clearRotation();			
		TextureInfo ti5 = new TextureInfo(TextureManager.getInstance().getTextureID("female"));					
		ti5.add(TextureManager.getInstance().getTextureID("female_mask"), 2);			
		female.setTexture(ti5);	
		female.build();
		female.compile();

		put("female", female);

		// Uses a scale of 5.8 rather than the 0.63 used by the other npc meshes.
		RobeHumanView robe = new RobeHumanView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/npcrobe.md2", 5.8f, 0));
		robe.translate(0, 0, 0);
		robe.translateMesh();
		robe.clearTranslation();
		
		center(robe);
		
		robe.rotateY(rotY);
		robe.rotateMesh();
		robe.clearRotation();			
		TextureInfo ti6 = new TextureInfo(TextureManager.getInstance().getTextureID("monk"));					
		ti6.add(TextureManager.getInstance().getTextureID("monk_mask"), 2);							
		robe.setTexture(ti6);	
		robe.build();
		robe.compile();

		put("robe", robe);
		
		// The boy .obj model is only centered; no rotation is applied.
		BoyView boy = new BoyView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/boy.obj", 1.0f, 0));		
		center(boy);
		
		TextureInfo ti4 = new TextureInfo(TextureManager.getInstance().getTextureID("boy"));					
		ti4.add(TextureManager.getInstance().getTextureID("boy_mask"), 2);
		boy.setTexture(ti4);
		boy.build();
		boy.compile();

		put("boy", boy);

		//
		// Weapons
		//
		NpcWeaponView goblinW = new NpcWeaponView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/goblin_weapon.md2", 2.2f, 0));
		// The y offset of -57.2 matches the goblin body, and the extra -28.16 on z sets the
		// weapon's position relative to that body.
		goblinW.translate(0, -28.6f * 2, -28.16f);
		goblinW.translateMesh();
		goblinW.clearTranslation();
		goblinW.rotateY(rotY);
		goblinW.rotateMesh();
		goblinW.clearRotation();
		goblinW.setTexture("goblin_weapon");
		goblinW.build();
		goblinW.compile();
		put("goblinweapon", goblinW);

		KnightWeaponView knightW = new KnightWeaponView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/knight_weapon.md2", 2.5f, 0));
		// Offsets (60, -65, 15); the y value of -65 matches the knight body.
		knightW.translate(30f * 2, -32.5f * 2, 7.5f * 2);
		knightW.translateMesh();
		knightW.clearTranslation();
		knightW.rotateY(rotY);
		knightW.rotateMesh();
		knightW.clearRotation();
		knightW.setTexture("knight_weapon");
		knightW.build();
		knightW.compile();
		put("knightweapon", knightW);

		NpcWeaponView wraithW = new NpcWeaponView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/wraith_weapon.md2", 2.5f, 0));
		// Offsets (22, -65, 10); the y value matches the wraith body.
		wraithW.translate(11f * 2, -32.5f * 2, 5f * 2);
		wraithW.translateMesh();
		wraithW.clearTranslation();
		wraithW.rotateY(rotY);
		wraithW.rotateMesh();
		wraithW.clearRotation();
		wraithW.setTexture("wraith_weapon");
		wraithW.build();
		wraithW.compile();
		put("wraithweapon", wraithW);

		NpcWeaponView demonW = new NpcWeaponView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/demon_weapon.md2", 2.5f, 0));
		// The y offset of -62.5 matches the demon body; the x and z values are given directly
		// rather than doubled.
		demonW.translate(70.833336f, -31.25f * 2, -58.333336f);
		demonW.translateMesh();
		demonW.clearTranslation();
		demonW.rotateY(rotY);
		demonW.rotateMesh();
		demonW.clearRotation();
		demonW.setTexture("demon_weapon");
		demonW.build();
		demonW.compile();
		put("demonweapon", demonW);

		NpcWeaponView orcW = new NpcWeaponView(ManagerProvider.getManager(ContentManager.class).readViewObject("enemies/orc_weapon.md2", 2.5f, 0));
		// Offsets (-20, -60, -30); the y value matches the orc body's -(30f * 2).
		orcW.translate(-10f * 2, -30f * 2, -15f * 2);
		orcW.translateMesh();
		orcW.clearTranslation();
		orcW.rotateY(rotY);
		orcW.rotateMesh();
		orcW.clearRotation();
		orcW.setTexture("orc_weapon");
		orcW.build();
		orcW.compile();
		put("orcweapon", orcW);
	}
}
