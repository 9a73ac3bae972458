/*
 * Loads the vegetation and rock textures and prepares one shared view blueprint per kind, keyed by
 * name, then fills per-kind entity lists through the plant and populate hooks that subclasses
 * supply. Each frame, process hands the plant, tree and bush lists to the ViewManager together
 * with the visible, visiblePlants and visibleBushes lists. Those visible lists are never filled
 * elsewhere in this class, yet processEffects, processTrees, processFlowers, processBushes,
 * processTreeCollisions and stopWind only read them. Grass is a pooled set of entities that the
 * LawnMower repositions around the player. For persistence, persist writes nothing, only plants
 * that must be saved are exposed as children, and restore swaps saved plants into the live list.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.astar.HeightMap;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.entities.AnimatedEntity;
import com.threed.jpct.games.rpg.entities.AttachableEntity;
import com.threed.jpct.games.rpg.entities.BasePlant;
import com.threed.jpct.games.rpg.entities.Bush;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Grass;
import com.threed.jpct.games.rpg.entities.Plant;
import com.threed.jpct.games.rpg.entities.Rock;
import com.threed.jpct.games.rpg.entities.Tree;
import com.threed.jpct.games.rpg.entities.UniqueEntityCode;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableFactory;
import com.threed.jpct.games.rpg.persistence.PersistableList;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.util.BoundingBox;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Mathy;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.views.BirchTreeView;
import com.threed.jpct.games.rpg.views.BushView;
import com.threed.jpct.games.rpg.views.CollisionMeshFactory;
import com.threed.jpct.games.rpg.views.GrassView;
import com.threed.jpct.games.rpg.views.OtherTreeView;
import com.threed.jpct.games.rpg.views.PineTreeView;
import com.threed.jpct.games.rpg.views.PlantView;
import com.threed.jpct.games.rpg.views.RockView;
import com.threed.jpct.games.rpg.views.TreeView;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.transients.LeafManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class AbstractGardener implements Persistable {

	/**
	 * View blueprints keyed by the names used in setOtherViewName and getBlueprint; an unknown
	 * name yields null from getBlueprint.
	 */
	private Map<String, ViewObject> blueprints = new HashMap<String, ViewObject>();

	/**
	 * Each entry is a wood centre whose y component holds the wood radius, not a height, because
	 * createWoods reads y as the radius and then zeroes it.
	 */
	private List<SimpleVector> birchWoods = new ArrayList<SimpleVector>();
	private List<SimpleVector> pineWoods = new ArrayList<SimpleVector>();
	/**
	 * Per-spot jitter added to grass positions; 0.5 minus a value in [0,1) gives (-0.5,0.5], and
	 * scaling by 100 gives offsets in (-50,50].
	 */
	private final float[] grassAdd = new float[200];
	/**
	 * Twenty precomputed Y rotations in [0,6.3) radians that are shared by grass entities, so no
	 * matrix is built per spot.
	 */
	private final Matrix[] grassRot = new Matrix[20];

	/**
	 * Set when a gust starts while trees are visible; processTrees clears it once no visible tree
	 * reports wind, so tree updates stop.
	 */
	private boolean windInTheTrees = false;

	protected FastList<Tree> trees;
	protected FastList<Rock> rocks;
	protected FastList<Bush> bushes;
	protected FastList<Grass> grass;
	protected FastList<Plant> plants;
	/**
	 * Replaced, not reconfigured, by setGrassDetails.
	 */
	protected LawnMower lawnMover;

	/**
	 * Scratch vectors that several methods reuse to avoid allocation; a method must not expect
	 * their contents to survive a call to another method of this class.
	 */
	private SimpleVector tmp;
	private SimpleVector tmp1;

	/**
	 * Trees, plants and bushes that the ViewManager reported as visible during the last process
	 * call.
	 */
	private FastList<ViewObject> visible;
	private FastList<ViewObject> visiblePlants;
	private FastList<ViewObject> visibleBushes;

	/**
	 * plant forest
	 */
	public AbstractGardener() {

		birchWoods.add(new SimpleVector(29579, 2000, 3771));
		birchWoods.add(new SimpleVector(8640, 2000, 18206));
		birchWoods.add(new SimpleVector(30778, 4000, 25864));

		pineWoods.add(new SimpleVector(3876, 2000, 21361));
		pineWoods.add(new SimpleVector(33187, 2500, 18710));
		pineWoods.add(new SimpleVector(22102, 1000, 33719));
		pineWoods.add(new SimpleVector(34003, 2000, 6729));

		// Fixed seed, so grass jitter and rotations are identical on every run.
		Random rand = new Random(4711);

		for (int i = 0; i < grassAdd.length; i++) {
			grassAdd[i] = 0.5f - rand.nextFloat();
			grassAdd[i] *= 100f;
		}

		for (int i = 0; i < grassRot.length; i++) {
			grassRot[i] = new Matrix();
			grassRot[i].rotateY(6.3f * rand.nextFloat());
		}

		// Textures must be registered under these names before the blueprints below call
		// setTexture with them.
		TextureManager tm = TextureManager.getInstance();
		TextureConfig baseConfig = new TextureConfig(true, true, true, false);
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);

		tm.addTexture("tree", cm.readTexture("tree3.png", baseConfig));
		tm.addTexture("shrub", cm.readTexture("shrub8.png", baseConfig));
		tm.addTexture("shrub2", cm.readTexture("shrub7.png", baseConfig));
		tm.addTexture("plants", cm.readTexture("plants.png", baseConfig));
		tm.addTexture("grass2", cm.readTexture("grass3.png", baseConfig));
		tm.addTexture("grass3", cm.readTexture("grass6.png", baseConfig));
		Texture birch = cm.readTexture("birchtree.png", baseConfig);
		birch.setMipmapMode(1);
		tm.addTexture("birchtree", birch);
		tm.addTexture("tree2", cm.readTexture("tree4.png", baseConfig));
		tm.addTexture("pineDark", cm.readTexture("pineDark.png", baseConfig));

		// Each blueprint bakes its offset into the mesh: translate, translateMesh, then
		// clearTranslation, so instances start at the origin; compile and build then prepare it
		// for rendering.
		TreeView tree = new TreeView(cm.readViewObject("tree_low.3ds", 25f, 0));
		tree.setTexture("tree");
		tree.setTransparency(40);
		tree.translate(0, 15, 0);
		tree.translateMesh();
		tree.clearTranslation();
		tree.compile();
		tree.build();
		// Collision cylinder shifted 80 units down in its mesh; it must be registered for this
		// blueprint before createCollisionMesh is called.
		Object3D treeCol = Primitives.getCylinder(6, 13f, 5f);
		treeCol.translate(0, -80, 0);
		treeCol.translateMesh();
		treeCol.clearTranslation();
		CollisionMeshFactory.registerCollisionMesh(tree, treeCol);
		tree.createCollisionMesh();

		OtherTreeView tree2 = new OtherTreeView(cm.readViewObject("tree_low2.3ds", 25f, 0));
		// Setting the x and z diagonal entries to 0.8 and calling rotateMesh scales the mesh to
		// 80% width and depth while its height stays unchanged.
		tree2.getRotationMatrix().set(0, 0, 0.8f);
		tree2.getRotationMatrix().set(2, 2, 0.8f);
		tree2.rotateMesh();
		tree2.clearRotation();
		tree2.setTexture("tree2");
		tree2.setTransparency(40);
		tree2.translate(0, 0.5f, 0);
		tree2.translateMesh();
		tree2.clearTranslation();
		tree2.compile();
		tree2.build();
		Object3D treeCol2 = Primitives.getCylinder(6, 13f, 5f);
		treeCol2.translate(0, -80, 0);
		treeCol2.translateMesh();
		treeCol2.clearTranslation();
		CollisionMeshFactory.registerCollisionMesh(tree2, treeCol2);
		tree2.createCollisionMesh();

		BirchTreeView bTree = new BirchTreeView(cm.readViewObject("birchtree.3ds",
				8f, 0));
		// Rotates the mesh -90 degrees about X, then a second matrix pass halves its x and z
		// extent.
		bTree.rotateX(-(float) Math.PI / 2f);
		bTree.rotateMesh();
		bTree.clearRotation();
		bTree.getRotationMatrix().set(0, 0, 0.5f);
		bTree.getRotationMatrix().set(2, 2, 0.5f);
		bTree.rotateMesh();
		bTree.clearRotation();
		bTree.setTexture("birchtree");
		bTree.translate(5.6011896f, -185, -209.27281f);
		bTree.translateMesh();
		bTree.clearTranslation();
		bTree.setTransparency(40);
		bTree.compile();
		bTree.build();
		Object3D bTreeCol = Primitives.getCylinder(6, 9f, 9f);
		bTreeCol.translate(0, -80, 0);
		bTreeCol.translateMesh();
		bTreeCol.clearTranslation();
		CollisionMeshFactory.registerCollisionMesh(bTree, bTreeCol);
		bTree.createCollisionMesh();

		PineTreeView pTree = new PineTreeView(cm.readViewObject("pineDark.obj",
				0.8f, (float) -Math.PI));
		pTree.translate(0f, -23.1f, 0);
		pTree.translateMesh();
		pTree.setTexture("pineDark");
		pTree.setTransparency(40);
		pTree.compile();
		pTree.build();
		Object3D pTreeCol = Primitives.getCylinder(6, 13f, 6f);
		pTreeCol.translate(0, -120, 0);
		pTreeCol.translateMesh();
		pTreeCol.clearTranslation();
		CollisionMeshFactory.registerCollisionMesh(pTree, pTreeCol);
		pTree.createCollisionMesh();

		tm.addTexture("rocks", cm.readTexture("rockn.png", baseConfig));

		ViewObject rock = new RockView(cm.readViewObject("rockn.obj", 30,
				0));
		rock.setTexture("rocks");
		rock.rotateX(3.4906588f); // 200 deg
		rock.rotateMesh();
		rock.clearRotation();
		rock.translate(90.6f, -19 + 0, 1.51f);
		rock.translateMesh();
		rock.clearTranslation();
		rock.compile();
		rock.build();

		ViewObject shrub = new BushView(cm.readViewObject("shrub8.3ds", 7f,
				(float) Math.PI));
		shrub.translate(0, -7, 0);
		shrub.translateMesh();
		shrub.clearTranslation();
		shrub.setTexture("shrub");
		shrub.setTransparency(40);
		shrub.compile();
		shrub.build();

		// Plants are a flat 50-unit plane lifted by -30 in y and textured with the plant sheet.
		PlantView plant = new PlantView(Primitives.getPlane(1, 50f));
		plant.translate(0, -50 + 20, 0);
		plant.translateMesh();
		plant.clearTranslation();
		plant.setTexture("plants");
		plant.setTransparency(40);
		plant.compile();
		plant.build();

		GrassView grassView;
		// Settings.complexGrass picks a plane stretched 2x in y or a loaded model scaled 2x in x
		// and z and 1.5x in y.
		if (!Settings.complexGrass) {
			grassView = new GrassView(Primitives.getPlane(1, 50f));
			grassView.getRotationMatrix().set(1, 1, 2f);
			grassView.rotateMesh();
			grassView.clearRotation();
			grassView.setTexture("grass2");
			grassView.setTransparency(40);
			grassView.compile();
			grassView.build();
		} else {
			grassView = new GrassView(cm.readViewObject("grass5.obj", 8f,
					(float) Math.PI));
			grassView.translate(0, 4f, 0);
			grassView.translateMesh();
			grassView.clearTranslation();
			grassView.getRotationMatrix().set(1, 1, 1.5f);
			grassView.getRotationMatrix().set(0, 0, 2f);
			grassView.getRotationMatrix().set(2, 2, 2f);
			grassView.rotateMesh();
			grassView.clearRotation();
			grassView.setTexture("grass2");
			grassView.setTransparency(40);
			grassView.compile();
			grassView.build();
		}

		// These keys are the view names that entities, woods and the plant and mark helpers refer
		// to.
		blueprints.put("tree", tree);
		blueprints.put("other_tree", tree2);
		blueprints.put("birch_tree", bTree);
		blueprints.put("pine_tree", pTree);
		blueprints.put("bush", shrub);
		blueprints.put("plant", plant);
		blueprints.put("rock", rock);
		blueprints.put("grass", grassView);

		trees = new FastList<Tree>();
		rocks = new FastList<Rock>();
		bushes = new FastList<Bush>();
		grass = new FastList<Grass>();
		plants = new FastList<Plant>();
		// Starts at detail 1, the lowest value setGrassDetails allows.
		lawnMover = LawnMower.create(1f);

		tmp = new SimpleVector();
		tmp1 = new SimpleVector();

		visible = new FastList<ViewObject>();
		visiblePlants = new FastList<ViewObject>();
		visibleBushes = new FastList<ViewObject>();

	}

	/**
	 * Return blueprint of entity from view cache
	 *
	 * @param name
	 * @return ViewObject
	 */
	public ViewObject getBlueprint(String name) {
		return blueprints.get(name);
	}

	/**
	 * Enable/disable grass
	 *
	 * @param serves
	 */
	public void setGrassEnabled(boolean serves) {
		lawnMover.setEnabled(serves);
	}

	/**
	 * Plants the trees and turns some of them into special trees and woods.
	 *
	 * @param model
	 * @param placer
	 * @param amount
	 */
	public void plantTrees(Object3D model, Placer placer, int amount) {
		// Trees are planted with island false and solitaire true, the same flags used for bushes.
		plant(model, placer, getBlueprint("tree"), Tree.class, amount, trees,
				false, true);
		Logger.log("Planting special trees!");
		List<Tree> treels = trees.asList();
		for (Tree t : treels) {
			SimpleVector pos = t.getPosition();
			// Uses the integer sum of x and z as a cheap spatial hash; x=100, z=40 gives 140,
			// which is divisible by 7, so that tree gets the other_tree view.
			int code = (int) (pos.x + pos.z);
			if ((code % 7) == 0) {
				t.setOtherViewName("other_tree");
			}
		}
		// Birch and pine woods run after the every-7th choice and can overwrite it, and pine runs
		// last, so pine wins where woods overlap; birch trees get effects and no stippling, while
		// pine trees get stippling and no effects.
		createWoods(treels, birchWoods, "birch_tree", false, true);
		createWoods(treels, pineWoods, "pine_tree", true, false);
	}

	/**
	 * Rocks are the only kind planted with island set to true.
	 */
	public void plantRocks(Object3D model, Placer placer, int amount) {
		plant(model, placer, getBlueprint("rock"), Rock.class, amount, rocks, true, true);
	}

	public void plantBushes(Object3D model, Placer placer, int amount) {
		plant(model, placer, getBlueprint("bush"), Bush.class, amount, bushes,
				false, true);
	}

	/**
	 * Plants use solitaire false, unlike trees, rocks and bushes.
	 */
	public void plantPlants(Object3D model, Placer placer, int amount) {
		plant(model, placer, getBlueprint("plant"), Plant.class, amount, plants,
				false, false);
	}

	/**
	 * Adds plants only within the given bounds through the subclass's populate hook.
	 */
	public void populatePlants(Object3D model, Placer placer, int amount,
			BoundingBox bounds) {
		populate(model, placer, getBlueprint("plant"), Plant.class, amount,
				plants, bounds);
	}

	public void markBlocks(HeightMap hmap, ViewManager manager) {
		// The last argument scales the blocked footprint, so a tree blocks only 20% of its box
		// while a rock blocks all of it.
		mark(hmap, trees, manager, 0.2f);
		mark(hmap, rocks, manager, 1f);
	}

	/**
	 * The more real shadows
	 */
	public void createTreeShadows(Placer placer) {
		long now = System.currentTimeMillis();
		// Trees and rocks get blob shadows with different size arguments.
		placer.createBlobShadows(trees, 53);
		placer.createBlobShadows(rocks, 80);
		Logger.log("Calculated tree shadows in "
				+ (System.currentTimeMillis() - now) + "ms!");
	}

	/**
	 * Use this one only if you know what you're doing. You probably want
	 * process() instead...
	 */
	public void sort() {
		long now = System.currentTimeMillis();
		reSort();
		Logger.log("Sorted entities in " + (System.currentTimeMillis() - now)
				+ "ms!");
	}

	/**
	 * Animates effects without real view objects (sounds, leaves)
	 *
	 * @param terrain
	 * @param player
	 * @param delta
	 */
	public void processEffects(Terrain terrain, Player player, long delta) {

		SoundManager sm = terrain.getSoundManager();

		if (sm != null) {

			// The chance grows with delta so the rate does not depend on frame rate; at delta 20
			// the threshold is 0.07. bcode picks one of six sound ids, 0 to 5, when random is
			// below 1.
			if (Randomizer.random() < 0.0035f * delta) {
				SimpleVector pPos = player.getPosition();
				tmp = player.getRotation().getZAxis(tmp);
				int bcode = 0 + (int) (Randomizer.random() * 6f);
				SimpleVector tPos = getRandomTreePosition();
				if (tPos != null) {
					sm.play(bcode, tPos, pPos, tmp);
				}
			}

			// Shared chance for the second ambient sound and for gusts; delta 20 gives 0.03.
			float factor = delta * 0.0015f;
			if (Randomizer.random() < factor) {
				SimpleVector pPos = player.getPosition();
				tmp = player.getRotation().getZAxis(tmp);
				SimpleVector tPos = getRandomTreePosition();
				if (tPos != null) {
					sm.play(87, tPos, pPos, tmp);
				}
			}

			float y = player.getPosition().y;
			// Gusts happen only when the player is below y -1600, and only when hasPassed reports
			// 8000 for sound 79, which spaces gusts apart.
			if (y < -1600f && Randomizer.getRealRandom() < factor && sm.hasPassed(79, 8000)) {
				// Volume grows with depth: y=-1600 gives 0.30, y=-2200 gives 0.70, and y=-2800
				// gives 1.10, which is clamped to 1.
				float a = 0.30f + (((-y - 1600f) / 1200f) * 0.80f);
				a = Math.min(1f, a);
				sm.play(79, a, false);
				Logger.log("Wind is blowing @ " + a);
				FastList<ViewObject> treesToSway = getVisibleTrees();
				int end = treesToSway.size();
				// Strength is at least 10 and reaches 15 only at full volume; a=0.7 gives 10.5,
				// which becomes 10.5.
				float strength = Math.max(10, a * 15f);
				for (int i = 0; i < end; i++) {
					ViewObject vo = treesToSway.get(i);
					BasePlant tree = (BasePlant) vo.getCurrentEntity();
					if (tree != null) {
						tree.startWind(strength);
					}
				}
				// The flag is only raised when a visible tree was touched, so processTrees does no
				// work otherwise.
				if (end > 0) {
					windInTheTrees = true;
				}
			}
		}

		LeafManager leafManager = terrain.getLeafManager();
		if (leafManager != null) {
			// Chance is delta*0.05, so from delta 20 upward a leaf is added on every call; the
			// position can be null when no effects tree was picked.
			if (Randomizer.random() < delta * 0.05f) {
				leafManager.addLeaf(getRandomTreePosition(), 10000L);
			}

			// Leaves keep moving on every call, whether or not one was added.
			leafManager.move(delta);
		}
	}

	public void process(Player player, ViewManager manager, long delta) {
		// Plants, trees and bushes pass their visible lists so later per-frame methods can read
		// them; rocks and grass use the overload without one.
		manager.processEntities(plants, player, visiblePlants, null);
		manager.processEntities(trees, player, visible, null);
		manager.processEntities(rocks, player);
		manager.processEntities(bushes, player, visibleBushes, null);
		manager.processEntities(grass, player);
	}

	/**
	 * Refreshes only visiblePlants, leaving the tree and bush visible lists as they were.
	 */
	public void processPlantsOnly(Player player, ViewManager manager, long delta) {
		manager.processEntities(plants, player, visiblePlants, null);
	}

	/**
	 * Makes flowers sway and so on
	 *
	 * @param player
	 * @param manager
	 * @param delta
	 */
	public void processFlowers(Player player, ViewManager manager, long delta) {
		int end = visiblePlants.size();
		for (int i = 0; i < end; i++) {
			ViewObject vo = visiblePlants.get(i);
			// A visible view can have no current entity, so null is skipped.
			Plant plant = (Plant) vo.getCurrentEntity();
			if (plant != null) {
				plant.process(null, player, delta);
			}
		}
	}

	/**
	 * Touches only bushes in visibleBushes; trees stop on their own in processTrees.
	 */
	public void stopWind() {
		int end = visibleBushes.size();
		for (int i = 0; i < end; i++) {
			ViewObject vo = visibleBushes.get(i);
			BasePlant bush = (BasePlant) vo.getCurrentEntity();
			if (bush != null) {
				bush.stopWind();
			}
		}
	}

	public void processTrees(Player player, ViewManager manager, Terrain terrain, long delta) {

		// windDying is true only in the window in which hasPassed reports 3000 but not 6000 for
		// the wind sound 79.
		boolean windDying = terrain.getSoundManager().hasPassed(79, 3000) &&
				!terrain.getSoundManager().hasPassed(79, 6000);

		if (windInTheTrees || windDying) {
			int end = visible.size();
			boolean active = false;
			for (int i = 0; i < end; i++) {
				ViewObject vo = visible.get(i);
				BasePlant tree = (BasePlant) vo.getCurrentEntity();
				if (tree != null) {
					tree.process(terrain, player, delta);
					boolean affectedByWind = tree.isAffectedByWind();
					// While the wind dies down, trees that have stopped swaying get a short random
					// restart, so the fade is uneven rather than all trees stopping at once.
					if (!affectedByWind && windDying) {
						// Randomize a little...
						int lenTime = Randomizer.randomInt(6, 13);
						tree.startWind(lenTime);
						active = true;
					}
					active |= affectedByWind;
				}
			}
			// Once no visible tree is affected by wind, later calls skip the loop until a new gust
			// or dying window.
			windInTheTrees = active;
		}
	}

	/**
	 * Improved collision detection for trees. Sort of Terrain can't handle
	 * these collisions on it's own.
	 *
	 * @param player
	 * @param manager
	 * @param terrain
	 */
	public void processTreeCollisions(Player player, ViewManager manager, Terrain terrain, long delta) {
		int end = visible.size();

		for (int i = 0; i < end; i++) {
			ViewObject vo = visible.get(i);

			if (vo.getCurrentEntity() != null) {
				if (Settings.improvedTreeCollisions) {
					// Checks the collision mesh for null before using it; the push applies when
					// the player is within the mesh radius plus 21 in the horizontal plane.
					if (vo.getCollisionMesh() != null
							&& Mathy.distance2DBelow(
									vo.getCollisionMesh()
											.getTransformedCenter(tmp),
							player.getPosition(),
							(vo.getCollisionMesh().getRadius()) + 21f)) {

						// Builds the horizontal direction from tree to player: the negated centre
						// plus the player position, with y zeroed on both.
						vo.getCollisionMesh().getTransformedCenter(tmp);
						tmp.y = 0;
						tmp.scalarMul(-1.0f);

						tmp1.set(player.getPosition());
						tmp1.y = 0;

						tmp.add(tmp1);
						tmp.normalize(tmp);

						SimpleVector pos = player.getPosition();

						// Pushes the player 3 units away; for a tree at (0,0) and a player at
						// (10,0) the direction is (1,0), so the player moves to x=13 and y is
						// unchanged.
						tmp.scalarMul(3.0f);
						pos.add(tmp);
						player.setPosition(pos);
					}
				}
			}
		}
	}

	/**
	 * Very simple movement detection of the player
	 *
	 * @param player
	 * @param manager
	 * @param movingOnes
	 * @param terrain
	 */
	public void processBushes(Player player, ViewManager manager,
			FastList<ViewObject> movingOnes, Terrain terrain, long delta) {
        /*
         * Sway bushes that moving entities pass through
		 */
		int subEnd = movingOnes.size();
		// For each visible bush, any moving entity within 50 times the bush scale triggers sway;
		// scale 1.5 gives a radius of 75.
		int end = visibleBushes.size();

		for (int i = 0; i < end; i++) {
			ViewObject vo = visibleBushes.get(i);
			Entity bush = vo.getCurrentEntity();
			if (bush != null) {
				float a = bush.getScale();
				bush.process(null, player, delta);
				for (int s = 0; s < subEnd; s++) {
					ViewObject solo = movingOnes.get(s);
					Entity popers = solo.getCurrentEntity();
					// Skips attached entities and animated entities that are standing still, so
					// only real movement triggers rustling.
					if (popers != null
							&& !(popers instanceof AttachableEntity) // Don't
																	// trigger
																	// with
																	// things
																	// attached
							&&
							!(popers instanceof AnimatedEntity && !((AnimatedEntity) popers).isMoving())) {
						if (Mathy.distance2DBelow(popers.getPosition(), bush
								.getPosition(), 50f * a)) {
							// The rustle sound plays only when startWind returns true.
							if (((BasePlant) bush).startWind(20f)) {
								terrain.getSoundManager().play(15, bush, player,
										0.15f, 500, false, false);
							}
							// One trigger per bush per call is enough, so the remaining moving
							// entities are skipped.
							break;
						}
					}
				}
			}
		}
	}

	public void reSort() {
		// Grass is not re-sorted; it is repositioned each frame by processGrass.
		SpatialSorter.reSort(trees, 16);
		SpatialSorter.reSort(rocks, 16);
		SpatialSorter.reSort(bushes, 16);
		SpatialSorter.reSort(plants, 16);
	}

	/**
	 * Affects only the trees visible at the last process call.
	 */
	public void setCollisionMode(boolean mode) {
		int end = visible.size();
		for (int i = 0; i < end; i++) {
			visible.get(i).setCollisionMeshMode(mode);
		}
	}

	public void setGrassDetails(float detail) {
		Logger.log("Setting new detail level: " + detail);
		// Detail below 1 is raised to 1, so 0.5 becomes 1; a new mower replaces the old one.
		lawnMover = LawnMower.create(Math.max(1f, detail));
	}

	/**
	 * Returns the live list that process refills, not a copy.
	 */
	public FastList<ViewObject> getVisibleTrees() {
		return visible;
	}

	public void processGrass(HeightMap hmap, Placer p, Player player,
			ViewManager manager) {
		// The grass pool only grows to match the number of spots; surplus entries are hidden at
		// the end.
		FastList<LawnMower.Pos> spots = lawnMover.getAffected(player);

		int size = spots.size();
		if (size > grass.size()) {
			for (int i = grass.size(); i < size; i++) {
				Grass g = new Grass();
				grass.add(g);
			}
		}

		int addLen = grassAdd.length;
		int rotLen = grassRot.length;

		for (int i = 0; i < size; i++) {
			LawnMower.Pos pos = spots.get(i);
			float xn = pos.xn;
			float zn = pos.zn;
			// Hashes the spot into jitter indices: xn=130, zn=0 gives x=130/13=10 and z=351/13=27.
			// A negative quotient stays negative under %, so the bounds check skips that spot.
			int x = (int) (((zn / 2.3f) + xn) / 13f) % addLen;
			int z = (int) ((Math.abs(2.7f * xn - zn) / 13f)) % addLen;
			if (x < 0 || z < 0 || x >= addLen || z >= addLen) {
				continue;
			}

			float xx = xn + grassAdd[x];
			float zz = zn + grassAdd[z];

			Grass g = grass.get(i);

			// Grass is placed only where the height map is not blocked and the placer reports the
			// spot free for size 160.
			if (!(hmap.isBlockedAt3D(xx, zz) || !p.isFree(160, xx, zz))) {
				float yy = hmap.getHeight(xx, zz);
				// The height map reports this value where no height is defined
				if (yy != 9.999999E06f) {
					// The rotation depends on the hashed index, so the same spot always gets the
					// same rotation.
					g.setRotation(grassRot[(x % rotLen)]);
					g.getPosition().set(xx, yy, zz);
					ViewObject vo = g.getView();
					if (vo != null) {
						vo.getTranslation(tmp);
						// translate is relative, so moving by the difference from the current
						// translation puts the view at the absolute position.
						vo.translate(xx - tmp.x, yy - tmp.y, zz - tmp.z);
						vo.getRotationMatrix().setTo(g.getRotation());
						vo.enableLazyTransformations();
					}
					g.setActive(true);
					continue;
				}
			}

			// Rejected spots hide their grass entity and mark it inactive.
			manager.hide(g);
			g.setActive(false);
		}

		int end = grass.size();
		// Pool entries beyond the current spot count are hidden.
		for (int i = size; i < end; i++) {
			Grass g = grass.get(i);
			manager.hide(g);
			g.setActive(false);
		}
	}

	/**
	 * Nothing of its own is written; saved plants come from getPersistableChildren.
	 */
	@Override
	public void persist(PersistorStream stream) throws Exception {
		// Do nothing
	}

	@Override
	public void restore(RestorerStream stream, PersistenceContext context) throws Exception {
		// Skips the name entry ahead of the saved plant list before reading it.
		stream.skipName();

		int len = plants.size();
		Logger.log("Hiding " + len + " plants...!");
		ViewManager vm = context.getViewManager();
		// Indexes live plants by UniqueEntityCode so saved plants can be matched to them.
		Map<UniqueEntityCode, Plant> all = new HashMap<UniqueEntityCode, Plant>();
		for (int i = 0; i < len; i++) {
			Plant plant = plants.get(i);
			UniqueEntityCode code = new UniqueEntityCode(plant);
			all.put(code, plant);
		}
		Logger.log("Updating plants...");
		PersistableList<Plant> plist = (PersistableList<Plant>) Restorer.restoreNext(stream, context);
		if (plist != null && plist.size() > 0) {
			for (Plant plant : plist) {
			    UniqueEntityCode code = new UniqueEntityCode(plant);
			    Plant current = all.get(code);
			    if (current != null) {
			        // A linear search finds the index of the matched plant; the old instance is
			        // hidden and the saved one takes its slot. Removing the code from the map
			        // leaves only the unmatched plants.
			        for (int i = 0; i < len; i++) {
			            Plant left = plants.get(i);
			            if (left == current) {
			                vm.hide(left);
			                plants.set(i, plant);
			                Logger.log("Replacing plant at " + code + " with plant from save data!");
			                all.remove(code);
			                break;
			            }
			        }
			    } else {
			        Logger.log("Plant at " + code + " doesn't seem to exist any longer...!");
			    }
			}
		}

		// Live plants without a saved counterpart are activated.
		Logger.log(all.size() + " plants remained untouched, reviving them all!");
		for (Plant plant : all.values()) {
			plant.setActive(true);
		}

		Logger.log("Recreating spatial sorting!");
        // Entries were swapped in place, so the spatial order is rebuilt.
        SpatialSorter.reSort(plants, 16);
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		List<Plant> toPersist = this.plants.asList();

		// Keeps only plants whose hasToBePersisted is true.
		Iterator<Plant> it = toPersist.iterator();
		while (it.hasNext()) {
			Plant plant = it.next();
			if (!plant.hasToBePersisted()) {
				it.remove();
			}
		}

		List<Persistable> list = PersistableFactory.getPersistableList(toPersist);
		return list;
	}

	// ## Helper stuff

	private void createWoods(List<Tree> treels, List<SimpleVector> woods,
			String viewname, boolean stippled, boolean effects) {
		SimpleVector treePos = new SimpleVector();
		SimpleVector center2 = new SimpleVector();
		// Same seed on every call, so wood membership is repeatable.
		Random rand = new Random(4711);
		for (SimpleVector wood : woods) {
			treePos.set(wood);
			float radius = treePos.y;
			treePos.y = 0;
			for (Tree tree : treels) {
				center2.set(tree.getPosition());
				center2.y = 0;
				float dist = center2.distance(treePos);
				if (dist < radius) {
					float f = rand.nextFloat();
					if (dist == 0) {
						dist = 0.0001f;
					}
					// Chance is (r²/d²)/10: with radius 2000, d=1000 gives 0.4, d≤632 always
					// qualifies, and near the edge it falls to 0.1. A distance of 0 is raised
					// first to avoid division by zero.
					if (f <= (radius * radius) / (dist * dist) / 10f) {
						tree.setOtherViewName(viewname);
						tree.setStippled(stippled);
						tree.setEffects(effects);
					}
				}
			}
		}
	}

	/*
	 * Abstract - will run in different implementations of this class
	 */
	protected abstract <T extends Entity> void plant(Object3D model,
			Placer placer, Object3D shape, Class<T> clazz, int count,
			FastList<T> list, boolean island, boolean solitaire);

	/**
	 * Subclass hook that places count entities of clazz inside bounds, using shape as their view.
	 */
	protected abstract <T extends Entity> void populate(Object3D model,
			Placer placer, Object3D shape, Class<T> clazz, int count,
			FastList<T> list, BoundingBox bounds);

	private <T extends Entity> void mark(HeightMap hm, FastList<T> list,
			ViewManager manager, float f) {
		// Expects at least one entity; the first entity's blueprint box is used for every entity
		// in the list.
		Object3D obj = manager.getBlueprint(list.get(0).getViewName());
		BoundingBox bBox = new BoundingBox(obj.getMesh().getBoundingBox());
		int end = list.size();
		for (int i = 0; i < end; i++) {
			T entity = list.get(i);
			SimpleVector pos = entity.getPosition();
			// The footprint scales with entity scale times the factor from markBlocks.
			hm.markAsBlocked(pos.x, pos.z, bBox, entity.getScale() * f);
		}
	}

	private SimpleVector getRandomTreePosition() {
		if (visible.size() == 0) {
			return null;
		}
		// Picks a random visible view; null is returned when none is visible or the pick is not an
		// effects tree, so effects run less often than their odds suggest.
		int index = (int) (Randomizer.random() * visible.size());
		ViewObject vo = visible.get(index);
		Entity en = vo.getCurrentEntity();
		if (en instanceof Tree && ((Tree) en).isEffects()) {
			// The position is written into tmp1, so the next call overwrites it.
			return vo.getTranslation(tmp1);
		}

		return null;
	}

}
