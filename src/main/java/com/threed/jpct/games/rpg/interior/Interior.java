/*
 * Builds one reusable 3D room scene that can be dressed as a furnished home, a tavern or a shop,
 * and hosts at most one NPC inside it. The constructor loads every piece of furniture once and
 * adds it all to a private world. setup() then positions and shows a chosen subset and sets the
 * shader light count. reset() hides the furniture, resets the lights and places a new camera, so
 * calling it before setup() clears the previous layout. process() animates the fire and its light
 * and updates the NPC and its shadow, pick() limits picking to the NPC, and setNpc()/setVisible()
 * attach and release the NPC view.
 */
package com.threed.jpct.games.rpg.interior;

import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.PolygonManager;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.AbstractViewManager;
import com.threed.jpct.games.rpg.AssignmentListener;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ListPosition;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.PickResult;
import com.threed.jpct.games.rpg.Picker;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.ShaderProvider;
import com.threed.jpct.games.rpg.ViewManager;
import com.threed.jpct.games.rpg.astar.AStar;
import com.threed.jpct.games.rpg.astar.IndoorMap;
import com.threed.jpct.games.rpg.astar.MapMask;
import com.threed.jpct.games.rpg.astar.MapProvider;
import com.threed.jpct.games.rpg.astar.movement.ProximityDetector;
import com.threed.jpct.games.rpg.dialog.DialogControl;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonDoor;
import com.threed.jpct.games.rpg.inventory.ContainerControl;
import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.texture.MiscTextures;
import com.threed.jpct.games.rpg.util.BoundingBox;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.util.TextureUtils;
import com.threed.jpct.games.rpg.views.ViewObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

public class Interior {

	/**
	 * Wall positions taken by the place* methods. placePicture also reuses these same small ints
	 * as texture-quadrant selectors.
	 */
	private static final int BACK = 2;

	private static final int BACK_LEFT = 3;

	private static final int FRONT = 4;

	private static final int LEFT = 1;

	private static final int RIGHT = 0;

	/**
	 * Setup types for setup(), beside the plain room layouts 1 to 4.
	 */
	public static final int SETUP_BAR = 100;

	public static final int SETUP_SHOP = 101;

	/**
	 * Indices into wallTextures that setWall() accepts.
	 */
	public static final int WALL_STONE = 0;

	public static final int WALL_WHITE = 2;

	public static final int WALL_WOOD = 1;

	/**
	 * Texture IDs of the three wall variants, indexed by the WALL_* constants and filled by the
	 * static block.
	 */
	private static int[] wallTextures = new int[3];

	static {
		// Runs once, when the class is first loaded, so ContentManager must already be registered
		// with ManagerProvider by then. Several names are bound to one texture, so a model that
		// refers to any of those names gets the same image.
		TextureManager tm = TextureManager.getInstance();

		ContentManager mgr = ManagerProvider.getManager(ContentManager.class);
		TextureUtils.add("woodwall", mgr.readTexture("int_woodwall.png"));
		TextureUtils.add("whitewall", mgr.readTexture("int_whitewall.png"));

		Texture tex = MiscTextures.STONES;
		TextureUtils.add("ibrick.jpg", tex);
		TextureUtils.add("stone.jpg", tex);

		tex = mgr.readTexture("planks.png");

		TextureUtils.add("iplank.jpg", tex);
		TextureUtils.add("istone.jpg", tex);
		TextureUtils.add("woodgr.jpg", tex);

		TextureUtils.add("fire", MiscTextures.FIRE);
		TextureUtils.add("bark.jpg", mgr.readTexture("bark.jpg"));
		TextureUtils.add("wood.jpg", MiscTextures.WOOD);
		TextureUtils.add("BAGCLOTH.jpg", mgr.readTexture("largebag.jpg"));
		TextureUtils.add("metal", MiscTextures.METAL);
		TextureUtils.add("glas", mgr.readTexture("glas.png"));
		TextureUtils.add("rug", mgr.readTexture("rug.png"));
		TextureUtils.add("rug2", mgr.readTexture("rug2.png"));
		TextureUtils.add("picture", mgr.readTexture("PictureFrame.jpg"));
		TextureUtils.add("bookcase_color.BMP", mgr.readTexture("largebookcase.jpg"));
		TextureUtils.add("books_color.BMP", mgr.readTexture("largebooks.jpg"));
		TextureUtils.add("window.jpg", mgr.readTexture("window.jpg"));

		TextureUtils.add("fire", MiscTextures.FIRE);

		// The IDs are looked up after registration because setWall() matches room polygons against
		// exactly these three IDs.
		wallTextures[WALL_STONE] = tm.getTextureID("ibrick.jpg");
		wallTextures[WALL_WOOD] = tm.getTextureID("woodwall");
		wallTextures[WALL_WHITE] = tm.getTextureID("whitewall");
	}

	/**
	 * Gates process(). Only a negative tick count updates the scene while this is false.
	 */
	private boolean visible;

	private XWorld world = null;

	/**
	 * Slot 0 is the fire light, set up by placeFireplace. Slots 1 and 2 belong to window1 and
	 * window2 and are set up by placeWindow.
	 */
	private Light[] lights = new Light[3];
	private ViewObject room = null;
	private ViewObject fireplace = null;
	private ViewObject bookcase = null;
	private ViewObject largeBookcase = null;
	private ViewObject picture = null;
	private ViewObject table = null;
	private ViewObject chair = null;
	private ViewObject bar = null;
	private ViewObject bag = null;
	private ViewObject window1 = null;
	private ViewObject window2 = null;
	private ViewObject rug = null;
	private ViewObject fire = null;
	/**
	 * Table items: 0 and 1 bottles, 2 to 4 plates, 5 and 6 tankards, 7 and 8 bowls, 9 the pitcher.
	 */
	private ViewObject[] decorations = new ViewObject[10];
	/**
	 * Bar-top items: 0 to 2 bottles, 3 and 4 tankards, 5 the pitcher.
	 */
	private ViewObject[] barDecorations = new ViewObject[6];
	private ViewObject[] chairs = new ViewObject[3];
	private ViewObject[] bags = new ViewObject[7];
	/**
	 * Animation phase of the fire. process() keeps it within (0, 1], and placeFireplace() resets
	 * it to 0.
	 */
	private float fireIndex = 0f;

	private Npc npc = null;
	private ViewObject npcObj = null;
	/**
	 * Holds either nothing or the NPC's view. It is the list handed to the shadow manager on every
	 * process() call.
	 */
	private FastList<ViewObject> npcList = new FastList<ViewObject>(1);

