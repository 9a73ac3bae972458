/*
 * Keeps an automap for each dungeon: an int array of cell marks per dungeon, keyed by the
 * dungeon's entity source, whose revealed cells are painted as solid-colour blocks into a
 * 256-pixel render-target texture registered as "!dungeonmap!". map() takes the player's position,
 * and when the player's grid cell changes it reveals the 5x5 cells around the player, records
 * their marks and blits them. redraw() repaints a whole stored map from its marks. persist() and
 * restore() save and load the mark arrays.
 */
package com.threed.jpct.games.rpg.map;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.Dungeon;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.astar.GridPosition;
import com.threed.jpct.games.rpg.astar.MapProvider;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.util.IntegerC;
import com.threed.jpct.games.rpg.util.Ticker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mapper implements Persistable {

	/**
	 * Cell marks in the map arrays: 0 is unseen and walls hold 20, 30 or 255 by how close they
	 * were seen. Floor and passage use values above 255, so every cell at or above DRAWN is final
	 * and map() never examines it again.
	 */
	private static int DRAWN = 255;
	private static int NOTHING = 0;
	private static int FLOOR = 9999;
	private static int PASSAGE = 9998;

	/**
	 * The target is size pixels square with blockSize pixels per cell, which gives 64 cells per
	 * side; blocks is also the side length assumed for maps saved before version 2.
	 */
	private int size = 256;
	private int blockSize = 4;
	private int blocks = size / blockSize;

	private Texture map = null;
	private Texture wall = null;
	private Texture wallMiddle = null;
	private Texture wallDark = null;
	private Texture passage = null;
	private Texture floor = null;

	/**
	 * While true, the next set() call first renders the empty world and clears the target before
	 * blitting.
	 */
	private boolean firstRun = true;
	private World world = null;
	private Modifier modi = null;

	private GridPosition curGrid = null;
	/**
	 * The last grid cell for which map() drew; setting it to (-1, -1) forces the next map() call
	 * to draw.
	 */
	private GridPosition lastGrid = null;

	private int clearColor = 0xff000000;

	private Map<Integer, DungeonMap> source2map;

	public Mapper() {
		map = ManagerProvider.getManager(ContentManager.class).createRenderTarget(size);
		wall = ManagerProvider.getManager(ContentManager.class).getTexture(150, 150,  150);
		wallMiddle = ManagerProvider.getManager(ContentManager.class).getTexture(100, 100, 100);
		wallDark = ManagerProvider.getManager(ContentManager.class).getTexture(75, 75, 75);
		floor = ManagerProvider.getManager(ContentManager.class).getTexture(30, 30, 30);
		passage = ManagerProvider.getManager(ContentManager.class).getTexture(150, 0, 0);

		map.setClamping(true);

		TextureManager.getInstance().addTexture("!dungeonmap!", map);

		world = new World();
		modi = new Modifier(map);

		source2map = new HashMap<Integer, DungeonMap>();

		curGrid = new GridPosition();
		lastGrid = new GridPosition();
	}

	public int getTextureId() {
		return TextureManager.getInstance().getTextureID("!dungeonmap!");
	}

	public void redraw(FrameBuffer buffer, Dungeon dungeon) {
		long start = Ticker.getTime();

		// Makes set() run its first-draw preparation, which clears the target again before the
		// first blit.
		firstRun = true;
		buffer.setRenderTarget(map);
		buffer.clear(clearColor);

		Integer key = IntegerC.valueOf(dungeon.getEntitySource());
		// This local shadows the texture field; the render target above is set before it, so that
		// call uses the texture.
		DungeonMap map = source2map.get(key);

		if (map != null) {
			int[] tmp = map.map;
			for (int i = 0; i < tmp.length; i++) {
				// Rows are xSize wide, so index 130 with xSize 64 gives z 2 and x 2.
				int z = i / map.xSize;
				int x = i - z * map.xSize;
				int value = tmp[i];
				Texture tex = wall;

				if (value != NOTHING) {
					if (value == FLOOR) {
						tex = floor;
						set(buffer, x, z, 255, tex);
					} else if (value == PASSAGE) {
						tex = passage;
						set(buffer, x, z, 255, tex);
					} else {
						// Wall marks 30 and 20 map back to the middle and dark tones; 255 and any
						// other mark keep the bright wall.
						if (value == 30) {
							tex = wallMiddle;
						} else if (value == 20) {
							tex = wallDark;
						}

						set(buffer, x, z, 255, tex);
					}
				}
			}
		}

		Logger.log("Dungeon map drawn in " + (Ticker.getTime() - start) + "ms!");

		buffer.display();
		buffer.removeRenderTarget();

		// Makes the next map() call draw even if the player has not moved.
		lastGrid.set(-1, -1);
	}

	public void map(FrameBuffer buffer, Dungeon dungeon, Player player) {
		int maxX, minX, maxZ, minZ;
		Texture tex;
		int last;

		Integer key = IntegerC.valueOf(dungeon.getEntitySource());
		DungeonMap map = source2map.get(key);

		int[] tmp;
		// The array is sized from the provider's maximum grid, so cell (x, z) lives at x + z *
		// xSize.
		if (map == null) {
			// No map at all for this dungeon stored yet. Register a new
			// one...
			GridPosition gp = dungeon.getMapProvider().getMaxSize();
			tmp = new int[gp.getX() * gp.getZ()];
			map = new DungeonMap();
			map.map = tmp;
			map.xSize = gp.getX();
			map.zSize = gp.getZ();
			source2map.put(key, map);
			Logger.log("Map created: " + map);
		} else {
			tmp = map.map;
		}

		curGrid.set(dungeon.getMapMask().getGrid(player.getPosition().x, player.getPosition().z));
		// Nothing is drawn while the player stays in the same mask grid cell, so the reveal runs
		// once per cell change.
		if (lastGrid.equals(curGrid)) {
			return;
		} else {
			lastGrid.set(curGrid);
		}

		buffer.setRenderTarget(this.map);
		
		int gx = curGrid.getX();
		int gz = curGrid.getZ();
		int acc = (int) dungeon.getMapProvider().getAccuracy();

		// Scales the mask grid coordinate down by the provider accuracy with integer division:
		// cell 7 at accuracy 2 gives 15 / 2 = 7, then 7 / 2 = 3.
		gx = ((gx * 2) + 1) / acc / 2;
		gz = ((gz * 2) + 1) / acc / 2;

		// The window spans gx-2 to gx+2 and gz-2 to gz+2, a 5x5 square, because maxX and maxZ are
		// exclusive.
		minX = gx - 2;
		maxX = gx + 3;
		minZ = gz - 2;
		maxZ = gz + 3;

		MapProvider tmpProv = dungeon.getMapProvider();

		for (int x = minX; x < maxX; x++) {
			for (int z = minZ; z < maxZ; z++) {
				int pos = x + z * map.xSize;

				if (pos < 0 || pos >= tmp.length) {
					continue;
				}

				last = tmp[pos];

				// Cells already marked floor, passage or bright wall are skipped, while dimmer
				// wall marks stay open to an upgrade.
				if (last < DRAWN) {
					// On the outer ring a cell stays hidden when the cell one step toward the
					// player is a wall. For cells beside the player's row, that check uses the
					// player's row instead. Corners are also hidden behind a diagonal wall, or
					// when both paths toward the player are walls.
					if (x == minX) {
						if (z == gz - 1 || z == gz + 1) {
							if (tmpProv.isWall(x + 1, gz)) {
								continue;
							}
						} else {
							if (tmpProv.isWall(x + 1, z)) {
								continue;
							}
						}

						if (z == minZ) {
							if (tmpProv.isWall(x + 1, z + 1)) {
								continue;
							}

							if (tmpProv.isWall(gx, z + 1) && tmpProv.isWall(x + 1, gz)) {
								continue;
							}
						} else if (z == maxZ - 1) {
							if (tmpProv.isWall(x + 1, z - 1)) {
								continue;
							}

							if (tmpProv.isWall(gx, z - 1) && tmpProv.isWall(x + 1, gz)) {
								continue;
							}
						}
					} else if (x == maxX - 1) {
						if (z == gz - 1 || z == gz + 1) {
							if (tmpProv.isWall(x - 1, gz)) {
								continue;
							}
						} else {
							if (tmpProv.isWall(x - 1, z)) {
								continue;
							}
						}

						if (z == minZ) {
							if (tmpProv.isWall(x - 1, z + 1)) {
								continue;
							}

							if (tmpProv.isWall(gx, z + 1) && tmpProv.isWall(x - 1, gz)) {
								continue;
							}
						} else if (z == maxZ - 1) {
							if (tmpProv.isWall(x - 1, z - 1)) {
								continue;
							}

							if (tmpProv.isWall(gx, z - 1) && tmpProv.isWall(x - 1, gz)) {
								continue;
							}
						}
					}

					// The same occlusion rules for the first and last rows, checking one step in z
					// toward the player.
					if (z == minZ) {
						if (x == gx - 1 || x == gx + 1) {
							if (tmpProv.isWall(gx, z + 1)) {
								continue;
							}
						} else {
							if (tmpProv.isWall(x, z + 1)) {
								continue;
							}
						}
					} else if (z == maxZ - 1) {
						if (x == gx - 1 || x == gx + 1) {
							if (tmpProv.isWall(gx, z - 1)) {
								continue;
							}
						} else {
							if (tmpProv.isWall(x, z - 1)) {
								continue;
							}
						}
					}

					if (tmpProv.isPassage(x, z)) {
						tex = passage;
						set(buffer, x, z, 255, tex);
						// Passage and floor marks exceed DRAWN, so these cells are drawn once and
						// then skipped.
						tmp[pos] = PASSAGE;
					} else if (tmpProv.isWall(x, z)) {
						tex = wall;
						int mask = 255;

						int dx = Math.abs(x - gx);
						int dz = Math.abs(z - gz);
						// Walls at Chebyshev distance 2 get the middle tone, or the dark tone on
						// the four window corners where dx equals dz. Closer walls get the bright
						// mark 255.
						int d = Math.max(dx, dz);
						if (d == 2) {
							tex = wallMiddle;
							mask = 30;
							if (dx == dz) {
								tex = wallDark;
								mask = 20;
							}
						}

						// Draws only when the new mark is higher, so a wall first seen at 20 is
						// raised to 30 or 255 as the player approaches, but never dimmed.
						if (tmp[pos] < mask) {
							set(buffer, x, z, 255, tex);
							tmp[pos] = mask;
						}
					} else {
						tex = floor;
						set(buffer, x, z, 255, tex);
						tmp[pos] = FLOOR;
					}
				}
			}
		}

		buffer.display();
		buffer.removeRenderTarget();
	}

	private void set(FrameBuffer buffer, int x, int z, int mask, Texture text) {
		// On the first blit it drops the target, prewarms textures and renders the world on the
		// screen buffer, then re-targets and clears the map. Later blits only clear the depth
		// buffer.
		if (firstRun) {
			buffer.removeRenderTarget();
			TextureManager.getInstance().preWarm(buffer);
			world.draw(buffer);
			world.renderScene(buffer);
			buffer.setRenderTarget(map);
			buffer.clear(clearColor);
			firstRun = false;
		} else {
			buffer.clearZBufferOnly();
		}

		// Cells become target pixels, then buffer pixels: with a 512-wide buffer over the
		// 256-pixel target, cell 10 gives x 40, xx 80 and width 88 - 80 = 8.
		x *= blockSize;
		z *= blockSize;
		int xx = modi.convertX(buffer, x);
		int zz = modi.convertY(buffer, z);
		int width = modi.convertX(buffer, blockSize + x) - xx;
		int height = modi.convertY(buffer, blockSize + z) - zz;
		int px = modi.convertX(buffer, 1);
		int py = modi.convertY(buffer, 1);
		// The last cell index per side is 63. Cells in that last row or column lose one scaled
		// pixel of size, and cells in the first row or column are shifted in by one scaled pixel.
		int last = size / blockSize - 1;

		if (x / blockSize >= last) {
			width -= px;
		}

		if (z / blockSize >= last) {
			height -= py;
		}

		if (x / blockSize == 0) {
			xx = (xx + px);
		}
		if (z / blockSize == 0) {
			zz = (zz + py);
		}

		// Stretches the whole solid-colour texture over the block, passing mask as the blit's
		// transparency value.
		buffer.blit(text, 0f, 0f, xx, zz, text.getWidth(), text.getHeight(), width, height, mask, false);
	}

	public Texture getMap() {
		return map;
	}

	/**
	 * Makes the next map() call draw and rerun the first-draw preparation, which clears the
	 * target.
	 */
	public void reset() {
		firstRun = true;
		lastGrid.set(-1, -1);
	}

	public void clearMaps() {
		source2map.clear();
	}

	public void persist(PersistorStream out) throws Exception {
		Logger.log("Saving automap data of " + source2map.size() + " dungeons!");
		// The format is the map count, then for each map its key, xSize, zSize and mark array;
		// restore() reads them in the same order.
		out.write(source2map.size());

		for (Map.Entry<Integer, DungeonMap> e : source2map.entrySet()) {
			out.write(e.getKey().intValue());
			out.write(e.getValue().xSize);
			out.write(e.getValue().zSize);
			out.write(e.getValue().map);
		}
	}

	public void restore(RestorerStream in, PersistenceContext ctx) throws Exception {
		clearMaps();

		in.skipName();
		int size = in.readInt();
		Logger.log("Restoring automap data of " + size + " dungeons!");
		for (int i = 0; i < size; i++) {
			int key = in.readInt();
			int xSize = blocks;
			int zSize;
			// Version 1 data carries no sizes, so those maps are taken as blocks by blocks, 64 by
			// 64.
			if (ctx.getVersion() > 1) {
				xSize = in.readInt();
				zSize = in.readInt();
			} else {
				zSize = xSize;
			}
			int[] data = in.readIntArray();
			DungeonMap map = new DungeonMap();
			map.map = data;
			map.xSize = xSize;
			map.zSize = zSize;
			source2map.put(key, map);
			Logger.log("Map loaded: " + map);
		}

		// Forces the next map() call to draw from scratch.
		firstRun = true;
		lastGrid.set(-1, -1);
	}

	public List<Persistable> getPersistableChildren() {
		return null;
	}

	/**
	 * Class for storing a map together with it's size.
	 */
	private static class DungeonMap {

		/**
		 * Cell marks in row-major order, with xSize cells per row.
		 */
		public int[] map;
		public int xSize = 0;
		public int zSize = 0;

		public String toString() {
			return xSize + "/" + zSize + "/" + map.length;
		}

	}

}
