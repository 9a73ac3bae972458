package com.threed.jpct.games.rpg;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.OcTree;
import com.threed.jpct.PolygonManager;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.games.rpg.astar.AStar;
import com.threed.jpct.games.rpg.astar.HeightMap;
import com.threed.jpct.games.rpg.astar.MapMask;
import com.threed.jpct.games.rpg.astar.MapProvider;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonDoor;
import com.threed.jpct.games.rpg.util.TerrainEditor;
import com.threed.jpct.games.rpg.views.transients.LeafManager;
import com.threed.jpct.util.LensFlare;
import com.threed.jpct.util.SkyBox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Terrain extends AbstractLocation {

	/**
	 * End of fog.
	 */
	private static final float FOG_END = 5000f;

	/**
	 * Start of fog.
	 */
	private static final float FOG_START = 4000f;

	/**
	 * World of this terrain.
	 */
	private World world = null;

	/**
	 * The terrain object.
	 */
	private Object3D terrain = null;

	/**
	 * A mask describing forbidden regions of the map.
	 */
	private MapMask mapMask = null;

	/**
	 * The heightmap for the terrain
	 */
	private HeightMap heightMap = null;

	/**
	 * Placer for the terrain. Used to position entities and to create the
	 * HeightMap
	 */
	private Placer placer = null;

	/**
	 * AStar for use with this terrain.
	 */
	private AStar aStar = null;

	/**
	 * LeafManager for the terrain.
	 */
	private LeafManager leafer = null;

	/**
	 * The sun of the scene.
	 */
	private Light sun = null;

	/**
	 * LensFlare for the scene.
	 */
	private LensFlare lens = null;

	/**
	 * The direction vector of the sun.
	 */
	private SimpleVector sunDir = new SimpleVector();

	/**
	 * The scenes reference sky color. This is used for fogging effects and the
	 * like.
	 */
	private SimpleVector skyColor = new SimpleVector(230, 250, 250);

	/**
	 * The skybox of the scene.
	 */
	private SkyBox skyBox = null;

	/**
	 * The skybox object itself. Required for rotating it.
	 */
	private Object3D skyBoxObj = null;

	/**
	 * The position of the sun (without the direction vector applied!)
	 */
	private SimpleVector sunPos = null;

	/**
	 * Angle of the sun position (for detecting changes of the position in a
	 * numerical sense).
	 */
	private float oldAng = 999;

	/**
	 * Current angle of the sun position.
	 */
	private float ang = 998;

	/**
	 * This is used to calculate the angle.
	 */
	private SimpleVector up = new SimpleVector(0, -1, 0);

	/**
	 * Sealcode for the world.
	 */
	private PlatformSpecifics sealCode = null;

	/**
	 * Initial bit for the terrain.
	 */
	private boolean initial = true;

	/**
	 * Bit that is set when night is falling.
	 */
	private boolean nightFall = false;

	/**
	 * Bit that is set when the day breaks.
	 */
	private boolean dayBreak = false;

	/**
	 * Time of the day. -1 means the day is breaking, 0 means day, 1 means
	 * night.
	 */
	private int dayTime = 0;

	/**
	 * Lens flares are not to be drawn when the sun is low or under water.
	 */
	private boolean showLensFlares = true;

	/**
	 * Temporary vars.
	 */
	private SimpleVector tmp1 = new SimpleVector();
	private SimpleVector tmp2 = new SimpleVector();

	/**
	 * If set, this allows to edit the terrain.
	 */
	private TerrainEditor editor = null;

	/**
	 * Constructor.
	 * 
	 * @param world
	 *            the world in which the environment will lie.
	 */
	public Terrain(World world) {
		this.world = world;
		leafer = new LeafManager(world);

		init();
	}

	/**
	 * If set, this allows to edit the terrain now and then.
	 */
	public void setEditor(final TerrainEditor editor) {
		this.editor = editor;
		if (editor != null) {
			terrain.getMesh().setVertexController(editor, false);

		} else {
			terrain.getMesh().removeVertexController();
		}
	}

	/**
	 * Returns the terrain editor, if there is one set.
	 */
	public TerrainEditor getEditor() {
		return editor;
	}

	public void setSunIntensity(int r, int g, int b) {
		sun.setIntensity(r, g, b);
	}

	/**
	 * Loads all resources that are used.
	 */
	private void init() {
		TextureManager tm = TextureManager.getInstance();

		long start = System.currentTimeMillis();
		// The mesh is loaded with a scale of 5 and rotated by -PI/2. Every later bounding box and
		// UV value depends on this transformed mesh.
		terrain = ((ContentManager) ManagerProvider.getManager(ContentManager.class)).readObject("terrain_new2.obj", 5, (float) -Math.PI/2, false);
		Logger.log("Terrain loaded in " + (System.currentTimeMillis() - start)
				+ "ms");
		terrain.calcBoundingBox();
		float[] bb = terrain.getMesh().getBoundingBox();
		// The bounding box is read as minX, maxX, then minZ, maxZ at indices 4 and 5. Despite
		// their names, xrange and zrange are minimums and xlen and zlen are maximums.
		float xrange = bb[0];
		float xlen = bb[1];
		float zrange = bb[4];
		float zlen = bb[5];
		float xdiff = xlen - xrange;
		float zdiff = zlen - zrange;
		// The tiling textures repeat once per 1/200 of the terrain extent. For example, a
		// 10000-unit-wide map gives a txScale of 50, so each tile spans 50 units.
		float txScale = xdiff / 200f;
		float tzScale = zdiff / 200f;

		int IDgrass = tm.getTextureID("ground");
		int IDstone = tm.getTextureID("stone");
		int IDtrack = tm.getTextureID("dirt_and_track");
		int IDblend = tm.getTextureID("blend");

		PolygonManager pm = terrain.getPolygonManager();
		for (int i = 0; i < pm.getMaxPolygonID(); i++) {
			SimpleVector v0 = pm.getTransformedVertex(i, 0);
			SimpleVector v1 = pm.getTransformedVertex(i, 1);
			SimpleVector v2 = pm.getTransformedVertex(i, 2);
			TextureInfo ti = new TextureInfo(IDgrass, v0.x / txScale, v0.z / tzScale, v1.x / txScale,
					v1.z / tzScale, v2.x / txScale, v2.z / tzScale);
			ti.add(IDstone, v0.x / txScale, v0.z / tzScale, v1.x / txScale,
					v1.z / tzScale, v2.x / txScale, v2.z / tzScale,
					2);
			ti.add(IDtrack, v0.x / txScale, v0.z / tzScale, v1.x / txScale,
					v1.z / tzScale, v2.x / txScale, v2.z / tzScale,
					2);
			// The blend map is stretched once over the whole terrain. Its UVs are normalized to
			// 0..1 from the bounding box, so the blend texel lines up with the world position that
			// TerrainPlacer reads.
			ti.add(IDblend, (v0.x - xrange) / xdiff, (v0.z - zrange) / zdiff,
					(v1.x - xrange) / xdiff, (v1.z - zrange) / zdiff,
					(v2.x - xrange) / xdiff, (v2.z - zrange) / zdiff,
					2);
			pm.setPolygonTexture(i, ti);
		}
		
		// The shader is assigned before normals are calculated and the object is added to the
		// world. The texture stages set up above must exist before this point.
		ManagerProvider.getManager(ShaderProvider.class).setShader("terrain", terrain);

		terrain.calcNormals();

		world.addObject(terrain);

		world.setFogging(World.FOGGING_ENABLED);
		world.setFogParameters(FOG_START, FOG_END, skyColor.x, skyColor.y,
				skyColor.z);
		// The fixed-function fog and the shader fog receive the same color, the shader taking it
		// scaled to 0..1, so both render paths match.
		ManagerProvider.getManager(ShaderProvider.class).setFogging(skyColor.x / 255f, skyColor.y / 255f, skyColor.z / 255f, FOG_START, FOG_END);

		lens = new LensFlare(SimpleVector.ORIGIN, "burst", "halo1",
				"halo2", "halo3");
		lens.setTransparency(12);
		lens.setGlobalScale(3);
		lens.setHiding(false);

		sun = new Light(world);

		sun.setIntensity(150, 150, 150);
		sun.setDistanceOverride(0.1f);
		sunPos = terrain.getTransformedCenter();
		// The sun anchor sits 20000 units along z from the terrain center. Light movement comes
		// only from rotating sunDir around this point.
		sunPos.z += 20000;

		sunDir = new SimpleVector(0f, -20000f, 0f);

		createOcTree();

		createSkyBox();
	}

	/**
	 * Create the skybox for the terrain and initialize it.
	 */
	private void createSkyBox() {
		skyBox = new SkyBox(50000);

		PolygonManager pm;

		try {
			// The skybox world is expected to contain exactly its box object, so the first element
			// is taken. If anything fails, it is only logged and skyBoxObj may stay null, in which
			// case process() skips rotating it.
			skyBoxObj = skyBox.getWorld().getObjects().nextElement();
			pm = skyBoxObj.getPolygonManager();

			TextureManager tm = TextureManager.getInstance();

			Map<Integer, String> texMap = new HashMap<Integer, String>();
			texMap.put(tm.getTextureID("front"), "front");
			texMap.put(tm.getTextureID("back"), "back");
			texMap.put(tm.getTextureID("left"), "left");
			texMap.put(tm.getTextureID("right"), "right");
			texMap.put(tm.getTextureID("up"), "up");
			texMap.put(tm.getTextureID("down"), "down");

			for (int i = 0; i < pm.getMaxPolygonID(); i++) {
				int id = pm.getPolygonTexture(i);
				int lightDarkID = tm.getTextureID("back_night");
				SimpleVector v0 = pm.getTextureUV(i, 0);
				SimpleVector v1 = pm.getTextureUV(i, 1);
				SimpleVector v2 = pm.getTextureUV(i, 2);
				TextureInfo ti = new TextureInfo(id, v0.x, v0.y, v1.x, v1.y,
						v2.x, v2.y);
				// Each skybox face gets "back_night" as a second stage, which the skybox shader
				// can blend in for night.
				ti.add(lightDarkID, v0.x, v0.y, v1.x, v1.y, v2.x, v2.y,
						2);
				pm.setPolygonTexture(i, ti);
			}

			skyBox.getWorld().setFogging(World.FOGGING_ENABLED);

			ManagerProvider.getManager(ShaderProvider.class).setShader("skybox", skyBoxObj);

			skyBoxObj.compile();

		} catch (Exception e) {
			Logger.log("Unable to initialize skybox!");
		}

	}

	/**
	 * Returns the AStar object for the map.
	 * 
	 * @return AStar object
	 */
	public AStar getAStar() {
		return aStar;
	}

	/**
	 * Returns the Placer for this terrain...
	 * 
	 * @return the Placer for this terrain
	 */
	public Placer getPlacer() {
		if (placer == null)
			placer = new TerrainPlacer(terrain, TextureManager.getInstance().getTexture(
					"blend"));
		return placer;
	}

	/**
	 * Reads the heightmap and rebuilds the map mask and the AStar from it.
	 */
	public HeightMap updateHeightMap() {
		try {
			// placer is not created here. getPlacer() has to run first, or the content manager
			// receives null.
			heightMap = ((ContentManager) ManagerProvider.getManager(ContentManager.class)).readHeightMap(placer,
					 terrain);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		mapMask = new MapMask(heightMap);
		aStar = new AStar(mapMask);

		return heightMap;
	}

	/**
	 * Build the terrain for quick processing.
	 */
	public void build() {
		terrain.forceGeometryIndices(true);
		terrain.enableLazyTransformations();
		terrain.build();
	}

	/**
	 * Seals the terrain and applies the sealcode to it.
	 */
	public void seal() {
		if (sealCode != null) {
			sealCode.apply();
		}

		// The placer is still needed while editing, so it is disposed only when no editor exists.
		if (placer != null && editor == null) {
			placer.dispose();
		}

		// With an editor, the object is compiled dynamically and not stripped, so the vertex
		// controller can still change the mesh.
		terrain.compile(editor != null);

		if (editor == null) {
			terrain.strip();
		}
	}

	/**
	 * Returns the terrain object itself.
	 * 
	 * @return the terrain Object3D
	 */
	public Object3D getTerrain() {
		return terrain;
	}

	/**
	 * Returns the mapMask describing forbidden regions.
	 * 
	 * @return the mapMask
	 */
	public MapMask getMapMask() {
		return mapMask;
	}

	/**
	 * Returns the map provider for this location
	 * 
	 * @return the map provider
	 */
	public MapProvider getMapProvider() {
		return heightMap;
	}

	/**
	 * Rotate the sun. This is less likely to introduce numerical problems than
	 * changing the position of the sun itself!
	 * 
	 * @param angle
	 *            the angle to rotate the sun's direction about around the z
	 *            axis.
	 */
	public void rotateSun(float angle) {
		sunDir.rotateZ(angle);
	}

	/**
	 * Process the current environment. This moves the sun during nightfall and
	 * daybreak, rotates the skybox at day and updates lights and fog according
	 * to the sun's angle.
	 * 
	 * @param time
	 *            the elapsed time that can be used for real-time updating.
	 * @param underWater
	 *            its underwater?
	 */
	public void process(long time, boolean underWater) {
		if (nightFall || dayBreak) {
			// Daybreak turns the sun back with a negative angle, and nightfall moves it forward.
			// The step is scaled by the elapsed time.
			float rot = dayBreak ? -0.01f : 0.01f;
			sunDir.rotateZ(rot * time);
		}

		if (dayTime == 0 && !nightFall && !dayBreak && skyBoxObj != null) {
			skyBoxObj.rotateY(time * 0.0003f);
		}

		tmp2.set(sunPos);
		tmp2.add(sunDir);
		sun.setPosition(tmp2);
		lens.setLightPosition(tmp2);

		// Subtracting the anchor leaves only the sun direction, so the angle is measured against
		// straight up (0,-1,0 in jPCT's y-down frame).
		tmp2.x -= sunPos.x;
		tmp2.y -= sunPos.y;
		tmp2.z -= sunPos.z;

		tmp2.normalize(tmp1);
		ang = tmp1.calcAngle(up);
		// Lens flares are hidden once the sun is about 53 degrees from the zenith, in radians, or
		// when the camera is under water.
		showLensFlares = ang < 0.9239978133736749 && !underWater;

		if (ang != oldAng) {
			// About 72 degrees from the zenith, which is 0.4 times PI, nightfall ends and dayTime
			// turns to night. This is the same angle setDayBreak starts from.
			if (nightFall && ang > 1.2566370614359172) {
				nightFall = false;
				dayTime = 1;
			}
			// Daybreak ends once the sun has rotated past the zenith to negative x. The direction
			// is then reset to exactly overhead to avoid drift.
			if (dayBreak && sunDir.x < 0) {
				dayBreak = false;
				sunDir.set(0f, -20000f, 0f);
				dayTime = 0;
			}

			oldAng = ang;
			// The cosine of the zenith angle scales the lighting. For example, at ang 0, fa is 1,
			// giving ambient 100 and sun 150. At 90 degrees, fa is 0, giving 10 for both.
			float fa = (float) Math.cos(ang);
			float fb = (float) Math.sqrt((double) fa);
			float fc = fa * fa * fa;

			world.setAmbientLight((int) ((fa * 90f) + 10f), (int) ((fa * 90f) + 10f), (int) (fb * 90f) + 10);
			sun.setIntensity((int) ((fa * 140f) + 10f), (int) ((fa * 140f) + 10f), (int) ((fb * 140f) + 10f));

			// Fog is left unchanged once the sun is at or below the horizon, so the last dusk
			// color stays.
			if (fa > 0) {
				tmp1.set(((int) (skyColor.x * fc)), ((int) (skyColor.y * fc)),
						((int) (skyColor.z * fa * fb * fa)));
				world.setFogParameters(FOG_START, FOG_END, tmp1.x, tmp1.y,
						tmp1.z);
				ManagerProvider.getManager(ShaderProvider.class).setFogging(tmp1.x / 255f, tmp1.y / 255f, tmp1.z / 255f, FOG_START, FOG_END);
				skyBox.getWorld().setFogParameters(10000, 10000, tmp1.x, tmp1.y,
						tmp1.z);
			}

		}
	}

	/**
	 * Draw the environment to the framebuffer.
	 * 
	 * @param buffer
	 *            the framebuffer to which everything is rendered.
	 */
	public void draw(FrameBuffer buffer) {

		// jPCT must be told the rendering thread, so the first thread to call draw() is
		// registered.
		if (initial) {
			initial = false;
			World.setDefaultThread(Thread.currentThread());
		}

		buffer.clear();
		// The skybox is drawn first and only the depth buffer is cleared afterwards, so terrain is
		// drawn over the sky but still depth-tests against itself.
		skyBox.render(world, buffer);
		buffer.clearZBufferOnly();
		world.renderScene(buffer);
		world.draw(buffer);

		if (showLensFlares) {
			lens.update(buffer, world);
			lens.render(buffer);
		}
	}

	/**
	 * Creates an OcTree for our terrain.
	 */
	private void createOcTree() {
		terrain.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		terrain.setCollisionOptimization(true);

		OcTree ot = terrain.getOcTree();
		if (ot == null) {
			// An octree with at most 250 polygons per node and a depth of 1 is used only to speed
			// up collisions, not rendering.
			ot = new OcTree(terrain.getMesh(), 250, 1);
			terrain.setOcTree(ot);
		}
		ot.setCollisionUse(true);
		ot.setRenderingUse(false);
	}

	/**
	 * This provides the sealcode for the terrain. It will be applied when the
	 * seal() method of this terrain is called.
	 */
	public void setSealCode(PlatformSpecifics sealCode) {
		this.sealCode = sealCode;
	}

	/**
	 * The night is falling in....
	 */
	public void setNightFall(boolean bool) {
		// Nightfall and daybreak exclude each other. Setting one is ignored while the other is
		// active.
		if (!dayBreak) {
			nightFall = bool;
		}
	}

	/**
	 * Is the night falling?
	 */
	public boolean isNightFall() {
		return nightFall;
	}

	/**
	 * The day is breaking in....
	 */
	public void setDayBreak(boolean bool) {
		if (!nightFall) {
			dayBreak = bool;
			if (bool) {
				// Daybreak always restarts from the night position: straight down, rotated 0.4
				// times PI about z.
				sunDir.set(0f, -20000f, 0f);
				sunDir.rotateZ(((float) Math.PI * 0.4f));
				dayTime = -1;
			}
		}
	}

	/**
	 * Is the day breaking?
	 */
	public boolean isDayBreak() {
		return dayBreak;
	}

	/**
	 * The time of day.
	 * 
	 * @return if -1, day is breaking, if 0, it is day... if 1, it is night
	 */
	public int getDayTime() {
		return dayTime;
	}

	/**
	 * Returns the Leaf avoidance manager.
	 * 
	 * @return the avoidance manager
	 */
	public LeafManager getLeafManager() {
		return leafer;
	}

	public World getWorld() {
		return world;
	}

	public List<DungeonDoor> getDoors() {
		return null;
	}

	public int getStepSound() {
		return 6;
	}
}
