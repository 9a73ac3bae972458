package com.threed.jpct.games.rpg;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.EntityGroup;
import com.threed.jpct.games.rpg.util.FastList;

import java.util.HashSet;
import java.util.Set;

/**
 * Simple spatial sorter that is used to divide a fast list of entities into
 * cells on the x/z plane. The list is reordered so that the entities of each
 * cell lie next to each other, and an entity group is created for each cell.
 * 
 * 
 * @see com.threed.jpct.games.rpg.entities.EntityGroup
 */
public class SpatialSorter {

	/**
	 * Re-sort the entity list.
	 * 
	 * @param entities
	 *            the list of entities that should be resorted
	 * @param n
	 *            into how many parts per axis the list should be sorted
	 *            
	 */
	public static <T extends Entity> void reSort(FastList<T> entities, int n) {
		// Entities are copied here cell by cell, so each group's entities form one contiguous
		// range of the list.
		FastList<T> sorted = new FastList<T>();
		SimpleVector com = new SimpleVector();

		int size = entities.size();
		// Start the bounds far outside any expected coordinate so the first entity sets them. An
		// empty list leaves them inverted, which skips the loops and clears the list.
		float minx = 10000000000f;
		float minz = 10000000000f;
		float maxx = -10000000000f;
		float maxz = -10000000000f;

		for (int i = 0; i < size; i++) {
			Entity e = entities.get(i);
			SimpleVector pos = e.getPosition();
			if (pos.x < minx) {
				minx = pos.x;
			}

			if (pos.z < minz) {
				minz = pos.z;
			}

			if (pos.x > maxx) {
				maxx = pos.x;
			}

			if (pos.z > maxz) {
				maxz = pos.z;
			}
		}

		float cx = (maxx - minx) / n;
		float cz = (maxz - minz) / n;
		// A zero cell size would never advance the loops below
		if (cx == 0f) {
			cx = 1f;
		}
		if (cz == 0f) {
			cz = 1f;
		}
		// A cell size below float precision at these coordinates would not advance the loops either
		cx = Math.max(cx, Math.ulp(Math.max(Math.abs(minx), Math.abs(maxx))));
		cz = Math.max(cz, Math.ulp(Math.max(Math.abs(minz), Math.abs(maxz))));
		Set<T> done = new HashSet<T>();

		// Cells are visited in x-major, then z order. Float accumulation can step past maxx, so
		// entities on the far edge may not be placed in any cell.
		for (float xx = minx; xx <= maxx; xx += cx) {
			for (float zz = minz; zz <= maxz; zz += cz) {

				EntityGroup group = new EntityGroup();
				com.set(xx + (cx / 2f), 0f, zz + (cz / 2f));
				group.setCenter(com);
				group.setStart(sorted.size());

				for (int i = 0; i < size; i++) {
					T e = entities.get(i);
					// An entity on a shared cell border matches two cells. The done set keeps it
					// only in the first cell visited.
					if (e != null && !done.contains(e)) {
						SimpleVector pos = e.getPosition();

						if (pos.x >= xx && pos.x <= xx + cx && pos.z >= zz
								&& pos.z <= zz + cz) {
							sorted.add(e);
							group.add(e);
							done.add(e);
						}
					}
				}

				// start and end are indices into the reordered list, with end exclusive. An empty
				// cell still gets a group where start equals end.
				group.setEnd(sorted.size());
			}
		}

		entities.clear();
		entities.addAll(sorted);
	}
}
