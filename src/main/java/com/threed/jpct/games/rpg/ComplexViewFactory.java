package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.astar.MapProvider;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates multiple views for a given list of entities.
 */
public abstract class ComplexViewFactory<T extends Entity, S extends ViewObject> implements AssignmentListener {

	/**
	 * Shared by every factory instance and subclass, so a blueprint registered through one factory
	 * is visible to all of them; a second put with the same name replaces the first.
	 */
	private static Map<String, Object> views = new HashMap<String, Object>();

	protected FastList<T> entities = new FastList<T>();
	
	private FastList<S> visible = new FastList<S>();
	
	/**
	 * Entities taken out by removeEntity wait here until the next cleanUp hides their views, so
	 * hiding happens inside the processing pass rather than at the moment of removal.
	 */
	private FastList<T> removed = new FastList<T>(1);
	
	/**
	 * Tracks whether the entity list is already in source order; any add or remove must reset it,
	 * or sortEntities would skip a needed re-sort.
	 */
	private boolean sorted = false;

	private boolean multiLevel = false;
	
	public static void put(final String name, final ViewObject view) {
		views.put(name, view);
	}
	
	/**
	 * O(n). Iterates over the entire list and hides each entity's view.
	 */
	public void hideAll(ViewManager viewManager) {		
		// Hides every entity, not only the visible ones, so views are released even for entities
		// that were never in the visible list.
		for (T entity : entities.asList()) {
			viewManager.hide(entity);
		}
		visible.clear();
		// Pending removals are no longer in the entity list, so their views are hidden here as well.
		cleanUp(viewManager);
	}

	/**
	 * Removes the objects from the world and clears the entity list.
	 */
	public void flush(ViewManager viewManager) {
		hideAll(viewManager);
		entities.clear();
	}

	/**
	 * Removes all entities from the list with a source larger than the given
	 * one.<br>
	 * <br>
	 * <b>WARNING:</b> This will invalidate sorting!
	 * 
	 * @param source
	 */
	public void flushIfSourceIsLarger(ViewManager viewManager, int source) {
		FastList<T> remove = new FastList<T>();

		final int size = entities.size();
		// Every entity is hidden and Npcs are unregistered, including the ones that stay; the kept
		// entities get their views back only when a later process call shows them again.
		for (int i = 0; i < size; i++) {
			T entity = entities.get(i);
			if (entity instanceof Npc) {
				((Npc) entity).unregister();
			}
			viewManager.hide(entity);

			// Entities whose source equals the given one are kept; only strictly larger sources
			// are dropped. With source 2, entities at sources 0, 1 and 2 remain and those at 3 are
			// removed.
			if (entity.getSource() <= source) {
				remove.add(entity);			
			}
		}
		visible.clear();
		cleanUp(viewManager);
		invalidateSorting();

		entities.clear();
		entities.addAll(remove);
		Logger.log("Removed " + (size - remove.size()) + " entities from list, " +	entities.size() + " entities remaining!");
	}

	public S getBlueprint(final String blueprint) {
		return (S) views.get(blueprint);
	}

	/**
	 * Sorts the list of entities by their source level, if multi level is
	 * enabled.
	 */
	public void sortEntities() {
		// The flag is set before the multiLevel check, so with multiLevel off the list is marked
		// as sorted without being reordered, and a later setMultiLevel(true) has no effect until
		// something invalidates sorting.
		if (!sorted) {
			sorted = true;
		} else {
			return;
		}
		if (multiLevel) {
			List<T> sorteds = entities.asList();
			Collections.sort(sorteds, new Comparator<T>() {
				public int compare(T o1, T o2) {
					// Ascending by source. The subtraction is only correct while the two sources
					// differ by less than the int range; sources far apart could overflow and flip
					// the order.
					return o1.getSource() - o2.getSource();
				}
			});
			// The sorted copy is written back into the FastList so the list's own sorted flag and
			// contents stay together.
			entities.clear();
			for (T item : sorteds) {
				entities.add(item);
			}
			entities.setSorted(true);
			if (entities.size() > 0) {
				Logger.log("Sorted entities!");
			}
		}
	}

	public void invalidateSorting() {
		if (sorted) {
			sorted = false;
			entities.setSorted(false);
		}
	}
	
	public void process(Player player, AbstractLocation current, ViewManager viewManager, SmokeCloudManager smokeManager, long time) {
		// Order matters: sorting and hiding removed entities must come before processEntities
		// refills the visible list, so a removed entity's view is not processed in this frame.
		sortEntities();
		cleanUp(viewManager);
			
		viewManager.processEntities(entities, player, (FastList) visible, this);
		final int size = visible.size();
		for (int i = 0; i < size; i++) {
			ViewObject view = visible.get(i);
			// A visible view can lack an entity; such views are logged and skipped rather than
			// processed.
			Entity entity = view.getCurrentEntity();
			if (entity != null) {
				entity.process(current, player, time);
				view.process(time, smokeManager, player.getPosition());
			} else {
				Logger.log("View " + view.getClass().getSimpleName() + " has no entity attached!?");
			}
		}
	}
	
	/**
	 * Hides the views of the entities that were removed before (see
	 * removeEntity).
	 */
	protected void cleanUp(ViewManager viewManager) {
		if (removed.size() > 0) {
			for (int i = 0; i < removed.size(); i++) {
				viewManager.hide(removed.get(i));
			}
			removed.clear();
		}
	}
	
