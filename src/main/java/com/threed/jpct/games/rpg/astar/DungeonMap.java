/*
 * Serves a dungeon to the path finder as a MapProvider. A coarse resolution x resolution grid of
 * cell states is read through a finer grid with accuracy (3) sub-cells per cell side.
 * isBlockedAt() maps fine coordinates to a cell, adds entity blockers from sparseBlockMap, and
 * lets open doors pass only through their middle sub-cells. getX() and getXp() convert between
 * world positions and fine indices using scale, while height and normal are constant.
 */
package com.threed.jpct.games.rpg.astar;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.ViewManager;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.util.IntegerC;

import java.util.ArrayList;
import java.util.List;

public class DungeonMap implements MapProvider {

	public static final int BLOCKED = 0;
	public static final int FREE = 1;
	public static final int CLOSED_DOOR = 2;
	public static final int OPEN_DOOR = 3;
	
	private float scale = 0f;
	private SimpleVector normal = new SimpleVector(0f, -1f, 0f);
	private int[] map = null;
	private int resolution = 0;
	private float height = 0f;
	private int maxResolution = 64;
	private float accuracy = 3f;
	/**
	 * Indexed by fine x; each entry lists the blocked fine z values of that column.
	 */
	private List<Integer>[] sparseBlockMap = null; 
	
	private List<GridPosition> passages = null; 
	
	public DungeonMap(int resolution) {
		// An oversized resolution is only logged; the map is still allocated at that size.
		if (resolution > maxResolution) {
			Logger.log("Maximum dungeon map resolution is "+maxResolution, 0);
		}
		map = new int[resolution * resolution];
		this.resolution = resolution;
		passages = new ArrayList<GridPosition>(2);
		
		sparseBlockMap = new List[(int)accuracy*resolution];
		
		Logger.log("Resolution of dungeon map is: "+resolution);
	}

	public void addPassage(int x, int z) {
		passages.add(new GridPosition(x, z));
	}
	
	public GridPosition getMaxSize() {
		int maXp = 0;
		int maXz = 0;

		for (int z = 0; z < resolution; z++) {
			for (int x = 0; x < resolution; x++) {
				if (map[x + z * resolution] == FREE) {
					if (z > maXz) {
						maXz = z;
					}
					if (x > maXp) {
						maXp = x;
					}
				}
			}
		}
		
		// Largest x and z of any FREE cell plus 2; with no FREE cell the result is 2/2.
		return new GridPosition(maXp + 2, maXz + 2);
	}
	
	public void set(int x, int z, int value) {
		map[x + z * resolution] =  value;
	}
	
	public int getResolution() {
		return this.resolution;
	}
	
	@Override
	public boolean isBlockedAt(int x, int z) {

		// Maps a fine index to its cell, like x/3 for x >= 0: x = 4 gives 9/3/2 = 1, x = 6 gives
		// 13/3/2 = 2.
		int xm = ((x*2)+1)/(int)accuracy/2;
		int zm = ((z*2)+1)/(int)accuracy/2;
		
		int pos = xm + (zm * resolution);
		
		int v = map[pos];
		
		if (v == OPEN_DOOR) {
			// If the cell to the left is blocked or a closed door, only the door cell's middle
			// fine column passes; otherwise only its middle fine row does.
			if (reallyBlocked(x-(int)accuracy, z)) {
				if (middleOfTheRoad(x)) {
					return false;
				}
			} else {
				if (middleOfTheRoad(z)) {
					return false;
				}
			}
			return true;
		}
		else {
			return (v == BLOCKED || v == CLOSED_DOOR || blockedByBlocker(x, z)) ? true : false;
		}
	}

	@Override
	public boolean isDoorwayLike(int x, int z) {
		int xm = ((x*2)+1)/(int)accuracy/2;
		int zm = ((z*2)+1)/(int)accuracy/2;
		
		int pos = xm + (zm * resolution);
	
		return (map[pos] == OPEN_DOOR) ? true : false;
	}

