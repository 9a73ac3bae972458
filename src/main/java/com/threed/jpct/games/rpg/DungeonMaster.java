/*
 * Places dungeon entrances by reading stored DungeonEntrance transformations from the content
 * manager and recreating those entities into this master's entity list.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.games.rpg.entities.DungeonEntrance;
import com.threed.jpct.games.rpg.entities.Location;
import com.threed.jpct.games.rpg.util.UniquePoint;

import java.util.List;

public class DungeonMaster extends AbstractDungeonMaster {
	@Override
	public void placeEntrances(Placer placer, String mapName, UniquePoint[] upoints) {
		// A throwaway DungeonEntrance is built only to get the view name under which the
		// transformations are stored.
		List<Location> list = ManagerProvider.getManager(ContentManager.class).readTransformations(new DungeonEntrance().getViewName());
		// A null list is fatal here, so there is no path that places zero entrances.
		if (list == null) {
			throw new RuntimeException("All dungeons locked!");
		} else {
			ManagerProvider.getManager(ContentManager.class).recreateFromFile(list, getEntities(), DungeonEntrance.class);
		}
	}
}
