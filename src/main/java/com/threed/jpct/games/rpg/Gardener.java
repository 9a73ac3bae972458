/*
 * Rebuilds plants from stored data instead of generating them: populate does nothing, and plant
 * recreates the entities of the given class from the transformations saved under their view name.
 * A template instance of the class supplies that view name, and the content manager fills the
 * given list.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Location;
import com.threed.jpct.games.rpg.util.BoundingBox;
import com.threed.jpct.games.rpg.util.FastList;

import java.util.List;

public class Gardener extends AbstractGardener {

	@Override
	protected <T extends Entity> void populate(Object3D home, Placer placer, Object3D what, Class<T> c, int spacing, FastList<T> list, BoundingBox box) {
		// Nothing to do here...
		return;
	}
	
	// Recreate plants from stored transformations
	@Override
	protected <T extends Entity> void plant(Object3D home, Placer placer, Object3D what, Class<T> c, int spacing, FastList<T> list, boolean grow, boolean patchEverything) {
		Logger.log("Planting...",2);
				
		T template = null;
		
		try {
			// The entity class needs an accessible no-arg constructor; any failure is wrapped in a
			// RuntimeException.
			template = c.newInstance();	
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		List<Location> list2 = ManagerProvider.getManager(ContentManager.class).readTransformations(template.getViewName());
		
		// Missing plant data is fatal rather than leaving the list empty.
		if (list2 == null) {
			throw new RuntimeException("No plant data found!");
		} else {
			// Recreated entities are added to the caller's list, which is the same list passed in.
			ManagerProvider.getManager(ContentManager.class).recreateFromFile(list2, list, c);
		}
	}
	
}