	private ViewManager viewManager = null;
	/**
	 * Filled in by placeNpc() during setup() and read later by setNpc(), so setup() must run
	 * before the NPC is set.
	 */
	private SimpleVector npcPosition = new SimpleVector();
	private ProximityDetector proxy = new ProximityDetector();
	private MapProvider mapProvider = new IndoorMap();
	private PickingViewManager pickViewManager = null;
	/**
	 * Snapshot of the world's ViewObjects, built on the first pick() and reused afterwards.
	 * Objects added to the world after that first pick are not in it.
	 */
	private ViewObjectAndVis[] vav = null;

	private int currentSetup = 0;

	/**
	 * Set by placeFireplace() and read by setNpc() to turn a front-placed NPC toward the fire.
	 */
	private boolean fireLeft = false;
	private boolean fireRight = false;
	private boolean npcFront = false;

	/**
	 * Minimal location handed to the shadow manager. Only the indoor map and this world are
	 * supplied; the A* search, doors and map mask are null and the step sound is 0.
	 */
	private AbstractLocation indoorLevel = new AbstractLocation() {

		public MapProvider getMapProvider() {
			return mapProvider;
		}

		public World getWorld() {
			return world;
		}

		public AStar getAStar() {
			return null;
		}

		public List<DungeonDoor> getDoors() {
			return null;
		}

		public MapMask getMapMask() {
			return null;
		}

		public int getStepSound() {
			return 0;
		}
	};