	@Override
	public boolean isWall(int x, int z) {
		// Takes coarse cell indices; only the flattened index is range-checked, and out of range
		// gives false.
		int position = x + z * resolution;
		if (position < 0 || position >= map.length) {
			return false;
		}
		
		return map[position] == BLOCKED;
	}
	
	
	@Override
	public float getMinX() {
		return -scale * 0.5f;
	}

	@Override
	public float getMinZ() {
		return -scale * 0.5f;
	}

	@Override
	public float getMaxX() {
		// Uses maxResolution rather than resolution, so the extent is the same for every map size.
		return scale * maxResolution;
	}

	@Override
	public float getMaxZ() {
		return scale * maxResolution;
	}

	@Override
	public int getZ(float position) {
		// Fine cells are scale/3 wide and start at -scale/2: with scale 30, position 25 gives
		// (25+15)/10 = 4.
		return (int) ((position + scale * 0.5f) / (scale / accuracy));
	}

	@Override
	public int getX(float position) {
		return (int) ((position + scale * 0.5f) / (scale / accuracy));
	}
	
	@Override
	public int getVirtualZ(float position) {
		return getZ(position);
	}

	@Override
	public int getVirtualX(float position) {
		return getX(position);
	}

	@Override
	public float getXp(int position) {
		// Returns the centre of fine cell position: with scale 30, cell 4 spans 25..35 and
		// (4-1)*10 = 30.
		return (position - 1) * (scale / accuracy);
	}

	@Override
	public float getZp(int position) {
		return (position - 1) * (scale / accuracy);
	}

	@Override
	public float getHeight(float x, float z) {
		return height + 70;
	}
	
	public void setHeight(float height) {
		this.height = height;
	}

	@Override
	public float getRealHeight(float x, float z) {
		return getHeight(x, z);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
	
	@Override
	public SimpleVector getNormal(float x, float z) {
		// All callers share one vector, reset on every call.
		normal.set(0f, -1f, 0f);
		return normal;
	}

	@Override
	public float getAccuracy() {
		return accuracy;
	}

	@Override
	public boolean isDungeon() {
		return true;
	}
	
	private boolean middleOfTheRoad(int position) {
		// True when position is one more than a multiple of 3, the middle sub-cell: 4 gives o = 3,
		// true; 5 gives o = 4, false.
		int o = position-1;
		int o2 = (o/3)*3;
		return o2 == o;
	}
	
	private boolean reallyBlocked(int x, int z) {
		int xm = ((x*2)+1)/(int)accuracy/2;
		int zm = ((z*2)+1)/(int)accuracy/2;
		
		int pos = xm + (zm * resolution);
		
		int v = map[pos];
		
		return (v == BLOCKED || v == CLOSED_DOOR) ? true : false;
	}

	@Override
	public void markAsBlocked(Entity entity, ViewManager viewman) {
		Marker.markAsBlocked(this, entity, viewman);
	}

	@Override
	public void markAsBlocked(int x, int z) {
		// Creates the column list on first use and skips duplicate z values.
		List<Integer> bl = sparseBlockMap[x];
		if (bl == null) {
			bl = new ArrayList<Integer>();
			sparseBlockMap[x] = bl;			
		}
		
		Integer i = IntegerC.valueOf(z);
		if (!bl.contains(i)) {
			bl.add(i);
		}	
	}

	@Override
	public boolean isWithinBounds(int x, int z) {
		return true;
	}

	@Override
	public boolean isPassage(int x, int z) {
		
		for (int i = 0; i < passages.size(); i++) {
			if (passages.get(i).equals(x, z)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean blockedByBlocker(int x, int z) {
		List<Integer> bl = sparseBlockMap[x];
		if (bl != null) {
			return bl.contains(IntegerC.valueOf(z));
		}
		return false;
	}

}
