/*
 * Manages collectible gold nuggets. A static block builds a single nugget view with a base texture
 * and a second texture layer, shifting the mesh so its centre sits at the origin. A COLLECTED
 * broadcast for a nugget removes that entity. restore hides and drops the current nuggets, then
 * loads the saved list. persist writes nothing itself, while getPersistableChildren exposes the
 * nuggets so they are saved as children.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.entities.Nugget;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.event.BroadcastReceiver;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableFactory;
import com.threed.jpct.games.rpg.persistence.PersistableList;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.NuggetView;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractGoldMine extends ComplexViewFactory<Nugget, NuggetView> implements Persistable, BroadcastReceiver {

	static {
		TextureManager tm = TextureManager.getInstance();
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
		tm.addTexture("nugget", cm.readTexture("nugget2.jpg"));
		tm.addTexture("nugget2", cm.readTexture("envmap.jpg"));
		NuggetView nuggt = new NuggetView(cm.readViewObject("nugget.obj", 0.1f, 0f));

		TextureInfo ti = new TextureInfo(tm.getTextureID("nugget"));
		ti.add(tm.getTextureID("nugget2"), 4);
		nuggt.setTexture(ti);

		// The centre is negated and applied as a translation, then baked into the mesh, so the
		// model's centre ends up at the origin.
		nuggt.calcCenter();
		SimpleVector center = nuggt.getCenter();
		center.scalarMul(-1f);

		nuggt.translate(center);
		nuggt.translateMesh();
		nuggt.clearTranslation();
		nuggt.compile();
		nuggt.build();

		put("nugget", nuggt);
	}

	@Override
	public void process(BroadcastEvent event, Player player) {
		if (event.getType() == BroadcastEvent.COLLECTED) {
			if (event.getEntity() != null && event.getEntity() instanceof Nugget) {
				removeEntity((Nugget) event.getEntity());
			}
		}
	}

	@Override
	public void restore(RestorerStream ris, PersistenceContext pc) throws Exception {
		// Skips the name entry stored for this object before reading the nugget list that follows.
		ris.skipName();
		FastList<Nugget> nuggets = getEntities();
		int size = nuggets.size();

		Logger.log("Hiding " + size + " nuggets...!");

		// Each nugget is hidden in the view manager before the list is cleared, so no view stays
		// tied to an entity that is gone.
		for (int i = 0; i < size; i++) {
			pc.getViewManager().hide(nuggets.get(i));
		}

		nuggets.clear();

		Logger.log("Updating nuggets...");

		// The next stored object is cast to a PersistableList; when it is null or empty the nugget
		// list stays empty.
		PersistableList lis = (PersistableList) Restorer.restoreNext(ris, pc);
		if (lis != null && lis.size() > 0) {
			Iterator<Persistable> it = lis.iterator();
			while (it.hasNext()) {
				nuggets.add((Nugget) it.next());
			}
		} else {
			return;
		}
	}

	@Override
	public void persist(PersistorStream ros) throws Exception {
		
		//NOP...
		
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		return PersistableFactory.getPersistableList(getEntities().asList());		
	}

}