	/**
	 * Loads each model once, bakes its orientation into the mesh and compiles it, then adds
	 * everything to the world. Config.useNormalsFromOBJ is a global jPCT setting read during
	 * loading, so each model takes whatever value was set just before it; the constructor leaves
	 * it false.
	 */
	public Interior() {

		world = new XWorld(1.9f);
		world.getShadowManager().setOffset(4f);
		world.getShadowManager().setTransparency(70);
		world.setPickingDistance(1000);
		pickViewManager = new PickingViewManager();

		// The large bookcase is moved so its center sits at the origin, turned half a turn, and
		// both steps are baked into the mesh. Later placement can then start from a cleared
		// translation and rotation.
		largeBookcase = new ViewObject(ManagerProvider.getManager(
				ContentManager.class).readViewObject("largebookcase.obj", 3f,
				-(float) Math.PI / 2f));
		largeBookcase.calcCenter();
		SimpleVector center = largeBookcase.getCenter();
		center.scalarMul(-1);
		largeBookcase.translate(center);
		largeBookcase.translateMesh();
		largeBookcase.clearTranslation();
		largeBookcase.rotateY((float) Math.PI);
		largeBookcase.rotateMesh();
		largeBookcase.clearRotation();
		largeBookcase.build();
		largeBookcase.compile();
		largeBookcase.strip();
		Config.useNormalsFromOBJ = true;

		room = new ViewObject(ManagerProvider.getManager(ContentManager.class)
				.readViewObject("hut_int.obj", 38f, 0f));
		room.rotateX((float) -Math.PI / 2f);
		room.build();
		room.compile();

		fireplace = new ViewObject(ManagerProvider.getManager(
				ContentManager.class).readViewObject("fireplace.obj", 30f, 0f));
		fireplace.rotateX(-(float) Math.PI / 2f);
		fireplace.rotateMesh();
		fireplace.clearRotation();
		fireplace.build();
		fireplace.compile();
		fireplace.strip();

		bookcase = new ViewObject(ManagerProvider.getManager(
				ContentManager.class).readViewObject("bookcase.obj", 7f, 0f));
		bookcase.build();
		bookcase.compile();
		bookcase.strip();

		picture = new ViewObject(ManagerProvider.getManager(
				ContentManager.class).readViewObject("PictureFrame.obj", 4f,
				-(float) Math.PI / 2f));
		picture.setTexture("picture");
		picture.build();
		picture.compile();
		picture.strip();

		table = new ViewObject(ManagerProvider.getManager(
				ContentManager.class).readViewObject("table.obj", 26f,
				-(float) (Math.PI / 2f)));
		table.build();
		table.compile();
		table.strip();
		table.setTexture("wood.jpg");

		chair = new ViewObject(ManagerProvider.getManager(
				ContentManager.class).readViewObject("chair.obj", 27f,
				-(float) (Math.PI / 2f)));
		chair.build();
		chair.compile();
		chair.strip();
		chair.setAdditionalColor(20, 20, 20);
		chair.setTexture("wood.jpg");

		// Each extra chair shares the compiled data and textures of the chair blueprint. Only its
		// own position and rotation differ.
		for (int i = 0; i < chairs.length; i++) {
			ViewObject ch = new ViewObject(chair, true);
			ch.shareCompiledData(chair);
			ch.shareTextureData(chair);
			ch.setAdditionalColor(20, 20, 20);
			ch.build();
			ch.compile();
			ch.strip();
			chairs[i] = ch;
		}

		bar = new ViewObject(ManagerProvider.getManager(ContentManager.class)
				.readViewObject("bar.obj", 35f, -(float) Math.PI / 2f));
		bar.build();
		bar.compile();
		bar.strip();
		bar.setTexture("wood.jpg");

		window1 = new ViewObject(ManagerProvider.getManager(
				ContentManager.class).readViewObject("window.obj", 25f, 0f));

		window1.rotateX((float) Math.PI / 2f);
		window1.rotateMesh();
		window1.clearRotation();

		window1.build();
		window1.compile();
		window1.strip();

		// window2 is a shared-data copy of window1, so both windows use the same geometry.
		window2 = new ViewObject(window1, true);
		window2.shareCompiledData(window1);
		window2.shareTextureData(window1);
		window2.build();
		window2.compile();

		Config.useNormalsFromOBJ = false;
		bag = new ViewObject(ManagerProvider.getManager(ContentManager.class)
				.readViewObject("largebag.obj", .8f, -(float) Math.PI / 2f));
		bag.build();
		bag.compile();
		bag.strip();

		for (int i = 0; i < bags.length; i++) {
			ViewObject bagt = new ViewObject(bag, true);
			bagt.shareCompiledData(bag);
			bagt.shareTextureData(bag);
			bagt.build();
			bagt.compile();
			bagt.strip();
			bags[i] = bagt;
		}

		Config.useNormalsFromOBJ = true;
		// The plane is laid flat, then entry (0,0) of its rotation matrix is set to 1.5 and baked
		// in. This stretches the rug by 1.5 along x.
		rug = new ViewObject(Primitives.getPlane(3, 30), true);
		rug.rotateX((float) Math.PI / 2f);
		rug.rotateMesh();
		rug.clearRotation();
		rug.getRotationMatrix().set(0, 0, 1.5f);
		rug.rotateMesh();
		rug.clearRotation();
		rug.build();
		rug.compile();
		rug.strip();
		rug.setTexture("rug");

		ViewObject bottle = new ViewObject(ManagerProvider.getManager(
				ContentManager.class).readViewObject("bottle.obj", 7f,
				(float) Math.PI));
		bottle.build();
		// adjust() runs after build() and before compile(), so the bottle's base is moved to local
		// y=0 before the geometry is fixed. The plate, tankard, bowl and pitcher go through the
		// same step.
		adjust(bottle);
		bottle.compile();
		bottle.strip();
		bottle.setTexture("glas");
		bottle.setTransparency(15);
		decorations[0] = bottle;

		// Copies reuse the bottle's compiled data but need their own texture and transparency
		// settings.
		ViewObject bottleCopy = new ViewObject(bottle, true);
		bottleCopy.shareCompiledData(bottle);
		bottleCopy.shareTextureData(bottle);
		bottleCopy.build();
		bottleCopy.compile();
		bottleCopy.setTexture("glas");
		bottleCopy.setTransparency(15);
		decorations[1] = bottleCopy;
		for (int i = 0; i < 3; i++) {
			bottleCopy = new ViewObject(bottle, true);
			bottleCopy.shareCompiledData(bottle);
			bottleCopy.shareTextureData(bottle);
			bottleCopy.build();
			bottleCopy.compile();
			bottleCopy.setTexture("glas");
			bottleCopy.setTransparency(15);
			barDecorations[i] = bottleCopy;
		}

		ViewObject plate = new ViewObject(ManagerProvider.getManager(
				ContentManager.class).readViewObject("plate.obj", 7f,
				(float) Math.PI));
		plate.build();
		adjust(plate);
		plate.compile();
		plate.strip();
		plate.setTexture("metal");
		decorations[2] = plate;

		ViewObject plateCopy = new ViewObject(plate, true);
		plateCopy.shareCompiledData(plate);
		plateCopy.shareTextureData(plate);
		plateCopy.build();
		plateCopy.compile();
		plateCopy.setTexture("metal");
		decorations[3] = plateCopy;

		plateCopy = new ViewObject(plate, true);
		plateCopy.shareCompiledData(plate);
		plateCopy.shareTextureData(plate);
		plateCopy.build();
		plateCopy.compile();
		plateCopy.setTexture("metal");
		decorations[4] = plateCopy;

		ViewObject tankard = new ViewObject(ManagerProvider.getManager(
				ContentManager.class).readViewObject("tankert.obj", 7f,
				(float) Math.PI));
		tankard.build();
		adjust(tankard);
		tankard.compile();
		tankard.strip();
		tankard.setTexture("metal");
		decorations[5] = tankard;

		ViewObject tankardCopy = new ViewObject(tankard, true);
		tankardCopy.shareCompiledData(tankard);
		tankardCopy.shareTextureData(tankard);
		tankardCopy.build();
		tankardCopy.compile();
		tankardCopy.setTexture("metal");
		decorations[6] = tankardCopy;

		for (int i = 0; i < 2; i++) {
			tankardCopy = new ViewObject(tankard, true);
			tankardCopy.shareCompiledData(tankard);
			tankardCopy.shareTextureData(tankard);
			tankardCopy.build();
			tankardCopy.compile();
			barDecorations[i + 3] = tankardCopy;
		}

		ViewObject bowl = new ViewObject(ManagerProvider.getManager(
				ContentManager.class).readViewObject("bowl.obj", 7f,
				(float) Math.PI));
		bowl.build();
		adjust(bowl);
		bowl.compile();
		bowl.strip();
		decorations[7] = bowl;

		ViewObject bowlCopy = new ViewObject(bowl, true);
		bowlCopy.shareCompiledData(bowl);
		bowlCopy.shareTextureData(bowl);
		bowlCopy.build();
		bowlCopy.compile();
		decorations[8] = bowlCopy;

		ViewObject pich = new ViewObject(ManagerProvider.getManager(
				ContentManager.class).readViewObject("pitcher.obj", 7f,
				(float) Math.PI));
		pich.build();
		adjust(pich);
		pich.compile();
		pich.strip();
		pich.setTexture("metal");
		decorations[9] = pich;

		ViewObject pichCopy = new ViewObject(pich, true);
		pichCopy.shareCompiledData(pich);
		pichCopy.shareTextureData(pich);
		pichCopy.build();
		pichCopy.compile();
		barDecorations[5] = pichCopy;

		Config.useNormalsFromOBJ = false;
		// The fire is an animated model. It is compiled with its own flag, fully lit and
		// brightened with white additional color, and drawn transparent.
		fire = new ViewObject(ManagerProvider.getManager(ContentManager.class)
				.readViewObject("fire.md2", 0.39049998f, 0f));
		fire.setTexture("fire");
		fire.calcBoundingBox();
		fire.calcNormals();
		fire.compile(true);
		fire.build();
		fire.setTransparency(10);
		fire.setLighting(1);
		fire.setAdditionalColor(255, 255, 255);
		fire.setTransparencyMode(Object3D.TRANSPARENCY_MODE_DEFAULT);

		world.addObject(room);
		world.addObject(fireplace);
		world.addObject(bookcase);
		world.addObject(largeBookcase);
		world.addObject(picture);
		world.addObject(table);
		world.addObject(chair);
		world.addObject(window1);
		world.addObject(window2);
		world.addObject(rug);
		world.addObject(fire);
		world.addObject(bar);

		for (ViewObject bag : bags) {
			world.addObject(bag);
		}

		for (ViewObject ch : chairs) {
			world.addObject(ch);
		}

		for (ViewObject deko : decorations) {
			world.addObject(deko);
		}

		for (ViewObject deko : barDecorations) {
			world.addObject(deko);
		}

		// Lights start disabled. reset(), placeFireplace() and placeWindow() turn on only the ones
		// a layout uses.
		for (int i = 0; i < lights.length; i++) {
			Light light = new Light(world);
			light.disable();
			lights[i] = light;
		}
		world.setAmbientLight(30, 30, 30);

		// Every object in the world at this point gets the "interior" shader. An NPC view assigned
		// later in setNpc() does not get it here.
		Enumeration<Object3D> objects = world.getObjects();
		while (objects.hasMoreElements()) {
			Object3D object = objects.nextElement();
			ManagerProvider.getManager(ShaderProvider.class).setShader(
					"interior", object);
		}

		// setup() followed by reset() leaves all furniture hidden and the lights in their reset
		// state once the constructor returns.
		setup(1, false, 0);
		reset();

	}

	public void injectViewManager(ViewManager man) {
		viewManager = man;
	}

