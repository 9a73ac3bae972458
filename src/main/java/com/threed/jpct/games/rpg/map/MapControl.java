/*
 * Drives the in-game map window. While it is shown, it pauses the Ticker, feeds mouse input to the
 * GUI and draws a rotating player arrow over the map. Clicked marker images are converted to world
 * coordinates using the location's MapProvider bounds, which are loaded lazily and cached until a
 * dungeon map is set or removed. Marker positions and colours are saved as Point children, and
 * restore rebuilds the window's markers from them.
 */
package com.threed.jpct.games.rpg.map;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.World;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.gui.MouseMapper;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.GUIControl;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.astar.GridPosition;
import com.threed.jpct.games.rpg.astar.MapProvider;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableFactory;
import com.threed.jpct.games.rpg.persistence.PersistableList;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;
import com.threed.jpct.games.rpg.ui.map.MapWindow;
import com.threed.jpct.games.rpg.util.Mathy;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.util.Overlay;

import java.util.ArrayList;
import java.util.List;

public class MapControl implements GUIControl, Persistable {

	private MapWindow window = null;
	private Overlay arrow = null;
	private World world = null;
	private Point point = new Point();
	private MapListener listener = null;

	private boolean visible;

	private static final float MAP_SIZE = 360;

	private float minX;
	private float maxX;
	private float minZ;
	private float maxZ;

	/**
	 * Click positions are stored with this subtracted, and getMarkerPositions adds it back before
	 * converting to world space.
	 */
	private static final int OFFSET = 4;

	/**
	 * markerPositions is the list handed to callers and is cleared on each call. pointCache keeps
	 * the Point objects for reuse, so returned points are overwritten by the next call.
	 */
	private List<Point> markerPositions = new ArrayList<Point>();
	private List<Point> pointCache = new ArrayList<Point>();

	private MouseMapper mouse;

	public MapControl(float scale, GameIcons icons, MouseMapper mouse,
			SoundManager sm) {
		this.mouse = mouse;
		if (scale != 0) {
			GUI.setAdditionalScale(scale);
		}

		listener = new MapListener();
		window = new MapWindow(sm, listener, 800, 480);

		setVisible(false);
	}

