/*
 * Creates treasure chest entities and registers them with the inherited entity store. They are
 * either rebuilt from saved transformations or placed through a Placer at the given points.
 * Placement takes a position and a normal-aligned rotation from the placer, then turns each chest
 * about its own up axis by its point's rotation.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Matrix;
import com.threed.jpct.games.rpg.entities.Chest;
import com.threed.jpct.games.rpg.entities.Location;
import com.threed.jpct.games.rpg.util.BoundingBox;
import com.threed.jpct.games.rpg.util.DataContainer;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.views.ChestView;

import java.util.List;

public class Treasury extends AbstractTreasury {

	public Treasury(ViewManager viewManager) {
		super(viewManager);
	}
	
	public void placeTreasureChests(Placer placer, String viewName, Point[] positions, int source, boolean override) {
		
		invalidateSorting();
		
		// Unless override is set, saved transformations keyed by the chest view name plus the
		// source number take precedence. When found, they rebuild the chests and the method
		// returns early.
		if (!override) {
			ContentManager cm = (ContentManager) ManagerProvider.getManager(ContentManager.class);
			
			String prefix = new Chest().getViewName() + source;		
			List<Location> dat = cm.readTransformations(prefix);
			
			if (dat != null) {
				cm.recreateFromFile(dat, getEntities(), Chest.class, source);
				return;
			}
		}

		for (Point p : positions) {

			ChestView view = (ChestView) getView(viewName);
	
			if (view == null) {
				throw new RuntimeException("ChestView '" + viewName + "' not found!");
			}

			BoundingBox dims = new BoundingBox(view.getMesh().getBoundingBox());

			int maskLimit = -1;
			int maskValue = -1;
			boolean digOutside = false;
			boolean digInside = false;
			boolean alignToNormal = true;
			
			// A source of 1 or lower passes the sentinel 1000000, so the height comes from the
			// terrain; higher sources pin the chest at y 70.
			float y = source <= 1 ? 1000000 : 70f;

			DataContainer chestTrans = placer.place(-100000, 500, dims, p, view.getRotationMatrix(),
					maskLimit, maskValue, y, digOutside, digInside, true, alignToNormal); 

			if (chestTrans == null) {
				throw new RuntimeException("Unable to place chest at: " + p);
			}

			Chest chest = new Chest();
			chest.setPosition(chestTrans.trans);
			Matrix rot = chestTrans.rot;
			rot.rotateAxis(rot.getYAxis(), p.getRotation());
			chest.setRotation(rot);
			if (source != -1) chest.setSource(source);
			
			addEntity(chest);
		}

	}

}
