/*
 * Rebuilds the world's placed objects from stored transformations. Each placement method creates
 * an instance of the given class by reflection to find the view name, reads the saved locations
 * for that view from the ContentManager, and recreates entities of that class into the shared
 * entity collection from getEntities().
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.games.rpg.entities.Deployable;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.GraveYardPart;
import com.threed.jpct.games.rpg.entities.Location;
import com.threed.jpct.games.rpg.util.UniquePoint;

import java.util.List;

public class ReelEstate extends AbstractReelEstate {

	/**
	 * Here the view name comes from the argument; the other three methods take it from a fresh
	 * instance's default.
	 */
	@Override
	public void placeDeployables(Placer placer, Class<? extends Deployable> clazz, String viewName, UniquePoint[] places) {

		Deployable part;
		// clazz needs an accessible no-argument constructor; any failure to create it is rethrown
		// unchecked.
		try {
			part = clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		part.setViewName(viewName);

		List<Location> positions = ManagerProvider.getManager(ContentManager.class).readTransformations(viewName);
		// Missing transformation data for the view stops loading with an unchecked exception
		// instead of placing nothing.
		if (positions == null) {
			throw new RuntimeException("All homeless?");
		}
		ManagerProvider.getManager(ContentManager.class).recreateFromFile(positions, getEntities(), clazz);
	}

	@Override
	public void placeRuins(Placer placer, UniquePoint[] occ, Class<? extends Deployable> clazz) {

		Deployable part;
		try {
			part = clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// The view name must be set by the class itself, because this instance is created without
		// one.
		List<Location> positions = ManagerProvider.getManager(ContentManager.class).readTransformations(
						part.getViewName());
		if (positions == null) {
			throw new RuntimeException("The day isn't ruined?");
		}
		ManagerProvider.getManager(ContentManager.class).recreateFromFile(positions, getEntities(), clazz);
	}

	@Override
	public void placeTombStones(Placer placer, UniquePoint[] tombS, Class<? extends GraveYardPart> clazz) {

		Entity part;
		try {
			part = clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		List<Location> positions = ManagerProvider.getManager(ContentManager.class).readTransformations(
						part.getViewName());
		if (positions == null) {
			throw new RuntimeException("Rest in peace!");
		}
		ManagerProvider.getManager(ContentManager.class).recreateFromFile(positions, getEntities(), clazz);
	}

	@Override
	public void placeDecorations(Placer placer, UniquePoint[] locs, Class<? extends Deployable> clazz) {

		Deployable part;
		try {
			part = clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		List<Location> positions = ManagerProvider.getManager(ContentManager.class).readTransformations(
						part.getViewName());
		if (positions == null) {
			throw new RuntimeException("Pile of junk?");
		}

		ManagerProvider.getManager(ContentManager.class).recreateFromFile(positions, getEntities(), clazz);

	}

}
