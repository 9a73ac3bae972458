/*
 * Places bag entities for one source id, either by rebuilding them from stored transformations or
 * by asking a Placer for a free spot at each given point, and registers the bag blueprint with the
 * view manager when constructed. Sorting is invalidated before either path adds entities.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Matrix;
import com.threed.jpct.games.rpg.entities.Bag;
import com.threed.jpct.games.rpg.entities.Location;
import com.threed.jpct.games.rpg.util.BoundingBox;
import com.threed.jpct.games.rpg.util.DataContainer;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.views.BagView;

import java.util.List;

public class GrabBag extends AbstractGrabBag {

	public GrabBag(ViewManager gl) {
		gl.addBlueprint("bag", getBlueprint("bag"));
	}
	
	@Override
	public void placeBags(Placer placer, String texture, Point[] places, int id, boolean force) {
		invalidateSorting();
		if(!force) {
			// Stored data is looked up under the bag view name followed directly by the id; when
			// it exists, the points and texture are ignored.
			List<Location> locs = ManagerProvider.getManager(ContentManager.class).readTransformations(new Bag().getViewName() + ""+id);
			if (locs != null) {
				ManagerProvider.getManager(ContentManager.class).recreateFromFile(locs, getEntities(), Bag.class, id);
				return;
			}
		}
		
		for(Point place : places) {
			BagView bv = getView(texture);
			// A missing view or an unplaceable point aborts the call, leaving bags added for
			// earlier points in place.
			if (bv == null) throw new RuntimeException("BagView '"+texture+"' not found!");
			DataContainer donut = placer.place(-100000, 500, new BoundingBox(bv.getMesh().getBoundingBox()),
					place, bv.getRotationMatrix(), -1, -1, id <= 1 ? 1000000 : 70, false, false, true, false);
			if (donut == null) throw new RuntimeException("Unable to place bag at: "+place);
			Bag bag = new Bag();
			bag.setPosition(donut.trans);
			Matrix rot = donut.rot;
			rot.rotateAxis(rot.getYAxis(), place.getRotation());
			bag.setRotation(rot);
			if (id != -1) {
				bag.setSource(id);
			}
			addEntity(bag);
		}
	}
	
}
