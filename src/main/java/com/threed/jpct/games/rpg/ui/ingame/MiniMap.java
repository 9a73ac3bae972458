/*
 * Draws a rotating minimap in its own jPCT World, layered over the game view. The world holds a
 * textured map plane with a stencil layer and a border, an arrow fixed at the plane's center, and
 * coloured marker planes for points of interest. Each frame the texture matrix pans the map image
 * so the player's normalized position stays centred, and the plane is rotated to the player's
 * heading. Screen placement is redone lazily on the next render after any call that clears the
 * positioned flag. In dungeons the map texture comes from a Mapper, whose state is the only thing
 * persisted.
 */
package com.threed.jpct.games.rpg.ui.ingame;

import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Dungeon;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.astar.GridPosition;
import com.threed.jpct.games.rpg.astar.MapProvider;
import com.threed.jpct.games.rpg.map.MapControl;
import com.threed.jpct.games.rpg.map.Mapper;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.ui.map.MapTextures;
import com.threed.jpct.games.rpg.util.Mathy;
import com.threed.jpct.games.rpg.util.Point;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class MiniMap implements Persistable {

	private World world = null;
	private Object3D map = null;
	private Object3D arrow = null;
	private Object3D markerBlueprint = null;
	/**
	 * Markers are created on demand and reused across frames; entries beyond the current marker
	 * count are hidden, not removed.
	 */
	private List<Object3D> markers = new ArrayList<>();
	private Matrix textureMatrix = new Matrix();
	/**
	 * When false, render() calls reposition() before drawing; setDungeon, setXOffset and
	 * forceRepositioning clear it.
	 */
	private boolean positioned = false;
	/**
	 * Edge length of the map plane in world units; arrow and marker planes are scale/13, and
	 * marker distance from the centre is capped at 0.37 of it.
	 */
	private float scale = 0.25f;
	/**
	 * World distance from the player at which a marker reaches the capped radius; farther points
	 * stay pinned at that radius.
	 */
	private float visibleRange = 6500f;
	private int xOffset = 0;
	/**
	 * Location bounds from its MapProvider, read in reposition(); render() uses them to turn the
	 * player's x/z into 0..1 map coordinates.
	 */
	private float minX;
	private float maxX;
	private float minZ;
	private float maxZ;
	private Matrix tmpMat = new Matrix();
	private SimpleVector tmpVec = new SimpleVector();

	// Dungeons
	private Mapper dungeonMap = null;
	/**
	 * When true and the location is a Dungeon, the Mapper texture is redrawn once on the next
	 * render and the flag is cleared.
	 */
	private boolean redraw = false;

	public MiniMap() {
		TextureManager tm = TextureManager.getInstance();
		tm.addTexture("mapborder", MapTextures.MAP_BORDER);
		tm.addTexture("minimap", MapTextures.MAP);
		tm.addTexture("mapstencil", MapTextures.MAP_STENCIL);
		tm.addTexture("maparrow", MapTextures.ARROW);
		tm.addTexture("mapmarker", MapTextures.MARKER);
		world = new World();
		world.setAmbientLight(0, 0, 0);

		map = Primitives.getPlane(1, scale);
		// The half-size offset is baked into the mesh and the translation is then cleared, so the
		// object's origin sits at a corner of the plane rather than its middle.
		map.translate(scale / 2f, scale / 2f, 0f);
		map.translateMesh();
		map.setCulling(false);
		map.clearTranslation();
		map.setLighting(Object3D.LIGHTING_NO_LIGHTS);
		// The border copies the map mesh before texturing; as a child of the map it follows the
		// map's translation and its per-frame rotation.
		Object3D border = new Object3D(map, false);
		TextureInfo ti = new TextureInfo(tm.getTextureID("minimap"));
		// Stage 1 holds the stencil so the map image is masked; setDungeon swaps only stage 0.
		ti.add(tm.getTextureID("mapstencil"), 1);
		map.setTexture(ti);
		map.setTransparency(255);
		map.compile();
		map.build();
		border.setTexture("mapborder");
		// Distinct sort offsets (border -10, markers from -15 downward, arrow -20) keep the
		// stacked transparent planes in a fixed order.
		border.setSortOffset(-10f);
		border.addParent(map);
		border.setLighting(Object3D.LIGHTING_NO_LIGHTS);
		border.setTransparency(255);
		border.compile();
		border.build();
		world.addObject(border);
		world.addObject(map);

		arrow = Primitives.getPlane(1, scale / 13f);
		arrow.setTexture("maparrow");
		arrow.setTransparency(255);
		arrow.setSortOffset(-20f);
		arrow.build();
		arrow.compile();
		world.addObject(arrow);

		markerBlueprint = Primitives.getPlane(1, scale / 13f);
		markerBlueprint.setTexture("mapmarker");
		markerBlueprint.setTransparency(255);
		markerBlueprint.setSortOffset(-15f);
		markerBlueprint.build();
		markerBlueprint.compile();
		// The blueprint is never added to the world; it only supplies mesh, compiled and texture
		// data for marker copies.
		markerBlueprint.setVisibility(false);

		// This covers only objects already added (map, border, arrow); markers get their colour
		// per frame instead.
		Enumeration<Object3D> objs = world.getObjects();
		while (objs.hasMoreElements()) {
			objs.nextElement().setAdditionalColor(255, 255, 255);
		}

		dungeonMap = new Mapper();
	}

	public void setDungeon(boolean flag, MapControl control) {
		setDungeon(flag, control, null);
	}

	/**
	 * Always forces repositioning. A dungeon switches stage 0 to the Mapper texture and schedules
	 * a redraw; otherwise the outdoor texture returns and the control drops its dungeon map.
	 */
	public void setDungeon(boolean flag, MapControl control, GridPosition start) {

		TextureManager tm = TextureManager.getInstance();
		redraw = false;
		positioned = false;
		if (!flag) {
			TextureInfo ti = new TextureInfo(tm.getTextureID("minimap"));
			ti.add(tm.getTextureID("mapstencil"), 1);
			map.setTexture(ti);
			control.removeDungeonMap();
		} else {
			TextureInfo ti = new TextureInfo(dungeonMap.getTextureId());
			ti.add(tm.getTextureID("mapstencil"), 1);
			map.setTexture(ti);
			redraw = true;
			control.setDungeonMap(dungeonMap.getMap(), start);
		}
	}

	public void forceRedraw() {
		redraw = true;
	}

	public Mapper getDungeonMapper() {
		return dungeonMap;
	}

	public void setXOffset(int xOffset) {
		this.xOffset = xOffset;
		this.positioned = false;
	}

	public int getXOffset() {
		return xOffset;
	}

	public void forceRepositioning() {
		positioned = false;
	}

	public void render(Player pl, FrameBuffer fb, AbstractLocation loc, MapControl control) {

		if (loc == null || pl == null)
			return;

		// Fraction of the texture shown through the plane; dungeons use 0.35, other locations
		// 0.45.
		float mapSize = 0.45f;
		if (loc instanceof Dungeon) {
			if (redraw) {
				dungeonMap.redraw(fb, (Dungeon) loc);
				redraw = false;
			}
			dungeonMap.map(fb, (Dungeon) loc, pl);
			mapSize = 0.35f;
		}

		// This local GUI scale shadows the field; the plane size is read as this.scale further
		// down.
		float scale = GUI.getScale(fb.getWidth(), fb.getHeight());
		int offsetX = (int) (10f * scale);

		if (!positioned) {
			positioned = true;
			reposition(fb, loc, scale, offsetX);
		}

		// Mapping world coordinate system to the map's system
		SimpleVector pos = pl.getPosition();
		float px = pos.x;
		float pz = pos.z;

		// Example: minX 0, maxX 1000, px 250 gives x = 0.25.
		float x = (px - minX) / (maxX - minX);
		float z = (pz - minZ) / (maxZ - minZ);
		// With mapSize 0.45, ad is 0.275, the margin that centres the shown window; a player
		// exactly at the middle (x = z = 0.5) adds no further pan. The z pan is negated.
		float ad = (1f - mapSize) / 2f;

		textureMatrix.setIdentity();
		textureMatrix.scalarMul(mapSize);
		textureMatrix.translate(ad, ad, 0f);
		textureMatrix.translate(x - 0.5f, -(z - 0.5f), 0f);

		// Rotate the map so that the players rotation is aligned with the Y-axis
		float y = Mathy.deriveAngle(pl.getRotation());
		// Clearing first makes the rotation absolute each frame instead of piling up.
		map.clearRotation();
		map.rotateZ(y);

		if (control != null) {
			List<Point> gencs = control.getMarkerPositions(loc);
			int len = gencs.size();
			for (int i = 0; i < len; i++) {
				Point p = gencs.get(i);
				// Direction from player to point is flattened to the XZ plane; its length l drives
				// the distance and its derived angle ay the bearing.
				tmpVec.set(p.x, 0f, p.z);
				tmpVec.sub(pos);
				tmpVec.y = 0;
				float l = tmpVec.length();
				tmpMat = tmpVec.normalize(tmpVec).getRotationMatrix(tmpMat);
				float ay = Mathy.deriveAngle(tmpMat);
				Object3D marker = null;
				if (markers.size() > i) {
					marker = markers.get(i);
				} else {
					marker = new Object3D(markerBlueprint, true);
					marker.setLighting(Object3D.LIGHTING_NO_LIGHTS);
					marker.shareCompiledData(markerBlueprint);
					marker.shareTextureData(markerBlueprint);
					marker.build();
					// Each later marker sorts a little lower; the 11th (10 existing) gets -16.
					marker.setSortOffset(-15f - (markers.size() / 10f));
					world.addObject(marker);
					markers.add(marker);
				}
				// The point's payload must be an RGBColor, or the cast throws.
				RGBColor col = (RGBColor) p.getPayLoad();
				marker.setAdditionalColor(col.getRed(), col.getGreen(), col.getBlue());
				marker.setVisibility(true);
				marker.clearTranslation();
				marker.translate(map.getTransformedCenter(tmpVec));
				// A unit vector rotated by the marker's bearing minus the player's heading, so
				// markers turn with the map.
				tmpVec.set(0f, -1f, 0f);
				tmpVec.rotateZ(ay - y);

				float max = (this.scale * 0.37f);
				// With scale 0.25 the cap is 0.0925; a point 3250 units away lands at half of it,
				// 0.04625.
				float dist = Math.min(max, l / visibleRange * max);
				tmpVec.scalarMul(dist);
				marker.translate(tmpVec);
			}
			// Hides markers left over from frames that had more points.
			while (len < markers.size()) {
				markers.get(len++).setVisibility(false);
			}
		} else {
			for (int i = 0; i < markers.size(); i++) {
				markers.get(i).setVisibility(false);
			}
		}

		world.renderScene(fb);
		world.draw(fb);
	}

	/**
	 * Screen x is xOffset doubled and divided by the GUI scale, plus the margin: xOffset 100,
	 * scale 1, margin 10 gives 210. The depth grows with aspect ratio; at 1.6 it is nearPlane +
	 * 0.5.
	 */
	private void reposition(FrameBuffer fb, AbstractLocation loc, float scale, int offsetX) {
		map.clearTranslation();
		arrow.clearTranslation();

		// Place map and arrow at the desired position in 3D space.
		float rat = (float) fb.getWidth() / fb.getHeight();
		int x = (int) (xOffset / scale / 0.5f) + offsetX;
		int y = offsetX;
		SimpleVector pst = Interact2D.reproject2D3D(world.getCamera(), fb, x, y, Config.nearPlane + rat / 1.6f * 0.5f);
		map.translate(pst);

		// Determine the map's boundaries
		MapProvider provider = loc.getMapProvider();
		minX = provider.getMinX();
		maxX = provider.getMaxX();
		minZ = provider.getMinZ();
		maxZ = provider.getMaxZ();

		// Reset the current texture matrix
		textureMatrix = new Matrix();
		map.setTextureMatrix(textureMatrix);

		// Place the arrow at the map's center
		SimpleVector center = map.getTransformedCenter();
		arrow.translate(center);
	}

	// Used by clients to determine the bounds of the rendered map
	public int[] getDimensions(FrameBuffer fb) {
		// Uses the mesh's x/y extremes at the minimum z, moves both corners into world space with
		// the map's full transformation, then projects them; null means a corner could not be
		// projected.
		float[] corners = map.getMesh().getBoundingBox();
		SimpleVector tl = new SimpleVector(corners[0], corners[2], corners[4]);
		SimpleVector br = new SimpleVector(corners[1], corners[3], corners[4]);
		Matrix wm = map.getWorldTransformation();
		tl.matMul(wm);
		br.matMul(wm);
		tl = Interact2D.project3D2D(world.getCamera(), fb, tl);
		br = Interact2D.project3D2D(world.getCamera(), fb, br);
		if (tl != null && br != null) {
			return new int[] { (int) tl.x, (int) tl.y, (int) br.x, (int) br.y };
		} else {
			return null;
		}
	}

	@Override
	public void persist(PersistorStream ps) throws Exception {
		// Only the dungeon Mapper is saved; placement and markers are rebuilt at render time.
		dungeonMap.persist(ps);
	}

	@Override
	public void restore(RestorerStream rs, PersistenceContext context) throws Exception {
		dungeonMap.restore(rs, context);
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		// No children here.
		return null;
	}
}
