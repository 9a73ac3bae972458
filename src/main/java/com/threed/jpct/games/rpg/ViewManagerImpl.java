/*
 * Assigns renderable views to game entities and takes them back, based on distance, view angle and
 * level source, so that views are reused and fewer need to be cloned. processEntities walks a
 * range of entities (narrowed by detectEdges when the list is sorted, using inherited start/end
 * fields). It hides entities that are out of range or from a foreign source and gives visible ones
 * a view through getView, fading it, setting its collision mode and recording it in fillList and
 * pickables. Detached views go into per-view-name pools; when a pool is empty, a blueprint
 * registered with addBlueprint is cloned. setCurrentWorld must be called before processEntities.
 * Scratch vectors and distanceCache are shared across calls.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.entities.AttachableEntity;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.EntityGroup;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.WarriorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewManagerImpl extends com.threed.jpct.games.rpg.AbstractViewManager {

	/**
	 * Pools keyed by view name; hide and processEntities push detached views here, and getView
	 * pops the last one before cloning anything.
	 */
	private Map<String, FastList<ViewObject>> viewPool = new HashMap<String, FastList<ViewObject>>();

	/**
	 * Prototype views keyed by view name, cloned whenever the matching pool is empty; addBlueprint
	 * rejects a second entry under the same name.
	 */
	private Map<String, ViewObject> blueprints = new HashMap<String, ViewObject>();

	private XWorld world = null;

	/**
	 * Incremented each time a view is attached to an entity and decremented each time one is
	 * detached; only reported by getStats.
	 */
	private int viewCount = 0;

	/**
	 * Holds the camera-to-object offset inside isVisible so it can be angle-tested without
	 * allocating.
	 */
	private SimpleVector tmp1 = new SimpleVector();

	/**
	 * Receives the third row of the player rotation matrix, used as the facing direction in
	 * isVisible.
	 */
	private SimpleVector tmp3 = new SimpleVector();

	/**
	 * gv1 and gv2 hold a group centre and the player position with y set to 0, so group skipping
	 * uses horizontal distance only.
	 */
	private SimpleVector gv1 = new SimpleVector();

	private SimpleVector gv2 = new SimpleVector();

	/**
	 * Squared camera distance from the latest isVisible call, or -1 when not computed for the
	 * current entity, in which case fade measures the distance itself.
	 */
	private float distanceCache = -1f;

	/**
	 * Upper bound on the angle between the facing direction and the offset to an object; it is
	 * scaled per entity by getAngleMul.
	 */
	private float viewAngle = (float) Math.toRadians(60.00);

	private ShaderProvider shaderProvider = null;

	private long lastStats = 0;

	/**
	 * Stored squared; the default 2.25E06 is 1500 squared, so anything nearer than 1500 units is
	 * visible regardless of angle.
	 */
	private float incDistanceSquared = 2.25E06f;

	/**
	 * lastViewList and lastViewListName form a one-entry cache for getViewPool, skipping the map
	 * lookup for runs of entities with the same view name.
	 */
	private FastList<ViewObject> lastViewList = null;

	private String lastViewListName = null;

	/**
	 * A single instance reused and returned by every processEntities call, so callers should read
	 * it before the next call.
	 */
	private ListPosition listPosition = new ListPosition();

	public ViewManagerImpl() {
		shaderProvider = ManagerProvider.getManager(ShaderProvider.class);
	}

	/**
	 * Sets the current world object.
	 * 
	 * @param w
	 *            the new world
	 */
	public void setCurrentWorld(XWorld w) {
		this.world = w;
	}

	/**
	 * Sets the distance in which all entities will get a view for sure...
	 * 
	 * @param distance
	 *            the distance in which all entities will get a view for sure
	 */
	public void setIncludingDistance(float distance) {
		this.incDistanceSquared = distance * distance;
	}

	/**
	 * If the entity already has a view, moves that view into the current world when it lives
	 * elsewhere. Otherwise it pops the last pooled view or clones the blueprint, applies shaders,
	 * resets and attaches it, notifies the listener and counts it. Returns null only when the pool
	 * held a null entry, and throws when no blueprint exists for the view name.
	 */
	private ViewObject getView(Entity entity, AssignmentListener listener) {
		ViewObject check = entity.getView();
		if (check != null) {
			XWorld actual = check.getWorld();
			if (actual != world) {
				if (actual != null) {
					check.removeFromWorld(actual);
					check.readdToWorld(world);
					Logger.log("View #" + check.getID() + " for entity "
							+ entity.getViewName() + " removed from the old world and added to the new world!");
				} else {
					check.readdToWorld(world);
					Logger.log("View #" + check.getID() + " for entity "
							+ entity.getViewName() + " added to the new world!");
				}
			}
		}

		ViewObject view = entity.getView();

		if (view == null) {
			FastList<ViewObject> pool = getViewPool(entity);
			if (pool.size() > 0) {
				// Takes from the end, so the most recently pooled view is reused first and the
				// removal shifts nothing.
				view = pool.remove(pool.size() - 1);
				if (view == null) {
					Logger.log("Object is null, but it's actually not supposed to...ignoring call!", 1);
					return null;
				}
				XWorld actual = view.getWorld();
				if (actual != null && actual != world) {
					view.removeFromWorld(actual);
				}
				if (view.getWorld() == null) {
					view.readdToWorld(world);
				}
			} else {
				ViewObject prototype = blueprints.get(entity.getViewName());
				if (prototype == null) {
					throw new RuntimeException("No view defined for " + entity.getViewName() + "!");
				}
				// The prototype is set to scale 1 before cloning so each clone starts unscaled.
				prototype.setScale(1f);
				view = prototype.createClone();
				view.postCreate(entity);
				view.setName(entity.getViewName() + view.getID());
				view.addToWorld(world, prototype);
			}
			shaderProvider.setShader(entity, view);
			shaderProvider.setShader(entity, view.getChild());
			view.reset(entity);
			entity.attachView(view);

			if (listener != null) {
				listener.hasBeenAssigned(view);
			}

			viewCount++;
		}

		return view;

	}

	/**
	 * maxDist, the bounding box and the omni flag all come from the first entity, so every entity
	 * in the list is tested against that one range. Entities outside the x/z box or inactive lose
	 * their views; the others are hidden or given views depending on isVisible, unless omni and
	 * fillList is null, in which case the angle test is skipped.
	 */
	public ListPosition processEntities(FastList<? extends Entity> entities, Player player,
			FastList<ViewObject> fillList, AssignmentListener listener) {
		int start = 0;
		int end = entities.size();

		if (world == null) {
			throw new RuntimeException("No world has been set!");
		}

		if (fillList != null) {
			fillList.clear();
		}

		if (entities.size() == 0) {
			listPosition.start = 0;
			listPosition.end = 0;
			return listPosition;
		}

		// On a sorted list, detectEdges narrows the loop to [start, end); on an unsorted list the
		// whole list is walked.
		if (entities.isSorted()) {
			detectEdges(entities, player.getCurrentLevel().getEntitySource());
			start = this.start;
			end = this.end;
		}

		listPosition.start = start;
		listPosition.end = end;

		if (end != 0) {
			SimpleVector pp = player.getPosition();
			Matrix pm = player.getRotation();

			Entity test = entities.get(0);
			float maxDist = test.getMaxDistance();

			// Cap the view distance in dungeon mode
			if (player.isDungeonMode()) {
				maxDist = Math.min(maxDist, 1420f);
			}

			float maxDistSquare = maxDist * maxDist;
			float minX = pp.x - maxDist;
			float maxX = pp.x + maxDist;
			float minZ = pp.z - maxDist;
			float maxZ = pp.z + maxDist;

			boolean omni = test.isOmni();
			tmp3.x = pm.get(2, 0);
			tmp3.y = pm.get(2, 1);
			tmp3.z = pm.get(2, 2);

			int source = player.getCurrentLevel().getEntitySource();

			int part = -1;

			for (int x = start; x < end; x++) {
				Entity entity = entities.get(x);
				float maxCollisionDistanceSquare = entity.getCollisionDistanceSquare();

				// Source filter: with level source 1, entities of source 2 or higher are hidden.
				// With any other level source, entities of source 0 or 1 are hidden. Then a
				// nonzero source must equal the level's, e.g. level 3 hides an entity of source 2
				// but keeps one of source 3.
				int s = entity.getSource();
				if (entity.isSourceless()) {
					// No further checks required...
				} else if (source == 1 && s >= 2) {
					hide(entity);
					continue;
				} else if (source != 1 && s <= 1) {
					hide(entity);
					continue;
				} else if (s != 0 && source != s) {
					hide(entity);
					continue;
				}

				SimpleVector pos = entity.getPosition();

				float angle = viewAngle;
				angle *= entity.getAngleMul();

				boolean ignore = entity.isIgnoreAngle();

				if (!entity.isActive() || (pos.x < minX || pos.x > maxX || pos.z < minZ || pos.z > maxZ)) {
					ViewObject oldView = entity.getView();
					if (oldView != null) {
						entity.detachView();
						getViewPool(entity).add(oldView);
						oldView.hide();
						viewCount--;
						if (entity.hasChildren()) {
							hide(entity.getChildEntities());
						}
					}

					// part remembers the last group tested, so a group is distance-checked once
					// per run of its members rather than once per entity.
					EntityGroup group = entity.getGroup();
					if (group != null && group.getNumber() != part) {
						part = group.getNumber();
						gv1.set(group.getCenter());
						gv2.set(player.getPosition());
						gv1.y = 0;
						gv2.y = 0;

						float dist = gv2.distance(gv1);
						if (dist > entity.getMaxDistance() * 2) {
							// Skip the rest of this far away group
							x = group.getEnd() - 1;
							// The hidden flag makes this detach pass run once per far group until
							// one of its members gets a view again and clears the flag.
							if (!group.isHidden()) {
								ArrayList<Entity> list = group.getEntities();
								int anz = list.size();
								for (int i = 0; i < anz; i++) {

									Entity ent = list.get(i);
									ViewObject groupView = ent.getView();

									if (groupView != null) {
										ent.detachView();
										getViewPool(ent).add(groupView);
										groupView.hide();
										viewCount--;
										if (ent.hasChildren()) {
											hide(ent.getChildEntities());
										}
									}

								}
								group.setHidden(true);
							}
						}
					}
				} else {
					// Cleared so fade does not reuse the squared distance of the previous entity;
					// the omni branch never calls isVisible.
					distanceCache = -1;
					if (omni && fillList == null) {
						// This path passes no listener, so assignments made here are not reported.
						ViewObject view = getView(entity, null);
						if (view != null) {
							fade(view, entity, pp, maxDist, pos);
							view.setCurrentEntity(entity);
						}
					} else {
						// The entity's ignore-angle flag is passed as isVisible's all-directions
						// switch.
						if (!isVisible(angle, pp, tmp3, pos, maxDistSquare, ignore)) {
							hide(entity);
						} else {
							ViewObject view = getView(entity, listener);
							fade(view, entity, pp, maxDist, pos);
							view.setCurrentEntity(entity);

							// distanceCache is the squared distance just stored by isVisible,
							// compared with the squared collision distance; -1 means the entity
							// has no collision range.
							if (maxCollisionDistanceSquare != -1f && entity.isCollider()) {
								if (distanceCache <= maxCollisionDistanceSquare) {
									view.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
								} else {
									view.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
								}
							} else {
								view.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
							}

							if (fillList != null) {
								fillList.add(view);
							}

							if (entity.isPickable()) {
								pickables.add(view);
							}

							EntityGroup group = entity.getGroup();
							if (group != null) {
								group.setHidden(false);
							}
						}
					}
				}

			}
		}

		// Prints statistics at most once per 10000 ticker units, and only in non-release builds.
		if (Ticker.hasPassed(lastStats, 10000)) {
			lastStats = Ticker.getTime();
			if (!Settings.RELEASE_VERSION) {
				System.out.println(this.getStats());
				Logger.log(MemoryUtil.getMem(), 1);
			}
		}

		return listPosition;
	}

	public void processEntities(FastList<? extends Entity> entities, Player player) {
		processEntities(entities, player, null, null);
	}

	/**
	 * Used for interiors: returns an existing view unchanged. Otherwise it takes the first pooled
	 * view that has no current entity, or clones the blueprint into ixWorld. It forces the entity
	 * active and the view visible, colliding and at transparency -1. Unlike getView, it picks
	 * shaders by view type and notifies no listener.
	 */
	public ViewObject assignIndoorView(XWorld ixWorld, Entity entity) {

		if (entity.getView() != null) {
			Logger.log("Entity " + entity + " already has a view assigned!");
			return entity.getView();
		}

		ViewObject view = null;
		FastList<ViewObject> pool = getViewPool(entity);
		int anz = pool.size();
		for (int i = 0; i < anz; i++) {
			ViewObject ob = pool.get(i);
			if (ob.getCurrentEntity() == null) {
				pool.remove(i);
				view = ob;
				break;
			}
		}

		if (view != null) {
			XWorld actual = view.getWorld();
			if (actual != null && actual != ixWorld) {
				view.removeFromWorld(actual);
			}
			if (view.getWorld() == null) {
				view.readdToWorld(ixWorld);
			}
		} else {
			ViewObject prototype = blueprints.get(entity.getViewName());
			if (prototype == null) {
				throw new RuntimeException("No view defined for " + entity.getViewName() + "!");
			}
			prototype.setScale(1f);
			view = prototype.createClone();
			view.postCreate(entity);
			view.setName(entity.getViewName() + view.getID());
			view.addToWorld(ixWorld, prototype);
		}

		if (view instanceof WarriorView) {
			shaderProvider.setShader("interior", view);
			shaderProvider.setShader("interior", view.getChild());
		} else {
			shaderProvider.setShader("interior_npc", view);
			shaderProvider.setShader("interior_npc", view.getChild());
		}
		view.reset(entity);
		entity.attachView(view);
		entity.setActive(true);
		view.setVisibility(true);
		view.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		view.setTransparency(-1);
		viewCount++;

		return view;

	}

	/**
	 * Creates an empty pool the first time a view name is seen, so callers never receive null.
	 */
	private FastList<ViewObject> getViewPool(Entity entity) {

		String name = entity.getViewName();

		if (name.equals(lastViewListName)) {
			return lastViewList;
		}

		FastList<ViewObject> pool = viewPool.get(name);
		if (pool == null) {
			pool = new FastList<ViewObject>();
			viewPool.put(entity.getViewName(), pool);
		}

		lastViewList = pool;
		lastViewListName = name;

		return pool;
	}

	/**
	 * Shows the view and sets its transparency. For fadeable entities beyond 70% of maxDist,
	 * opacity falls linearly to 0 at maxDist, starting from the entity transparency or 80 when
	 * that is negative. Example: maxDist 1000, maxVis 700, dist 850, alpha -1 gives (150/300)*80 =
	 * 40.
	 */
	private void fade(ViewObject view, Entity entity, SimpleVector pp, float maxDist, SimpleVector pos) {
		view.show();
		int alpha = entity.getTransparency();
		if (entity.isFadeable()) {
			float dist;
			if (distanceCache == -1f) {
				float dx = pos.x - pp.x;
				float dy = pos.y - pp.y;
				float dz = pos.z - pp.z;
				dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
			} else {
				dist = (float) Math.sqrt(distanceCache);
			}
			dist = Math.min(dist, maxDist);
			float maxVis = maxDist * 0.7f;
			if (dist > maxVis) {
				float value = 80f;
				if (alpha < 0) {
					value = 80;
				} else {
					value = alpha;
				}
				int op = (int) Math.min(((maxDist - dist) / (maxDist - maxVis)) * value, value);
				view.setTransparency(op);
			} else {
				view.setTransparency(alpha);
			}
			return;
		}
		view.setTransparency(alpha);
	}

	/**
	 * Returns the entity's view to its pool and recurses into child entities so attached children
	 * lose their views too; does nothing when the entity has no view.
	 */
	public void hide(Entity entity) {
		ViewObject oldView = entity.getView();
		if (oldView != null) {
			entity.detachView();
			getViewPool(entity).add(oldView);
			oldView.hide();
			viewCount--;
			if (entity.hasChildren()) {
				hide(entity.getChildEntities());
			}
		}
	}

	/**
	 * Tolerates a null child list.
	 */
	private void hide(List<AttachableEntity> list) {

		if (list != null) {
			int anz = list.size();
			for (int i = 0; i < anz; i++) {
				hide(list.get(i));
			}
		}
	}

	/**
	 * maxDist arrives already squared, so it is compared with distSquare directly. Side effect:
	 * distanceCache is set to the squared distance on every call, which processEntities and fade
	 * rely on afterwards.
	 */
	private boolean isVisible(float viewAngle, SimpleVector pp, SimpleVector pl, SimpleVector pos, float maxDist,
			boolean omni) {

		// Fast test by using the distance between camera and object
		float x = pos.x - pp.x;
		float y = pos.y - pp.y;
		float z = pos.z - pp.z;
		float distSquare = x * x + y * y + z * z;
		distanceCache = distSquare;
		if (distSquare < incDistanceSquared) {
			// If it is this close, it's always visible
			return true;
		} else {
			if (distSquare < maxDist) {
				// It's close enough
				if (omni) {
					// ...and can be seen from all directions...
					return true;
				} else {
					// ...so check if it is in the viewing frustum...
					float angle;
					tmp1.set(x, y, z);
					angle = tmp1.calcAngleFast(pl);
					if (Math.abs(angle) < viewAngle) {
						// ...yes...
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Reads world.getSize, so the world must have been set first.
	 */
	public String getStats() {
		String ret = "ViewManager statistics\n---------------------------------------\n";
		ret += "Views in use: " + viewCount;
		ret += "\nNumber of pools: " + viewPool.size();
		Iterator<Map.Entry<String, FastList<ViewObject>>> it = viewPool.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, FastList<ViewObject>> entry = it.next();
			ret += "\n\tPool for '" + entry.getKey() + "': " + entry.getValue().size();
		}
		ret += "\nNumber of blue prints: " + blueprints.size();
		ret += "\nWorld size: " + world.getSize();
		ret += "\n";
		return ret;
	}

	public void addBlueprint(String name, Object3D mesh) {
		addBlueprint(name, new ViewObject(mesh));
	}

	/**
	 * Locks the blueprint mesh after storing it; registering a name twice throws.
	 */
	public void addBlueprint(String name, ViewObject view) {
		if (blueprints.containsKey(name)) {
			throw new RuntimeException("View " + name + " already defined!");
		}
		blueprints.put(name, view);
		view.getMesh().setLocked(true);
	}

	@Override
	public ViewObject getBlueprint(String name) {
		return blueprints.get(name);
	}

}
