/*
 * Base view manager that tracks the per-frame pickable views and caches the index range of
 * entities from one source in a sorted list. detectEdges computes start (inclusive) and end
 * (exclusive) for a source; flush and entityRemoved reset lastSource so the next call rescans.
 * processPooledEntities lets the subclass choose visible pooled views, then processes each one's
 * entity and view.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.EntityPool;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

public abstract class AbstractViewManager implements ViewManager {
	
	private FastList<ViewObject> visibleFromPool = new FastList<ViewObject>();
	protected FastList<ViewObject> pickables = new FastList<ViewObject>();

	/**
	 * -999 marks that no range is cached.
	 */
	protected int lastSource = -999;
	protected int start = 0;
	protected int end = 0;
	
	public AbstractViewManager() {
	}
	
	@Override
	public void processPooledEntities(AbstractLocation loc, Player caster, long time) {
		FastList<Entity> used = EntityPool.getUsedEntities();
		visibleFromPool.clear();
		// The subclass fills visibleFromPool with the views to update.
		processEntities(used, caster, visibleFromPool, null);
		int amount = visibleFromPool.size();
		for (int n = 0; n < amount; n++) {
			ViewObject bs = visibleFromPool.get(n);
			Entity casterCheck = bs.getCurrentEntity();
			if (casterCheck != null) {
				casterCheck.process(loc, caster, time);
				bs.process(time, null, caster.getPosition());
			}
		}
	}
	
	@Override
	public void unsassignIndoorView(Entity ent) {
		ViewObject bs = ent.getView();

		ShaderProvider sp = ManagerProvider.getManager(ShaderProvider.class);
		if (bs != null) {
			sp.clearShader(bs);
			if (bs.getChild() != null) {
				sp.clearShader(bs.getChild());
			}
		}
		hide(ent);

		if (bs != null) {
			XWorld world = bs.getWorld();
			// Scale is reset to 1 before the view and its collision mesh leave the world.
			bs.setScale(1f);
			bs.removeFromWorld(world);
			if (bs.getCollisionMesh() != null) {
				bs.getCollisionMesh().removeFromWorld(world);
			}
		}
	}
	
	@Override
	public void flush() {
		lastSource = -999;
		start = 0;
		end = 0;
	}
	
	protected void detectEdges(FastList<? extends Entity> objects, int type) {
		// Returns early when the range is cached; an unsorted list leaves the previous start and
		// end untouched.
		if (lastSource == type || !objects.isSorted()) {
			return;
		}

		lastSource = type;
		int amount = objects.size();
		// E.g. sources 1,2,2,3 and type 2 give start 1, end 3; if no entity matches, both stay -1.
		start = -1;
		end = -1;
		for (int i = 0; i < amount; i++) {
			Entity ent = objects.get(i);
			if (ent.getSource() == type) {
				if (start == -1) {
					start = i;
				}
			} else {
				if (start != -1) {
					end = i;
					Logger.log("Borders for type " + type + " are " + start + "/" + end);
					break;
				}
			}
		}
		
		// The run reached the list's end, so end becomes the size.
		if (start != -1 && end == -1) {
			end = amount;
			Logger.log("Borders for type " + type + " are " + start + "/" + end);
		}
	}

	@Override
	public FastList<ViewObject> getPickables() {
		return pickables;
	}
	
	protected void clearPickables() {
		pickables.clear();
	}
	
	@Override
	public void entityRemoved() {
		// Removal can shift indices, so the cached range is invalidated here.
		lastSource = -999;
	}
	
	@Override
	public void newFrame() {
		clearPickables();
	}
}
