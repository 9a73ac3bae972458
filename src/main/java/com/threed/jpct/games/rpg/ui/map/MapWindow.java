/*
 * Builds and runs the full-screen map: a fixed window with a wilderness map image, village labels,
 * a compass, and either a fast-travel button list or an instructions panel depending on
 * Settings.FAST_TRAVEL. Clicks only set fields (closeRequested, transferTarget), which the caller
 * polls and consumes through isCloseRequested() and getTransferRequest(). setDungeonMap() overlays
 * a dungeon texture offset by the player's grid position and hides the wilderness view, and
 * removeDungeonMap() restores it. Markers are Image objects pooled on the wilderness image; hiding
 * one parks it at -999, the value setMarkerPosition treats as hidden.
 */
package com.threed.jpct.games.rpg.ui.map;

import com.threed.jpct.Logger;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIAdapter;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.Window;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.astar.GridPosition;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.map.MapLocation;
import com.threed.jpct.games.rpg.map.MapTargets;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.texture.MiscTextures;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;

import java.util.ArrayList;
import java.util.List;

public class MapWindow {

	private static GLFont font = ManagerProvider.getManager(FontProvider.class).getFont(14, true);

	private static GLFont smallFont = ManagerProvider.getManager(FontProvider.class).getFont(10, true);

	/**
	 * Marker tint palette, indexed in getNextMarker by how many markers exist.
	 */
	private static final RGBColor[] COLORS = new RGBColor[] { new RGBColor(0, 255, 255), new RGBColor(255, 0, 0), new RGBColor(0, 255, 0),
			new RGBColor(0, 0, 255), new RGBColor(255, 255, 0) };;

	private Window window = null;

	private Image closer = null;

	private boolean closeRequested = false;

	private Image mapBack = null;

	private Image outputBack = null;
	private Label outputLabel = null;

	private Image wilderness = null;
	private Image dungeon = null;

	private Image compass = null;
	private List<Image> markers = new ArrayList<Image>();
	/**
	 * Upper bound on the markers getNextMarker will create; createAllMarkers does not check it.
	 */
	private int maxMarkers = 5;

	private Group fastTravel = null;
	private Group output = null;
	private Label[] villages;
	private MapLocation transferTarget = null;

	/**
	 * Pixel offset of the dungeon overlay computed in setDungeonMap; it is reset to (0, 0) on
	 * removal.
	 */
	private GridPosition mapOffset = new GridPosition(0, 0);

	private SoundManager soundMan;

	public MapWindow(SoundManager soundMan, GUIListener listener, int width, int height) {
		this.soundMan = soundMan;
		init(listener, width, height);
	}