	/**
	 * Shows and positions the pieces for one layout. It does not hide pieces from a previous
	 * layout; reset() does that. The types are 1 to 4, SETUP_BAR and SETUP_SHOP. Any other value
	 * only runs the table decoration and updates the light count. largeBookcase picks which
	 * bookcase model is used, and picture picks a texture quadrant (see placePicture).
	 */
	public void setup(int type, boolean largeBookcase, int picture) {

		// Unseeded, so bar and shop decorations change on every setup().
		Random rand = new Random();
		if (type == 1) {
			placeFireplace(BACK);
			placeBookcase(LEFT, largeBookcase);
			placeTable(RIGHT);
			placeWindow(1, RIGHT);
			placeWindow(2, BACK);
			placeChair(RIGHT);
			placeRug(LEFT);
			placeNpc(FRONT);
			placePicture(RIGHT, picture);
		}

		if (type == 2) {
			placeFireplace(RIGHT);
			placeBookcase(LEFT, largeBookcase);
			placeTable(BACK);
			placeChair(BACK);
			placeWindow(1, BACK_LEFT);
			placeRug(BACK);
			placeNpc(FRONT);
			placePicture(LEFT, picture);
		}

		if (type == 3) {
			placeFireplace(LEFT);
			placeBookcase(BACK_LEFT, largeBookcase);
			placeTable(RIGHT);
			placeChair(RIGHT);
			placeWindow(1, RIGHT);
			placeRug(LEFT);
			placeNpc(FRONT);
			placePicture(RIGHT, picture);
		}

		if (type == 4) {
			placeFireplace(BACK);
			placeBookcase(BACK, largeBookcase);
			placeTable(LEFT);
			placeChair(LEFT);
			placeWindow(1, RIGHT);
			placeWindow(2, LEFT);
			placeRug(RIGHT);
			placeNpc(FRONT);
			placePicture(RIGHT, picture);
		}

		// The bar must be placed before its decorations, because placeBarDecorations reads the
		// bar's translation.
		if (type == SETUP_BAR) {
			placeFireplace(BACK_LEFT);
			placeTable(FRONT);
			placeBar();
			placeChairs();
			placeWindow(1, RIGHT);
			placeWindow(2, LEFT);
			placeDecorations(rand.nextInt(100), .8f);
			placeBarDecorations(rand.nextInt(100));
			placeNpc(BACK);
			placePicture(BACK, picture);
		} else {
			// Every non-bar type decorates the table with seed 1 at density 0.4, so the layout is
			// the same for the same table position. The call does nothing while the table is
			// hidden.
			placeDecorations(1);
		}

		if (type == SETUP_SHOP) {
			placeFireplace(LEFT);
			placeBar();
			placeWindow(1, BACK);
			placeWindow(2, RIGHT);
			placeChair(BACK_LEFT);
			placeShopDecorations(rand.nextInt(100));
			placeRug(FRONT);
			placeNpc(BACK_LEFT);
		}

		currentSetup = type;
		// lightCount depends on which windows are visible, so it is computed after all placement.
		// Both the room shader and the NPC shader get it.
		ManagerProvider.getManager(ShaderProvider.class).getShader(
				"interior").setUniform("lightCount",
				getLightCount());
		ManagerProvider.getManager(ShaderProvider.class).getShader(
				"interior_npc").setUniform("lightCount",
				getLightCount());
	}

	/**
	 * Only the depth buffer is cleared, so the room is drawn over whatever color content the
	 * buffer already holds.
	 */
	public void render(FrameBuffer buffer) {
		buffer.clearZBufferOnly();
		world.renderScene(buffer);
		world.draw(buffer);
	}

	/**
	 * A negative value forces one update and is used as its absolute value. The phase advances by
	 * 0.06 per tick and wraps: with 20 ticks from 0 it reaches 1.2 and wraps to 0.2.
	 */
	public void process(long ticks) {

		// negative ticks force an update even while invisible
		if (visible || ticks < 0) {

			ticks = ticks < 0 ? ticks * -1 : ticks;
			fireIndex += ((float) ticks) * 0.06f;

			while (fireIndex > 1f) {
				fireIndex -= 1f;
			}

			// The random jitter is added to the phase used for this frame only. fireIndex itself
			// stays unjittered.
			float myIndex = fireIndex + Randomizer.getRealRandom() / 5;
			fire.animate(myIndex);
			fire.touch();

			// The flicker dims the fire light by up to sin(pi*phase). At phase 0.5 the factor is
			// 1, so the intensity is (240, 216, 120.5) instead of (255, 230, 128).
			float fak = (float) Math.sin(myIndex * (float) Math.PI);
			lights[0].setIntensity(255 - 15 * fak, 230 - 14 * fak, 128 - fak
					* 7.5f);

			// The shadow manager runs every update. Without an NPC it gets an empty list, so no
			// NPC shadow remains.
			if (npc != null) {
				npc.process(null, null, null, ticks);
				npcObj.process(ticks, null, SimpleVector.ORIGIN);
				world.getShadowManager().process(null, indoorLevel, npcList);
			} else {
				npcList.clear();
				world.getShadowManager().process(null, indoorLevel, npcList);
			}

		}

	}

	/**
	 * Counts the fire light plus one per visible window. With both windows shown the result is 3.
	 * The fire light is counted even when no fireplace is placed.
	 */
	public int getLightCount() {
		int result = 1;

		if (window1.getVisibility()) {
			result++;
		}

		if (window2.getVisibility()) {
			result++;
		}

		return result;
	}

	public XWorld getWorld() {
		return world;
	}

	/**
	 * Clears the fire flags, builds a fresh camera and moves and turns it to the fixed viewpoint.
	 * It then silences the fire light by zeroing its intensity and disables both window lights.
	 * All furniture is hidden, but the room shell and any NPC remain.
	 */
	public void reset() {
		fireLeft = false;
		fireRight = false;
		npcFront = false;
		world.newCamera();
		Camera camera = world.getCamera();
		camera.moveCamera(2, 20);
		camera.moveCamera(3, 120);
		camera.moveCamera(5, 320);
		camera.rotateY(1.3f);
		camera.rotateX(-0.1f);

		lights[0].enable();
		lights[0].setDistanceOverride(0.0001f);
		lights[0].setAttenuation(0);
		lights[0].setIntensity(0, 0, 0);
		lights[0].setDiscardDistance(0);
		lights[1].disable();
		lights[2].disable();

		fireplace.setVisibility(false);
		bookcase.setVisibility(false);
		largeBookcase.setVisibility(false);
		picture.setVisibility(false);
		table.setVisibility(false);
		chair.setVisibility(false);
		window1.setVisibility(false);
		window2.setVisibility(false);
		rug.setVisibility(false);
		fire.setVisibility(false);
		bar.setVisibility(false);
		for (ViewObject deko : decorations) {
			deko.setVisibility(false);
		}

		for (ViewObject deko : chairs) {
			deko.setVisibility(false);
		}

		for (ViewObject deko : bags) {
			deko.setVisibility(false);
		}

		for (ViewObject deko : barDecorations) {
			deko.setVisibility(false);
		}

	}

