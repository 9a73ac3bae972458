/*
 * Reuses entities of the supported types (currently only Arrow) instead of creating new ones.
 * getEntity moves a pooled instance of the exact requested class into the used list, or creates
 * one by reflection if none is pooled. storeEntity recycles an entity and moves it back to the
 * pool. Every method locks on USED, and the other methods walk that list to detach views, park
 * entities far away, or return a copy of it.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ViewObject;

import java.util.HashSet;
import java.util.Set;

public class EntityPool {

	/**
	 * Only classes listed here are pooled; getEntity throws for any other type and storeEntity
	 * ignores it.
	 */
	private static final Set<Class<? extends Entity>> SUPPORTED_TYPES = new HashSet<Class<? extends Entity>>() {
		private static final long serialVersionUID = 1L;
		{
			add(Arrow.class);
		}
	};

	private static final FastList<Entity> POOL = new FastList<Entity>();
	private static final FastList<Entity> USED = new FastList<Entity>();
	/**
	 * Backing list for the value getUsedEntities returns, so each call overwrites the list handed
	 * out by the previous call.
	 */
	private static final FastList<Entity> USED_COPY = new FastList<Entity>();

	/**
	 * Off-world position where entities are parked when they should not be seen.
	 */
	private static final SimpleVector FAR_AWAY = new SimpleVector(1e5f, 1e6f, 1.1e6f);

	@SuppressWarnings("unchecked")
	public static <T extends Entity> T getEntity(Class<T> type) {
		if (!SUPPORTED_TYPES.contains(type)) {
			throw new RuntimeException("Type not supported: " + type);
		}

		synchronized (USED) {
			int nr = POOL.size();
			for (int i = 0; i < nr; i++) {
				Entity entity = POOL.get(i);
				// Compares exact classes, so a pooled subclass instance is never returned for its
				// parent type.
				if (entity.getClass().equals(type)) {
					POOL.remove(entity);
					USED.add(entity);

					Logger.log("Entity " + entity.getViewName() + " removed from pool!");
					return type.cast(entity);
				}
			}
		}

		try {
			Entity entity = type.newInstance();
			synchronized (USED) {
				USED.add(entity);
			}

			Logger.log("Entity " + entity.getViewName() + " created and returned!");

			return (T) entity;
		} catch (Throwable e) {
			throw new RuntimeException("Unable to create entity of type " + type);
		}
	}

	public synchronized static void storeEntity(Entity entity) {
		if (SUPPORTED_TYPES.contains(entity.getClass())) {
			synchronized (USED) {
				// recycle runs even when the entity is not in USED, but only an entity found there
				// goes back to the pool, so storing it twice adds it once.
				entity.recycle();

				if (USED.remove(entity)) {
					POOL.add(entity);
					Logger.log("Entity " + entity.getViewName() + " back to pool (pool size: " + POOL.size() + "/" + USED.size() + ")");
				}
			}
		}
	}

	public static void removeViews() {
		synchronized (USED) {
			int nr = USED.size();
			for (int i = 0; i < nr; i++) {
				ViewObject view = USED.get(i).getView();
				if (view != null) {
					view.removeFromWorld(view.getWorld());
				}
			}
		}
	}

	public static void hideUnimportantEntities() {
		synchronized (USED) {
			int nr = USED.size();
			for (int i = 0; i < nr; i++) {
				Entity entity = USED.get(i);
				if (entity instanceof AttachableEntity) {
					if (!((AttachableEntity) entity).isAttached()) {
						entity.setPosition(FAR_AWAY);
					}
				}
			}
		}
	}

	public static FastList<Entity> getUsedEntities() {
		synchronized (USED) {
			int nr = USED.size();
			for (int i = 0; i < nr; i++) {
				Entity entity = USED.get(i);
				// A blocked entity is parked far away once Ticker.hasPassed reports the 20000
				// interval elapsed since its block event time.
				if (entity != null && entity.isBlocked() && Ticker.hasPassed(entity.getBlockEventTime(), 20000L)) {
					entity.setPosition(FAR_AWAY);
				}
			}
			USED_COPY.clear();
			USED_COPY.addAll(USED);
			
			return USED_COPY;
		}
	}

}