	private void init(GUIListener listener, int width, int height) {
		window = new Window(MapTextures.SCREEN_BACK, 0, 0, width, height);
		window.setFixed(true);
		window.center();
		window.setVisible(true);

		mapBack = new Image(20, 20, 440, 440, MapTextures.MAP_BACK);
		mapBack.setTransparency(255);
		window.add(mapBack);

		compass = new Image(11, -3, 90, 90, MapTextures.COMPASS);
		compass.setTransparency(255);

		wilderness = new Image(40, 40, 360, 360, 0, 0, 256, 256, MapTextures.MAP);
		wilderness.setTransparency(255);

		mapBack.add(wilderness);
		mapBack.add(compass);

		fastTravel = new Group(450, 40, 300, 360);
		int i = 0;
		// One button per location, stacked 40 pixels apart; a click only records the location,
		// which getTransferRequest later hands out.
		for (final MapLocation loccy : MapTargets.getLocations()) {
			Button b = new Button(0, i * 40, 300, 35);
			b.setImage(MiscTextures.GENERIC_BUTTON);
			b.setTransparency(255);
			b.setLabel(loccy.getLabel());
			b.setListener(new GUIAdapter() {

				@Override
				public void mouseClicked(GUIComponent comp, int button, int modifier, String id) {
					Logger.log("Setting new transfer target: " + String.valueOf(loccy));
					transferTarget = loccy;
				}

			});
			fastTravel.add(b);
			i++;
		}

		mapBack.add(fastTravel);

		output = new Group(450, 40, 300, 400);
		outputBack = new Image(0, 0, 300, 400, MapTextures.MAP_BACK);
		outputBack.setTransparency(255);
		output.add(outputBack);
		outputLabel = new Label(30, 30, 260);
		outputLabel.setFont(font);
		outputLabel.setColor(RGBColor.BLACK);
		outputLabel.setLabel(LangTranslator.translate("map_instructions"));
		output.add(outputLabel);

		mapBack.add(output);
		// The two panels share the same spot and only one is shown: the button list when fast
		// travel is on, the instructions otherwise.
		output.setVisible(!Settings.FAST_TRAVEL);
		fastTravel.setVisible(Settings.FAST_TRAVEL);

		villages = new Label[3];
		villages[0] = new Label(60, 60);
		villages[0].setFont(smallFont);
		villages[0].setColor(RGBColor.WHITE);
		villages[0].setLabel(LangTranslator.translate("lapolin"));
		wilderness.add(villages[0]);
		villages[1] = new Label(240, 130);
		villages[1].setFont(smallFont);
		villages[1].setColor(RGBColor.WHITE);
		villages[1].setLabel(LangTranslator.translate("dandall"));
		wilderness.add(villages[1]);
		villages[2] = new Label(150, 310);
		villages[2].setFont(smallFont);
		villages[2].setColor(RGBColor.WHITE);
		villages[2].setLabel(LangTranslator.translate("kospan"));
		wilderness.add(villages[2]);

		// Mouse events on the wilderness map go to the caller's listener.
		wilderness.setListener(listener);

		closer = new Image(760, 5, 35, 35, InventoryTextures.CROSS);
		window.add(closer);
		closer.setTransparency(255);
		closer.setListener(new GUIListener() {

			@Override
			public void mouseDown(GUIComponent comp, String id) {
				// nothing to do
			}

			@Override
			public void mouseClicked(GUIComponent comp, int button, int modifier, String id) {
				closeRequested = true;
			}

			@Override
			public void mouseOver(GUIComponent iAmOver, GUIComponent stillOver) {
			}

			@Override
			public void dragStart(GUIComponent comp) {
			}

			@Override
			public void dragStop(GUIComponent comp) {
			}

			@Override
			public boolean drop(GUIComponent comp, GUIComponent source, int screenX, int screenY) {
				return false;
			}

			@Override
			public void removed(GUIComponent comp, GUIComponent from) {
			}

			@Override
			public void added(GUIComponent comp, GUIComponent to) {
			}

		});

	}

	public boolean isCloseRequested() {
		// The flag is consumed only while the window is visible; a request made while it is hidden
		// stays set until setVisible(true) clears it.
		if (window.isVisible() && closeRequested) {
			closeRequested = false;
			return true;
		}
		return false;
	}

	public MapLocation getTransferRequest() {
		// Returns the pending target once and clears it, and a non-null target also requests
		// closing the window.
		MapLocation temp = transferTarget;
		transferTarget = null;
		if (temp != null) {
			closeRequested = true;
		}
		return temp;
	}

	public void setDungeonMap(Texture tex, GridPosition playerPos) {
		// map offset relative to the player's grid position
		int x = (int) ((64 - playerPos.getX()) * 5.0F / 2.0F);
		int y = (int) ((64 - playerPos.getZ()) * -5.0F / 2.0F);
		mapOffset.set(x, y);
		x += 40;
		y += 40;
		// Any earlier overlay is removed first, so repeated calls replace the dungeon image
		// instead of stacking new ones.
		if (dungeon != null) {
			mapBack.remove(dungeon);
		}
		dungeon = new Image(x, y, 360, 360, 0, 0, 256, 256, tex);
		dungeon.setTransparency(25);
		dungeon.setAdditive(true);
		mapBack.add(dungeon);
		mapBack.setAdditionalColor(new RGBColor(128, 128, 128));

		dungeon.setVisible(true);
		wilderness.setVisible(false);
		compass.moveToFront();
		fastTravel.setVisible(false);
		output.setVisible(false);
	}