	/**
	 * Redecorates the table at the default density of 0.4.
	 */
	public void decorateTable(int seed) {
		decorateTable(seed, .4f);
	}

	public void decorateBar(int seed) {
		placeBarDecorations(seed);
	}

	/**
	 * Hides every table item first, so items left from an earlier layout cannot block new spots in
	 * placeDecorations' spacing check.
	 */
	public void decorateTable(int seed, float dense) {
		for (ViewObject deko : decorations) {
			deko.setVisibility(false);
		}

		placeDecorations(seed, dense);
	}

	/**
	 * Swaps every room polygon that uses any of the three wall textures to the texture for type,
	 * which must be 0, 1 or 2. Polygons with other textures are left alone, and a repeated call
	 * with a different type works because all three IDs are matched.
	 */
	public void setWall(int type) {
		PolygonManager pm = room.getPolygonManager();
		for (int i = 0; i < pm.getMaxPolygonID(); i++) {
			for (int j = 0; j < wallTextures.length; j++) {
				if (wallTextures[j] == pm.getPolygonTexture(i)) {
					pm.setPolygonTexture(i, wallTextures[type]);
					break;
				}
			}
		}
	}

	public Camera getCamera() {
		return world.getCamera();
	}

	/**
	 * Returns null while no fireplace is shown. enableSounds relies on this to skip the fire
	 * sound.
	 */
	public SimpleVector getFirePosition() {
		if (fireplace.getVisibility()) {
			return fireplace.getTransformedCenter();
		} else {
			return null;
		}
	}

	/**
	 * Ignores null, and ignores any NPC while another is still attached. setVisible(false) is what
	 * detaches one. The NPC's name needs at least two characters for the rug choice below.
	 */
	public void setNpc(Npc npc) {
		if (npc == null) {
			return;
		}

		if (this.npc != null) {
			return;
		}

		rug.setVisibility(true);
		String skinText = "rug";
		// The rug is chosen from the sum of the first two character codes modulo 7: 0 hides the
		// rug, 1 to 3 keep "rug", and 4 to 6 use "rug2". For a name starting "Bo", 66+111=177 and
		// 177%7=2, so "rug" is shown.
		int pos = (npc.getName().charAt(0) + npc.getName().charAt(1)) % 7;
		if (pos == 0) {
			rug.setVisibility(false);
		}
		if (pos >= 4) {
			skinText = "rug2";
		}
		rug.setTexture(skinText);

		this.npc = npc;
		npc.setIndoorMode(true);
		this.npc.setAnimation(2);

		// The NPC is placed at the spot chosen by placeNpc() and given an identity rotation. The
		// proximity detector then turns it relative to the camera position.
		this.npc.setPosition(npcPosition);
		this.npc.getRotation().setIdentity();
		proxy.rotate(world.getCamera().getPosition(), this.npc, 100);

		// Only for the front spot is the NPC turned further, by 0.2 plus 0.8 times a random value,
		// to the side where placeFireplace() put the fire.
		if (npcFront) {
			float factor = .2f + Randomizer.getRealRandom() * .8f;
			if (fireLeft) {
				this.npc.getRotation().rotateY(factor);
			}
			if (fireRight) {
				this.npc.getRotation().rotateY(-factor);
			}

		}

		// injectViewManager() must have been called before this point, because the NPC's view
		// comes from that manager.
		if (viewManager == null) {
			throw new RuntimeException(
					"Can't set a npc entity with a ViewManager being defined!");
		}

		npcObj = viewManager.assignIndoorView(world, npc);
		this.npc.setScale(0.9f);
		npcObj.setCurrentEntity(npc);
		npcList.clear();
		npcList.add(npcObj);
		npcObj.setVisibility(true);
		// Negative ticks force one update while the room may still be invisible, so the NPC and
		// its shadow are posed before the first frame.
		process(-1);
		pickViewManager.setNpc(npc);

		Logger.log("Npc " + npc.getName() + " activated!");
	}

	/**
	 * Hiding the room releases the NPC's view back to the view manager and clears the pick list,
	 * so the next setNpc() call is accepted.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			if (npc != null) {
				viewManager.unsassignIndoorView(npc);
				npc = null;
				npcObj = null;
				npcList.clear();
				pickViewManager.clear();
			}
		}
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * True only while an NPC is attached and the last setup() call used SETUP_BAR.
	 */
	public boolean isTavern() {
		return npc != null && currentSetup == SETUP_BAR;
	}

	/**
	 * Bakes a translation into the mesh that puts the center on x=0 and z=0 and moves the
	 * bounding-box y maximum (index 3 in jPCT's minX,maxX,minY,maxY,minZ,maxZ layout) to y=0.
	 * Since jPCT's y axis points down, the object's base then rests at y=0, so one y value (163.7)
	 * sets it on the tabletop.
	 */
	private void adjust(ViewObject obj) {
		obj.calcCenter();
		SimpleVector center = obj.getCenter();
		float[] bb = obj.getMesh().getBoundingBox();
		obj.clearTranslation();
		obj.translate(-center.x, -bb[3], -center.z);
		obj.translateMesh();
		obj.clearTranslation();
		obj.calcCenter();
	}

	/**
	 * Stacks bags beside the bar. It needs placeBar() to have run, because positions are offsets
	 * from the bar's translation. Each bag gets a random yaw in (-1, 1] radians from the seeded
	 * generator.
	 */
	private void placeShopDecorations(int seed) {
		Random rand = new Random(seed);
		for (ViewObject bag : bags) {
			bag.enableLazyTransformations();
			bag.clearTranslation();
			bag.clearRotation();
			bag.setVisibility(true);
			bag.rotateY(1 - rand.nextFloat() * 2);
		}

		SimpleVector[] pos = new SimpleVector[] {
				new SimpleVector(0, 0, -20),
				new SimpleVector(0, 0, 0),
				new SimpleVector(0, 0, 7),
		};

		// One of three z shifts (-20, 0 or 7) moves the first three bags together along the bar.
		SimpleVector pos1 = pos[rand.nextInt(3)];
		SimpleVector barpos = bar.getTranslation();

		bags[0].translate(barpos.x + 25, 214.5f, pos1.z + barpos.z);
		bags[1].translate(barpos.x + 27, 214.5f, pos1.z + barpos.z + 25);
		bags[2].translate(barpos.x + 26, 214.5f, pos1.z + barpos.z + 45);

		rand.nextInt(3);

		// Bag 3 is raised 51.5 units in -y and tipped onto its side.
		bags[3].translate(barpos.x + 10, 214.5f - 51.5f, pos1.z + barpos.z);
		bags[3].rotateZ(-(float) Math.PI / 2f);

		bags[4].translate(170, 214.5f, 140);
		bags[5].translate(150, 214.5f, 130);
		bags[6].translate(135, 214.5f, -45);
	}

