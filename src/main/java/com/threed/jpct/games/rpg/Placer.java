/*
 * Declares terrain placement operations and has no behavior of its own. Several place overloads
 * take a space partition, flags, a bounding box, a point, a matrix, a seed and an iteration count.
 * Other methods create blob shadows for a list of entities, build a height map at a given
 * resolution, test whether an x/z spot is free, flatten the terrain under a box, and dispose.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.util.BoundingBox;
import com.threed.jpct.games.rpg.util.DataContainer;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Point;

public interface Placer {

	public static float CALCULATE_Y = 1000000f;
	
	public void createBlobShadows(FastList<? extends Entity> trees, int strength);
	
	/**
	 * Only this overload adds removeIfNoSuccess and returns a DataContainer; the others return a
	 * SimpleVector.
	 */
	public DataContainer place(int spacePartition, int flags, BoundingBox bb, Point point, Matrix mtx, int seed, int iterations, float y, boolean ignoreTrees, boolean glass,
			boolean check, boolean removeIfNoSuccess);
	
	public SimpleVector place(int spacePartition, int flags, BoundingBox bb, Point point, Matrix mtx, int seed, int iterations, float y, boolean ignoreTrees, boolean glass,
			boolean check);

	public SimpleVector place(int spacePartition, int flags, BoundingBox bb, Point point, Matrix mtx, int seed, int iterations, float y, boolean ignoreTrees, boolean glass);

	public SimpleVector place(int spacePartition, int flags, BoundingBox bb, Point point, Matrix mtx, int seed, int iterations, boolean ignoreTrees);

	public SimpleVector place(int spacePartition, int flags, BoundingBox bb, Point point, Matrix mtx, int seed, int iterations, boolean ignoreTrees, boolean glass);

	public float[] createHeightMap(int resolution);

	public boolean isFree(int spacePartition, float x, float z);

	public void flatten(BoundingBox bb, SimpleVector pos);
	
	public void dispose();

	
}