	public GridPosition getMapOffset() {
		return mapOffset;
	}

	public void removeDungeonMap() {
		// Restores the wilderness view and the panel choice made in init, and clears the gray tint
		// and the offset.
		mapBack.remove(dungeon);
		dungeon = null;
		wilderness.setVisible(true);
		output.setVisible(!Settings.FAST_TRAVEL);
		fastTravel.setVisible(Settings.FAST_TRAVEL);
		mapBack.setAdditionalColor(null);
		mapOffset.set(0, 0);
	}

	public int getMapStartX() {
		// The map's origin is its own position plus its parent's offset.
		return wilderness.getX() + wilderness.getParentX();
	}

	public int getMapStartY() {
		return wilderness.getY() + wilderness.getParentY();
	}

	public void setMarkerPosition(Image marker, int x, int y) {
		// -999 is the parked coordinate that hidden markers receive from createMarker's setVisible
		// override, so it means hide.
		if (x == -999) {
			marker.setVisible(false);
			return;
		}
		marker.setVisible(true);
		marker.set(x, y);
	}

	public List<Image> getMarkers() {
		return markers;
	}

	/**
	 * Returns the first visible marker whose position lies within 16 pixels of (x, y). For
	 * example, a marker at (100, 100) matches (109, 112), since the distance is sqrt(81 + 144) =
	 * 15.
	 */
	public Image getMarkerAt(int x, int y) {
		for (int i = 0; i < markers.size(); i++) {
			Image marker = markers.get(i);
			if (marker.isVisible()) {
				int diffX = x - marker.getX();
				int diffY = y - marker.getY();
				double distance = Math.sqrt(diffX * diffX + diffY * diffY);
				if (distance < 16.0) {
					return marker;
				}
			}
		}
		return null;
	}

	public void setVisible(boolean visible) {
		window.setVisible(visible);
		if (visible) {
			// Opening the window discards any stale close request and keeps the close cross above
			// the other children.
			closeRequested = false;
			closer.moveToFront();
		}
	}

	public Window getWindow() {
		return window;
	}

	/**
	 * Creates numOfMarkers new markers. Existing entries at those indices are detached from their
	 * parent and replaced, and entries past numOfMarkers are kept. Markers made here receive no
	 * color from COLORS.
	 */
	public void createAllMarkers(int numOfMarkers) {
		for (int i = 0; i < numOfMarkers; i++) {
			Image img = createMarker();
			if (i >= markers.size()) {
				markers.add(img);
			} else {
				Image old = markers.get(i);
				old.getParent().remove(old);
				markers.set(i, img);
			}
		}
	}

	/**
	 * Reuses the first hidden marker. Otherwise it creates one while fewer than maxMarkers exist,
	 * tinted by its position; the fifth marker, for instance, gets COLORS[4], yellow. It returns
	 * null when every marker is visible and the cap is reached.
	 */
	public Image getNextMarker() {
		for (int i = 0; i < markers.size(); i++) {
			Image marker = markers.get(i);
			if (marker != null && !marker.isVisible()) {
				return marker;
			}
		}

		if (markers.size() >= maxMarkers) {
			return null;
		} else {
			Image marker = createMarker();
			markers.add(marker);
			marker.setAdditionalColor(COLORS[(markers.size() - 1) % COLORS.length]);
			return marker;
		}

	}

	private Image createMarker() {
		// Hiding the marker also moves it to (-999, -999), which is the sentinel that
		// setMarkerPosition checks.
		Image marker = new Image(0, 0, 10, 10, MapTextures.MARKER) {

			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (visible == false) {
					this.setX(-999);
					this.setY(-999);
				}
			}

		};
		marker.setTransparency(255);
		// Markers start hidden, and so parked, until setMarkerPosition places them.
		marker.setVisible(false);
		wilderness.add(marker);
		return marker;
	}

}