	/**
	 * Puts three bottles, two tankards and the pitcher on the bar top at y=156. The seed decides
	 * each item's yaw and which of the three slots along the bar gets which group.
	 */
	private void placeBarDecorations(int seed) {
		Random rand = new Random(seed);
		for (ViewObject deko : barDecorations) {
			deko.enableLazyTransformations();
			deko.clearTranslation();
			deko.clearRotation();
			deko.setVisibility(true);
			deko.rotateY(1 - rand.nextFloat() * 2);
		}

		SimpleVector[] pos = new SimpleVector[] {
				new SimpleVector(0, 0, -35),
				new SimpleVector(0, 0, 0),
				new SimpleVector(0, 0, 35),
		};

		// The groups rotate through the slots. With index 2 the bottles sit at z+35, the tankards
		// at pos[0] (z-35) and the pitcher at pos[1] (z+0), so no two groups share a slot.
		int index = rand.nextInt(3);

		SimpleVector pos1 = pos[index];

		SimpleVector barpos = bar.getTranslation();

		barDecorations[0].translate(barpos.x, 156, pos1.z + barpos.z);
		barDecorations[1].translate(barpos.x - 3, 156, pos1.z + barpos.z + 7);
		barDecorations[2].translate(barpos.x + 7, 156, pos1.z + barpos.z + 6);

		pos1 = pos[(index + 1) % 3];

		barDecorations[3].translate(barpos.x, 156, pos1.z + barpos.z - 8);
		barDecorations[4].translate(barpos.x - 8, 156, pos1.z + barpos.z + 10);

		pos1 = pos[(index + 2) % 3];
		barDecorations[5].translate(barpos.x, 156, pos1.z + barpos.z - 3);
	}

	private void placeDecorations(int seed) {
		placeDecorations(seed, .4f);
	}

	/**
	 * Each table item is shown with probability dens, so 0.4 over ten items gives about four on
	 * average. The same seed and table position give the same result. Nothing happens while the
	 * table is hidden.
	 */
	private void placeDecorations(int seed, float dens) {
		if (table.getVisibility()) {
			float[] bb = BoundingBox.getWorldSpaceBounds(table);
			// The placement area is half the table's world-space extent minus a 13-unit margin.
			// For a table 80 wide, dx is 27, so x falls within 27 units of the table's
			// translation.
			float dx = ((bb[1] - bb[0]) / 2) - 13;
			float dz = ((bb[5] - bb[4]) / 2) - 13;
			Random rand = new Random(seed);
			SimpleVector pos = table.getTranslation();
			for (ViewObject deko : decorations) {
				deko.setVisibility(false);

				// The random draws happen in a fixed order per item, so changing the number of
				// draws here changes every later item's placement for a given seed.
				if (rand.nextFloat() < dens) {

					// try up to 10 random spots that don't collide with already placed items
					int cycle = 0;
					while (true) {

						float tx = pos.x - dx + dx * 2 * rand.nextFloat();
						float tz = pos.z - dz + dz * 2 * rand.nextFloat();

						boolean add = true;
						for (ViewObject check : decorations) {
							if (check.getVisibility()) {
								SimpleVector chPos = check
										.getTransformedCenter();
								// A spot is rejected if it lies within 6 units of a visible item
								// on either x or z. Accepted items therefore differ by at least 6
								// on both axes. After 10 rejected tries the item stays hidden.
								if (Math.abs(tx - chPos.x) < 6
										|| Math.abs(tz - chPos.z) < 6) {
									add = false;
									break;
								}
							}
						}

						if (add) {
							deko.enableLazyTransformations();
							deko.clearTranslation();
							deko.translate(tx, 163.7f, tz);
							deko.rotateY(rand.nextFloat());
							deko.setVisibility(true);
							break;
						}

						if (++cycle >= 10) {
							break;
						}

					}

				}
			}
		}
	}

	/**
	 * Places the three tavern chairs at fixed spots and then adds a random yaw of up to 0.2
	 * radians either way. Rotations are added after the translation is set, so only the
	 * orientation changes.
	 */
	private void placeChairs() {
		for (ViewObject ch : chairs) {
			ch.clearTranslation();
			ch.clearRotation();
			ch.setVisibility(true);
		}

		chairs[0].rotateY(-0.4619989f);
		chairs[0].translate(190, 188, 10);

		chairs[1].rotateY(-(float) Math.PI);
		chairs[1].rotateY(0.3926991f);
		chairs[1].translate(185, 188, 80);

		chairs[2].rotateY(-(float) Math.PI);
		chairs[2].rotateY(-0.34906587f);
		chairs[2].translate(220, 188, 90);

		for (ViewObject ch : chairs) {
			ch.rotateY(0.2f - Randomizer.getRealRandom() * 0.4f);
		}
	}

	/**
	 * Only BACK, BACK_LEFT and FRONT change the position. Any other value keeps the previous
	 * npcPosition, and npcFront stays true only for FRONT.
	 */
	private void placeNpc(int pos) {
		npcFront = false;
		if (pos == BACK) {
			npcPosition.set(12, 220, 65);
		}

		if (pos == BACK_LEFT) {
			npcPosition.set(7, 220, 35);
		}

		if (pos == FRONT) {
			npcPosition.set(90, 218, 30);
			npcFront = true;
		}
	}

	/**
	 * Moves the single chair. 0.2617994 rad is 15° and 0.3926991 rad is 22.5°. Any position
	 * outside the four handled ones leaves it visible at the origin.
	 */
	private void placeChair(int pos) {
		chair.clearTranslation();
		chair.clearRotation();
		chair.setVisibility(true);

		if (pos == RIGHT) {
			chair.rotateY(-0.5235988f);// 30°
			chair.translate(90, 188, 78);
		}

		if (pos == LEFT) {
			chair.rotateY(-(float) Math.PI);
			chair.rotateY(0.2617994f);
			chair.translate(140, 188, -5);
		}

		if (pos == BACK) {
			chair.rotateY(-(float) (Math.PI / 2));
			chair.rotateY(0.3926991f);
			chair.translate(50, 188, 30);
		}

		if (pos == BACK_LEFT) {
			chair.rotateY((float) (Math.PI / 2));
			chair.rotateY(-0.3926991f);
			chair.translate(-10, 188, -22);
		}
	}