	/**
	 * touch restarts the click timer, so a click within 300 ms of opening neither places nor
	 * removes a marker.
	 */
	public synchronized void setVisible(boolean v) {
		Ticker.setPaused(v);
		mouse.setActive(v);
		window.setVisible(v);
		visible = v;
		if (v) {
			listener.touch();
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public MapWindow getWindow() {
		return window;
	}

	public List<Point> getMarkerPositions(AbstractLocation map) {

		List<Image> markers = window.getMarkers();
		markerPositions.clear();
		int cnt = 0;

		for (int i = 0; i < markers.size(); i++) {
			Image marker = markers.get(i);
			// An x of -999 marks a hidden marker, which is skipped.
			if (marker != null && marker.getX() != -999) {
				float x = (marker.getX() + OFFSET);
				float z = (marker.getY() + OFFSET);

				checkMinMax(map);
				Point p;
				// Screen y grows downward, so z is flipped. Example with bounds 0 to 36000 on both
				// axes: a marker at 86/86 gives x = z = 90, so wx = 0.25 * 36000 = 9000 and wz =
				// 0.75 * 36000 = 27000.
				float wx = minX + ((x / MAP_SIZE) * (maxX - minX));
				float wz = minZ + ((1 - (z / MAP_SIZE)) * (maxZ - minZ));

				if (pointCache.size() > cnt) {
					p = pointCache.get(cnt);
				} else {
					p = new Point();
					pointCache.add(p);
				}
				p.x = wx;
				p.z = wz;
				// It's the image's aColor indeed!
				p.setPayLoad(marker.getAdditionalColor());
				markerPositions.add(p);
				cnt++;
			}
		}
		return markerPositions;
	}

	public void process(FrameBuffer buffer, Player player, AbstractLocation map) {
		if (visible) {
			GUI.evaluateInput(mouse);
			GUI.render(buffer);
			renderOverlay(buffer, player, map);
		}
	}

	public void setDungeonMap(Texture map, GridPosition o) {
		window.setDungeonMap(map, o);
		maxZ = 0;
	}

	public void removeDungeonMap() {
		window.removeDungeonMap();
		maxZ = 0;
	}

	private void checkMinMax(AbstractLocation location) {
		// A maxZ of 0 means the bounds are not loaded yet. setDungeonMap and removeDungeonMap
		// reset it to 0 to force a reload from the current location.
		if (maxZ == 0) {
			MapProvider mp = location.getMapProvider();
			minX = mp.getMinX();
			maxX = mp.getMaxX();
			minZ = mp.getMinZ();
			maxZ = mp.getMaxZ();
		}
	}

	/**
	 * Returns the shared point field holding the position as fractions of the bounds, 0 to 1 when
	 * inside them; the next call overwrites it.
	 */
	private Point getPoint(SimpleVector sv) {
		float x = sv.x;
		float z = sv.z;
		float rx = (x - minX) / (maxX - minX);
		float rz = (z - minZ) / (maxZ - minZ);
		point.x = rx;
		point.z = rz;
		return point;
	}

	private void renderOverlay(FrameBuffer buffer, Player player, AbstractLocation map) {
		// The arrow and its own World are built on first render, because the Overlay needs a
		// FrameBuffer.
		if (arrow == null) {
			world = new World();
			arrow = new Overlay(world, buffer, "maparrow");
			arrow.setTransparency(255);
			arrow.setRotationPivot(10, 10);
		}

		checkMinMax(map);
		Point p = getPoint(player.getPosition());

		float rx = p.x;
		float rz = p.z;

		float scale = GUI.getScale(buffer.getWidth(), buffer.getHeight());

		// Example with map start 100/50, rx 0.5, rz 0.25 and scale 1: x = 100 + 180 - 5 = 275 and
		// y = 50 + 360 - 90 - 5 = 315. The window's map offset is added afterwards.
		int x = (int) (((window.getMapStartX() + rx * MAP_SIZE) - 5) * scale);
		int y = (int) (((window.getMapStartY() + MAP_SIZE) - rz
				* MAP_SIZE - 5) * scale);

		GridPosition offset = window.getMapOffset();
		x += (offset.getX() * scale);
		y += (offset.getZ() * scale);

		arrow.setNewCoordinates(x, y, x + 20, y + 20);
		arrow.setRotationPivot(x + 10, y + 10);
		arrow.setRotation(-Mathy.deriveAngle(player.getRotation()));

		world.renderScene(buffer);
		world.draw(buffer);
	}

	public boolean isCloseRequested() {
		return window.isCloseRequested();
	}

	public MapLocation getTransferRequest() {
		return window.getTransferRequest();
	}

	public void restore(RestorerStream rs, PersistenceContext pc)
			throws Exception {
		// The window gets one marker per saved point, each placed and coloured from its point. Any
		// further markers are hidden at -999, and cached points are dropped.
		rs.skipName();
		// Restore markers
		pointCache.clear();
		markerPositions.clear();
		PersistableList list = (PersistableList) Restorer.restoreNext(rs, pc);
		window.createAllMarkers(list.size());
		List<Image> markers = window.getMarkers();
		for (int i = 0; i < markers.size(); i++) {
			Image marker = markers.get(i);
			if (i < list.size()) {
				Point p = (Point) list.get(i);
				window.setMarkerPosition(marker, (int) p.x, (int) p.z);
				marker.setAdditionalColor((RGBColor) p.getPayLoad());
			} else {
				window.setMarkerPosition(marker, -999, -999);
			}
		}
	}

	/**
	 * Nothing is written here; marker state is saved through getPersistableChildren.
	 */
	public void persist(PersistorStream ps) throws Exception {
		// Nothing to do here so far
	}

	public List<Persistable> getPersistableChildren() {
		List<Persistable> list = new ArrayList<Persistable>();
		List<Image> markers = window.getMarkers();
		for (int i = 0; i < markers.size(); i++) {
			Image marker = markers.get(i);
			// Raw marker coordinates are saved, including -999 for hidden markers, with the marker
			// colour as the payload.
			Point p = new Point(marker.getX(), marker.getY());
			p.setPayLoad(marker.getAdditionalColor());
			list.add(p);
		}
		return PersistableFactory.getPersistableList(list);
	}

	public void enable() {
		// Do nothing
	}

	public void disable() {
		// Do nothing
	}

	private class MapListener implements GUIListener {

		private long lastClick = 0;

		public void touch() {
			lastClick = System.currentTimeMillis();
		}

		public void mouseOver(GUIComponent component, GUIComponent targetGUI) {
		}

		public void mouseDown(GUIComponent component, String id) {
		}

		public void mouseClicked(GUIComponent component, int x, int y,
				String id) {
			// Only clicks inside the 0 to 360 map square are handled.
			if (x >= 0 && y >= 0 && !(x > MAP_SIZE) && !(y > MAP_SIZE)) {
				int xx = x - OFFSET;
				int yy = y - OFFSET;
				Image aktImg = window.getMarkerAt(xx, yy);
				// Clicking an existing marker hides it. Because aktImg then stays non-null, the
				// next block is skipped, so one click either removes or places a marker, never
				// both.
				if (aktImg != null
						&& System.currentTimeMillis() - lastClick > 300) {
					window.setMarkerPosition(aktImg, -999, -999);
				}

				if (aktImg == null
						&& System.currentTimeMillis() - lastClick > 300) {
					// On an empty spot, the window's next marker is placed there; if it returns
					// null, nothing is placed.
					aktImg = window.getNextMarker();
					if (aktImg != null) {
						window.setMarkerPosition(aktImg, xx, yy);
					}
				}
				// Every handled click restarts the 300 ms timer, so clicks in quick succession are
				// ignored.
				touch();
			}
		}

		public boolean drop(GUIComponent component, GUIComponent draggedGUI,
				int x, int y) {
			return false;
		}

		public void dragStart(GUIComponent component) {
		}

		public void dragStop(GUIComponent component) {
		}

		public void added(GUIComponent component, GUIComponent hostGUI) {
		}

		public void removed(GUIComponent component, GUIComponent hostGUI) {
		}

	}
}
