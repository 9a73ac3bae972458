/*
 * Implements Placer for dungeons without any terrain queries. Every place overload funnels into
 * the DataContainer variant, which puts the object at the floor point's x and z with a fresh
 * rotation matrix. A height of 1000000 marks "no height given" and becomes 40. flatten and
 * createBlobShadows do nothing, isFree always returns true, and createHeightMap returns null.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.astar.DungeonMap;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.util.BoundingBox;
import com.threed.jpct.games.rpg.util.DataContainer;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Point;

public class DungeonPlacer implements Placer {

	private DungeonMap map;

	public DungeonPlacer(DungeonMap map) {
		this.map = map;
	}

	public void dispose() {
		// Drops the map reference; the placer holds no other state.
		map = null;
	}

	@Override
	public SimpleVector place(int id, int precision, BoundingBox box,
			com.threed.jpct.games.rpg.util.Point floor, Matrix g2l, int bw, int bh,
			boolean ff) {
		// Passes the 1000000 height sentinel and scale false.
		return place(id, precision, box, floor, g2l, bw, bh, 1000000, ff, false);
	}

	@Override
	public SimpleVector place(int id, int precision, BoundingBox box,
			com.threed.jpct.games.rpg.util.Point floor, Matrix g2l, int bw, int bh,
			boolean ff, boolean scale) {
		return place(id, precision, box, floor, g2l, bw, bh, 1000000, ff, scale);
	}

	@Override
	public SimpleVector place(int id, int precision, BoundingBox box,
			Point floor, Matrix g2l, int bw, int bh, float height,
			boolean ff, boolean scale) {
		// raw is always false on this path.
		return place(id, precision, box, floor, g2l, bw, bh, height, ff, false, scale);
	}

	public SimpleVector place(int id, int precision, BoundingBox box,
			Point floor, Matrix g2l, int bw, int bh, float height,
			boolean ff, boolean raw, boolean scale) {
		// Callers of this overload get only the translation; the rotation matrix is discarded.
		return place(id, precision, box, floor, g2l, bw, bh, height, ff, raw, scale, false).trans;		
	}
																																															
	@Override
	public DataContainer place(int id, int precision, BoundingBox box, Point floor, Matrix g2l, int bw, int bh, float height, boolean ff, boolean raw, boolean scale, boolean keepRot) {
		DataContainer container = new DataContainer();
		// Example: a height of 1000000 gives y = 40, while a height of 12.5 is used as is.
		container.trans = new SimpleVector(floor.x, height==1000000?40:height, floor.z);
		container.rot = new Matrix();
		
		return container;
	}

	@Override
	public void flatten(BoundingBox box, SimpleVector alignment) {
		// Nothing to do here...
		return;

	}

	@Override
	public boolean isFree(int id, float x, float z) {
		// Every position is reported free, whatever the id or coordinates.
		return true;
	}

	@Override
	public float[] createHeightMap(int stepping) {
		// Returns no height map; callers get null.
		return null;
	}

	@Override
	public void createBlobShadows(FastList<? extends Entity> entities, int groupSize) {
		// Nothing to do in here, keep on moving...
		return;
	}

}