	/**
	 * The texture matrix halves the texture coordinates and shifts them by 0.5 on x, y or both.
	 * type then selects one quarter of the picture texture: RIGHT uses no shift, LEFT shifts x,
	 * BACK shifts y and BACK_LEFT shifts both. A type of FRONT or higher returns early, leaving
	 * the picture hidden after reset().
	 */
	private void placePicture(int pos, int type) {
		Matrix m = new Matrix();
		m.scalarMul(0.5f);
		if (type == LEFT) {
			m.translate(0.5f, 0, 0);
		} else if (type == BACK) {
			m.translate(0, 0.5f, 0);
		} else if (type == BACK_LEFT) {
			m.translate(0.5f, 0.5f, 0);
		} else if (type >= FRONT) {
			return;
		}

		picture.setTextureMatrix(m);
		picture.setVisibility(true);
		picture.clearTranslation();
		picture.clearRotation();

		if (pos == RIGHT) {
			picture.rotateY((float) Math.PI);
			picture.translate(70, 130, 123);
		}

		if (pos == LEFT) {
			picture.translate(180, 130, -53);
		}

		if (pos == BACK) {
			picture.rotateY((float) Math.PI / 2f);
			picture.translate(-28, 130, 55);
		}

		if (pos == BACK_LEFT) {
			picture.rotateY((float) Math.PI / 2f);
			picture.translate(-28, 130, -10);
		}

	}

	/**
	 * index must be 1 or 2. It selects the window, where anything but 2 means window1, and also
	 * lights[index], whose slot 0 is the fire light.
	 */
	private void placeWindow(int index, int pos) {

		ViewObject win = this.window1;

		if (index == 2) {
			win = window2;
		}

		win.setVisibility(true);

		win.clearTranslation();
		win.clearRotation();

		if (pos == RIGHT) {
			win.rotateY((float) Math.PI);
			win.translate(120, 140, 123);
		}

		if (pos == LEFT) {
			win.translate(140, 140, -80);
		}

		if (pos == BACK) {
			win.rotateY((float) Math.PI / 2f);
			win.translate(-28, 140, 55);
		}

		if (pos == BACK_LEFT) {
			win.rotateY((float) Math.PI / 2f);
			win.translate(-28, 140, -10);
		}

		lights[index].enable();
		lights[index].setAttenuation(80f);
		lights[index].setIntensity(90, 100, 110);
		lights[index].setDiscardDistance(-1);

		// The window light sits 5 units along +y from the window center and 10 units along the
		// window's rotated z axis. That axis is read after the rotation above, so the offset
		// follows the wall.
		SimpleVector wpos = win.getTransformedCenter();
		wpos.y += 5;
		SimpleVector dir = win.getRotationMatrix().getZAxis();
		dir.scalarMul(10f);
		wpos.add(dir);
		lights[index].setPosition(wpos);
	}

	private void placeRug(int pos) {

		rug.setVisibility(true);
		rug.clearTranslation();
		rug.clearRotation();
		if (pos == LEFT) {
			rug.translate(100, 213, 20);
		}

		if (pos == RIGHT) {
			rug.translate(100, 213, 60);
		}

		if (pos == BACK) {
			rug.translate(120, 213, 40);
		}

		if (pos == FRONT) {
			rug.translate(140, 213, 30);
		}

	}

	/**
	 * The bar always goes to the same spot. placeBarDecorations and placeShopDecorations take
	 * their positions from this translation.
	 */
	private void placeBar() {

		bar.setVisibility(true);
		bar.clearTranslation();
		bar.clearRotation();
		bar.rotateY(((float) Math.PI) / 2f);
		bar.translate(35, 187, 85);

	}

	private void placeTable(int pos) {

		table.setVisibility(true);
		table.clearTranslation();
		table.clearRotation();

		if (pos == RIGHT) {
			table.rotateY((float) Math.PI);
			table.translate(120, 187, 102);
		}

		if (pos == LEFT) {
			table.translate(120, 187, -35);
		}

		if (pos == BACK) {
			table.rotateY((float) Math.PI / 2f);
			table.translate(10, 187, 10);
		}

		if (pos == FRONT) {
			table.translate(200, 187, 40);
		}
	}

	/**
	 * Also sets up lights[0] and the fire model. fireLeft and fireRight are set only for LEFT and
	 * RIGHT, which is what setNpc() reads.
	 */
	private void placeFireplace(int pos) {
		fireLeft = false;
		fireRight = false;

		fireplace.setVisibility(true);
		fireplace.clearTranslation();
		fireplace.clearRotation();
		if (pos == RIGHT) {
			fireplace.translate(100, 213, 135);
			fireRight = true;
		}

		if (pos == LEFT) {
			fireplace.rotateY((float) Math.PI);
			fireplace.translate(70, 213, -35);
			fireLeft = true;
		}

		if (pos == BACK) {
			fireplace.rotateY(-(float) Math.PI / 2f);
			fireplace.translate(-35, 213, 20);
		}

		if (pos == BACK_LEFT) {
			fireplace.rotateY(-(float) Math.PI / 2f);
			fireplace.translate(-35, 213, -10);
		}

		lights[0].enable();
		lights[0].setAttenuation(200);
		// This is the base fire light that process() flickers downward from each frame.
		lights[0].setIntensity(255, 220 + 10, 128);
		lights[0].setDiscardDistance(150);

		// The light sits 2 units along +y and 15 units against the fireplace's z axis, which
		// places it out from the fireplace whatever its rotation.
		SimpleVector pos3 = fireplace.getTransformedCenter();
		pos3.y += 2;
		SimpleVector dir = fireplace.getRotationMatrix().getZAxis();
		dir.scalarMul(-15);
		pos3.add(dir);
		lights[0].setPosition(pos3);

		lights[0].setDistanceOverride(0.0001f);

		SimpleVector firepos = fireplace.getTransformedCenter();
		firepos.y += 13;
		SimpleVector axis = fireplace.getRotationMatrix().getZAxis();
		axis.scalarMul(-3f);
		firepos.add(axis);
		fire.setVisibility(true);
		// The fire copies the fireplace rotation first. The following set() calls overwrite
		// diagonal entries afterwards, which must happen after the copy or the copy would undo
		// them. Index 2 for the back walls and 0 otherwise gets 2.5, and y gets 0.5, which scales
		// the flames unevenly.
		fire.getRotationMatrix().setTo(fireplace.getRotationMatrix());
		fire.clearTranslation();
		fire.translate(firepos);
		int mod = (pos == BACK || pos == BACK_LEFT) ? 2 : 0;
		fire.getRotationMatrix().set(mod, mod, 2.5f);
		fire.getRotationMatrix().set(1, 1, 0.5f);
		fire.enableLazyTransformations();
		// The animation restarts at phase 0 so the fire and its flicker begin together.
		fireIndex = 0f;
		fire.animate(0f);
		fire.touch();

	}