	public FastList<ViewObject> getVisibleObjects() {
		// Double cast through the raw type, since FastList<S> is not a FastList<ViewObject> under
		// Java generics; callers get the same list instance, not a copy.
		return (FastList<ViewObject>) (FastList) visible;
	}
	
	public S getView(String source) {
		return (S) views.get(source);
	}

	/**
	 * Marks all entities of the given level as blocked in the map.
	 */
	public void markBlocks(MapProvider mapProvider, ViewManager viewManager, Level level) {
		FastList<T> list = new FastList<T>();
		for (int i = 0; i < entities.size(); i++) {
			T entity = entities.get(i);
			// Only entities whose source matches the level's entity source exactly are marked.
			if (entity.getSource() == level.getEntitySource()) {
				list.add(entity);				
			}
		}					
		mark(mapProvider, list, viewManager);
	}
	
	public void markBlocks(MapProvider mapProvider, ViewManager viewManager) {
		mark(mapProvider, entities, viewManager);
	}
	
	public void setCollisionMode(boolean mode) {
		final int size = visible.size();
		for (int i = 0; i < size; i++) {
			visible.get(i).setCollisionMode((mode) ? 1 : 0);
		}
	}
	
	public void setCollisionMeshMode(boolean mode) {
		final int size = visible.size();
		for (int i = 0; i < size; i++) {
			visible.get(i).setCollisionMeshMode(mode);
		}
	}

	private void mark(MapProvider mapProvider, FastList<T> list, ViewManager viewManager) {
		// Returns early on an empty list, so no map access happens at all in that case.
		if (list.size() == 0) return;

		final int size = list.size();
		for (int i = 0; i < size; i++) {
			mapProvider.markAsBlocked(list.get(i), viewManager);
		}
	}

	/**
	 * (Slightly) optimized version offering to collect all entities of a
	 * certain type.
	 * 
	 * @param type
	 */
	public FastList<T> getEntities(Class<? extends T> type) {
		// A null type yields null rather than an empty list; callers must check for it.
		if (type == null) return null;
		FastList<T> result = new FastList<T>();
		
		final int size = entities.size();
		for (int i = 0; i < size; i++) {
			T entity = entities.get(i);
			// Exact class match: subclasses of the given type are not collected.
			// getEntitiesByClass uses isInstance instead and does include them.
			if (type.equals(entity.getClass())) {
				result.add(entity);
			}
		}
		
		return result;
	}

	/**
	 * Returns all entities of a given type from a given level (source). Best
	 * don't use it too often!
	 * 
	 * @param type
	 * @param source
	 */
	public FastList<T> getEntities(Class<? extends T> type, int source) {
		if (type == null) return null;
		FastList<T> result = new FastList<T>();
		
		final int size = entities.size();
		for (int i = 0; i < size; i++) {
			T entity = entities.get(i);
			if (type.equals(entity.getClass()) && entity.getSource() == source) {
				result.add(entity);
			}
		}
		
		return result;
	}

	/**
	 * Returns all entities of a given type from a given level (source). Best
	 * don't use it too often!
	 * 
	 * @param type
	 * @param source
	 */
	public <H extends T> FastList<H> getEntitiesByClass(Class<? extends H> type, int source) {
		if (type == null) return null;
		FastList<H> result = new FastList<H>();
		
		final int size = entities.size();
		for (int i = 0; i < size; i++) {
			T entity = entities.get(i);
			// Unlike the other lookups, this matches subclasses too, and the cast gives the caller
			// a list typed to H.
			if (type.isInstance(entity) &&  entity.getSource() == source) {
				H mh = type.cast(entity);
				result.add(mh);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the first instance of the given class or null.
	 * @param type
	 * @param source
	 */
	public T getFirstEntity(Class<? extends T> type, int source) {
		if (type == null) return null;
		
		final int size = entities.size();
		for (int i = 0; i < size; i++) {
			T entity = entities.get(i);
			// Exact class match as in getEntities; the first hit in list order wins, which depends
			// on whether the list is currently sorted.
			if (type.equals(entity.getClass()) && entity.getSource() == source) {
				return entity;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the entity list itself, without filtering or copying.
	 */
	public FastList<T> getEntities() {
		return entities;
	}
	
	public void addEntity(T entity) {		
		// Adding breaks source order, so the next process call has to sort again.
		if (sorted) {
			sorted = false;
			entities.setSorted(false);
		}
		
		entities.add(entity);
	}
	
	public void addEntity(int pos, T entity) {		
		if (sorted) {
			sorted = false;
			entities.setSorted(false);
		}
		
		entities.add(pos, entity);
	}
	
	public int size() {
		return entities.size();
	}
	
	public void removeEntity(T entity) {
		//make sure it's gone
		entities.remove(entity);		
		
		// Entities without a view are not queued, because cleanUp would have nothing to hide for
		// them.
		if (entity.getView() != null) {			//the view will be hidden in the next cleanUp
			removed.add(entity);
		}		
				
		invalidateSorting();
	}
	
	/**
	 * Does NOT clear this list! Will be overwritten permanently by the factory!
	 */
	public FastList<S> getVisible() {
		// Returned directly; processEntities refills this same list each frame, so its contents
		// change under any caller that keeps it.
		return visible;
	}

	public void setMultiLevel(boolean multiLevel) {
		this.multiLevel = multiLevel;
	}
	
	public boolean isMultiLevel() {
		return multiLevel;
	}
	
	@Override
	public void hasBeenAssigned(ViewObject assignee) {
		//nothing by default
	}
	
}
