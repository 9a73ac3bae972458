/*
 * Places walls, gates and fences by reading their stored transformations from assets and turning
 * them into entities appended to getEntities(); the placer, areas and marks passed in are not
 * consulted. Each kind of placement runs at most once per instance, because a flag set before
 * loading makes later calls log and return. Missing wall or gate data is skipped, while missing
 * fence data raises an exception.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.entities.Fence;
import com.threed.jpct.games.rpg.entities.Gate;
import com.threed.jpct.games.rpg.entities.Location;
import com.threed.jpct.games.rpg.entities.Wall;
import com.threed.jpct.games.rpg.util.Area;

import java.util.List;

public class Corral extends AbstractCorral {

	private boolean wallHack = false;
	private boolean fenceHack = false;

	@Override
	public void placeWalls(Placer placer, Area[] areas, int[] areaMarks) {
		if (wallHack) {
			Logger.log("Walls already placed...");
			return;
		}
		// Set before loading, so a load that fails is not retried by a later call.
		wallHack = true;
		Logger.log("Placing walls...");

		// Walls
		List<Location> trs = ManagerProvider.getManager(ContentManager.class).readTransformations(
				new Wall().getViewName());
		if (trs != null) {
			ManagerProvider.getManager(ContentManager.class).recreateFromFile(trs, getEntities(), Wall.class);
		}

		// Gates
		trs = ManagerProvider.getManager(ContentManager.class).readTransformations(new Gate().getViewName());
		if (trs != null) {
			ManagerProvider.getManager(ContentManager.class).recreateFromFile(trs, getEntities(), Gate.class);
		}
	}

	@Override
	public void placeFence(Placer placer, Area[] areas, int[] areaMarks) {
		if (fenceHack) {
			Logger.log("Fences already placed...");
			return;
		}
		fenceHack = true;
		Logger.log("Placing fences...");

		List<Location> trs = ManagerProvider.getManager(ContentManager.class).readTransformations(
				new Fence().getViewName());
		if (trs != null) {
			ManagerProvider.getManager(ContentManager.class).recreateFromFile(trs, getEntities(), Fence.class);
		}
		else {
			throw new RuntimeException("Mr. Gorbatschow, where's that f****ing fence gone!?");
		}
	}

}