	/**
	 * Moves either the small or the large bookcase model, never both. The other model keeps
	 * whatever visibility it already had.
	 */
	private void placeBookcase(int pos, boolean large) {
		if (large) {
			placeLargeBookcase(pos);
			return;
		}

		bookcase.setVisibility(true);
		bookcase.clearTranslation();
		bookcase.clearRotation();

		if (pos == RIGHT) {
			bookcase.rotateY((float) Math.PI);
			bookcase.translate(30, 162, 132);
		}

		if (pos == LEFT) {
			bookcase.translate(100, 162, -47);
		}

		if (pos == BACK) {
			bookcase.rotateY((float) Math.PI / 2f);
			bookcase.translate(-30, 162, 120);
		}

		if (pos == BACK_LEFT) {
			bookcase.rotateY((float) Math.PI / 2f);
			bookcase.translate(-30, 162, 20);
		}

	}

	/**
	 * Uses slightly different offsets from the small bookcase because the larger model was
	 * recentered around its middle in the constructor.
	 */
	private void placeLargeBookcase(int pos) {

		largeBookcase.setVisibility(true);
		largeBookcase.clearTranslation();
		largeBookcase.clearRotation();

		if (pos == RIGHT) {
			largeBookcase.rotateY((float) Math.PI);
			largeBookcase.translate(40, 162, 112);
		}

		if (pos == LEFT) {
			largeBookcase.translate(100, 162, -37);
		}

		if (pos == BACK) {
			largeBookcase.rotateY((float) Math.PI / 2f);
			largeBookcase.translate(-40, 162, 118);
		}

		if (pos == BACK_LEFT) {
			largeBookcase.rotateY((float) Math.PI / 2f);
			largeBookcase.translate(-40, 162, 22);
		}
	}

	/**
	 * Returns null without picking while a dialog is open. Otherwise it hides every room object
	 * apart from NPC views, switches the NPC's view to collision-mesh mode, picks through a view
	 * manager that only lists the NPC, and then undoes both changes.
	 */
	public PickResult pick(FrameBuffer buffer, int x, int y,
			InventoryControl inv, ContainerControl cont, DialogControl diag,
			Player player, SoundManager sounds) {

		if (diag.isVisible()) {
			return null;
		}

		if (vav == null) {
			List<ViewObjectAndVis> objects = new ArrayList<ViewObjectAndVis>();
			Enumeration<Object3D> objs = world.getObjects();
			while (objs.hasMoreElements()) {
				Object3D obj = objs.nextElement();
				if (obj instanceof ViewObject) {
					ViewObject vo = (ViewObject) obj;
					objects.add(new ViewObjectAndVis(vo));
				}
			}

			vav = objects.toArray(new ViewObjectAndVis[objects.size()]);
		}

		int cnt = vav.length;

		// hide the room's objects so that only the npc can be picked
		for (int i = 0; i < cnt; i++) {
			vav[i].hide();
		}

		if (npc != null) {
			npc.getView().setCollisionMeshMode(true);
		}

		PickResult result = Picker.pick(null, pickViewManager, world, null,
				buffer, x, y, inv, cont, diag, player, null, null, null, 0,
				sounds);

		// Restoring must happen for every entry hidden above. Otherwise furniture would stay
		// invisible after a pick.
		for (int i = 0; i < cnt; i++) {
			vav[i].restore();
		}

		if (npc != null) {
			npc.getView().setCollisionMeshMode(false);
		}

		return result;
	}

	/**
	 * Mutes sound 12, the same ID that enableSounds() plays.
	 */
	public void disableSounds(SoundManager manager) {
		manager.mute(12);
	}

	/**
	 * Plays the looping sound at the fire's position relative to the camera, but only while a
	 * fireplace is visible.
	 */
	public void enableSounds(SoundManager manager) {
		SimpleVector firePos = getFirePosition();
		if (firePos != null) {
			manager.play(12, firePos, getCamera()
					.getPosition(), getCamera().getDirection(), 0.1f, 500f,
					false, true);
		}
	}

	/**
	 * A view manager for picking only. Its pickables list holds the current NPC's view or nothing,
	 * and the remaining overrides do nothing or return null.
	 */
	private static class PickingViewManager extends AbstractViewManager {

		/**
		 * Replaces the list, so at most one view is pickable, and nothing is added when the NPC
		 * has no view.
		 */
		public void setNpc(Entity npc) {
			pickables.clear();
			if (npc != null && npc.getView() != null) {
				pickables.add(npc.getView());
			}
		}

		public void clear() {
			pickables.clear();
		}

		@Override
		public ListPosition processEntities(
				FastList<? extends Entity> entities, Player player,
				FastList<ViewObject> toRemove, AssignmentListener listener) {
			return null;
		}

		@Override
		public void processEntities(FastList<? extends Entity> entities,
				Player player) {
		}

		@Override
		public void addBlueprint(String name, ViewObject blueprint) {
		}

		@Override
		public ViewObject assignIndoorView(XWorld world, Entity entity) {
			return null;
		}

		@Override
		public ViewObject getBlueprint(String name) {
			return null;
		}

		@Override
		public void setCurrentWorld(XWorld world) {
		}

		@Override
		public void hide(Entity entity) {
		}

		@Override
		public void setIncludingDistance(float dist) {
		}

		@Override
		public FastList<ViewObject> getPickables() {
			return pickables;
		}
	}

	/**
	 * Remembers an object's visibility across one hide()/restore() pair. Views whose current
	 * entity is an NPC are skipped by both calls, so the NPC stays pickable.
	 */
	private static class ViewObjectAndVis {

		boolean vis = false;
		ViewObject view;

		public ViewObjectAndVis(ViewObject vo) {
			view = vo;
		}

		public void hide() {
			if (view.getCurrentEntity() != null
					&& view.getCurrentEntity() instanceof Npc) {
				return;
			}
			// The visibility is saved before hiding, so restore() brings back exactly the state
			// before the pick. Calling restore() without a preceding hide() sets the object
			// invisible, because vis starts false.
			vis = view.getVisibility();
			view.setVisibility(false);
		}

		public void restore() {
			if (view.getCurrentEntity() != null
					&& view.getCurrentEntity() instanceof Npc) {
				return;
			}
			view.setVisibility(vis);
		}

	}

}
