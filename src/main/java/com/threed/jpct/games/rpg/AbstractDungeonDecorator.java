package com.threed.jpct.games.rpg;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.PolygonManager;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.UniqueEntityCode;
import com.threed.jpct.games.rpg.entities.dungeon.Ceiling;
import com.threed.jpct.games.rpg.entities.dungeon.CorneredCeiling;
import com.threed.jpct.games.rpg.entities.dungeon.Door;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonPart;
import com.threed.jpct.games.rpg.entities.dungeon.HorizontalCeiling;
import com.threed.jpct.games.rpg.entities.dungeon.VerticalCeiling;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.texture.MiscTextures;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.TextureUtils;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.dungeon.DungeonKeeper;
import com.threed.jpct.games.rpg.views.dungeon.DungeonPartView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Factory for dungeon parts and their views. The static block registers textures once per class
 * load; texturesAdded and viewsAdded are shared by all instances.
 */
public abstract class AbstractDungeonDecorator extends
		ComplexViewFactory<DungeonPart, DungeonPartView> {

	protected static boolean texturesAdded = false;
	protected static boolean viewsAdded = false;

	private Matrix tmpMat = new Matrix();

	private SimpleVector vert = new SimpleVector();

	private SimpleVector normal = new SimpleVector();

	static {
		TextureConfig con1 = new TextureConfig(false, false, true, false);		
		TextureConfig con2 = new TextureConfig(true, true, true, false);
		
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
	
		TextureUtils.add("smoke", cm.readTexture("smoke.jpg", con1));
		TextureUtils.add("torch.png", cm.readTexture("torch.png", con2));
		TextureUtils.add("fire", MiscTextures.FIRE);
		TextureUtils.add("crystal", MiscTextures.CRYSTAL);
		TextureUtils.add("lever", MiscTextures.LEVER);
		TextureUtils.add("skeleton", cm.readTexture("skeleton.jpg", con2));
	}

	/**
	 * Re-sorts the dungeon parts spatially.
	 */
	public void sort() {
		// The second argument is passed to the sorter as is; its meaning is defined by
		// SpatialSorter.
		SpatialSorter.reSort(getEntities(), 8);
	}

	/**
	 * Optimizes the dungeon layout by finding adjacent ceiling parts and
	 * merging them into larger ceiling parts.
	 */
	public void optimize() {
		// Merges plain (non "rough") ceilings in three passes: first corners of three cells, then
		// pairs along z, then pairs along x. Earlier passes take priority because every part they
		// consume goes into removed.
		FastList<DungeonPart> els = getEntities();
		int size = els.size();

		FastList<DungeonPart> ceils = new FastList<DungeonPart>();
		Map<Integer, DungeonPart> map = new HashMap<Integer, DungeonPart>();

		for (int i = 0; i < size; i++) {
			DungeonPart part = els.get(i);
			if (part instanceof Ceiling && !part.getViewName().startsWith("rough")) {
				// Keys are z * 1000 + x, so they stay unique only while grid x lies in 0..999; for
				// example x=5, z=3 gives 3005.
				map.put(getKey(part), part);
				ceils.add(part);
			}
		}

		
		Set<DungeonPart> removed = new HashSet<DungeonPart>();
		
		int counter = 0;
		for (int i = 0; i < ceils.size(); i++) {			
			DungeonPart part = ceils.get(i);
			int key1 = getKey(part.getGridX() + 1, part.getGridZ());
			DungeonPart part1 = map.get(key1);
			int key2 = getKey(part.getGridX(), part.getGridZ() + 1);
			DungeonPart part2 = map.get(key2);
			// The corner is built from a part, its +x neighbour and its +z neighbour. A cell
			// already used as a neighbour cannot start another corner.
			if (!removed.contains(part) && part1 != null && part2 != null && !removed.contains(part1) && !removed.contains(part2)) {

				map.remove(key1);
				map.remove(key2);

				// FastList.remove is called per part, and the merged part is appended, so the
				// order of els changes; call sort() afterwards if spatial order matters.
				els.remove(part);
				els.remove(part1);
				els.remove(part2);

				DungeonPart part3 = new CorneredCeiling();
				els.add(part3);

				part3.setGridX(part.getGridX());
				part3.setGridZ(part.getGridZ());
				part3.setPosition(part.getPosition());
				part3.setSource(part.getSource());

				removed.add(part1);
				removed.add(part2);
				removed.add(part);
				
				// Three parts become one, which is a net reduction of two.
				counter += 2;
			}
		}

		for (int i = 0; i < ceils.size(); i++) {
			DungeonPart part = ceils.get(i);
			if (!removed.contains(part)) {
				int key = getKey(part.getGridX(), part.getGridZ() + 1);
				DungeonPart part1 = map.get(key);

				if (part1 != null && !removed.contains(part1)) {
					// Only the neighbour's key is dropped from the map; the part's own key stays,
					// but it is now in removed and is filtered out by the checks.
					map.remove(key);

					els.remove(part);
					els.remove(part1);

					DungeonPart part2 = new VerticalCeiling();
					els.add(part2);

					part2.setGridX(part.getGridX());
					part2.setGridZ(part.getGridZ());
					part2.setPosition(part.getPosition());
					part2.setSource(part.getSource());

					removed.add(part1);
					removed.add(part);
					counter++;
				}
			}
		}

		for (int i = 0; i < ceils.size(); i++) {			
			DungeonPart part = ceils.get(i);
			int key1 = getKey(part.getGridX() + 1, part.getGridZ());
			DungeonPart part1 = map.get(key1);
			// Both the part itself and its +x neighbour are checked against removed in this pass.
			if (!removed.contains(part) && part1 != null && !removed.contains(part1)) {
				

				map.remove(key1);

				els.remove(part);
				els.remove(part1);

				DungeonPart part2 = new HorizontalCeiling();
				els.add(part2);

				part2.setGridX(part.getGridX());
				part2.setGridZ(part.getGridZ());
				part2.setPosition(part.getPosition());
				part2.setSource(part.getSource());

				removed.add(part1);
				removed.add(part);
				
				counter++;
			}
		}

		Logger.log("Optimized dungeon layout, " + counter + " entities removed!");
	}
	
	private int frameCount = 0;
	
	private int count = 0;

	/**
	 * Part of a simple culling method. This one tests, if a dungeonPart faces
	 * away from the player. The first triangle and, in strict mode, the last
	 * triangle are tested per dungeon part. If a tested triangle faces away
	 * from the player, the part is considered not visible from the players
	 * perspective and is hidden. This can be used to eliminate wall backfaces
	 * and platform underfaces.
	 * 
	 * @param fb
	 *            the frame buffer
	 * @param player
	 *            the player. The player sees from his position.
	 * @param xw
	 *            the XWorld instance
	 * @param vm
	 *            the view manager
	 * @param part
	 *            the class of the entities to process
	 * @param strict
	 *            if this is true, not only the first, but also the last polygon
	 *            is checked. If either is facing away from the player, the part
	 *            is culled away.
	 */
	public void removeHiddenEntities(FrameBuffer fb, Player player,
			XWorld xw, ViewManager vm, Class<?> part, boolean strict) {
		// Only currently visible view objects are tested, and each hit is hidden for this frame.
		// The count field collects totals for the periodic log.
		FastList<ViewObject> vos = getVisibleObjects();
		int size = vos.size();
		for (int i = 0; i < size; i++) {
			ViewObject vo = vos.get(i);
			Entity ent = vo.getCurrentEntity();
			if (ent.getClass().equals(part)) {
				vo.getWorldTransformation(tmpMat);
				PolygonManager pm = vo.getPolygonManager();
				// Polygon 1 is used as the first triangle. A positive dot product of (vertex -
				// player) and the normal means the face points away from the player.
				normal = pm.getTransformedNormal(1, tmpMat, normal);
				vert = pm.getTransformedVertex(1, 1, tmpMat, vert);
				vert.sub(player.getPosition());
				float dot = vert.calcDot(normal);
				if (dot > 0) {					
					vo.setVisibility(false);
					count++;
				} else if (strict) {
					int maxPoly = pm.getMaxPolygonID();
					// The last polygon ID is getMaxPolygonID() - 1.
					int poly = maxPoly - 1;
					normal = pm.getTransformedNormal(poly, tmpMat, normal);
					vert = pm.getTransformedVertex(poly, 1, tmpMat, vert);
					vert.sub(player.getPosition());
					dot = vert.calcDot(normal);
					if (dot > 0) {
						vo.setVisibility(false);
						count++;
					}
				}
			}
		}
		
		// Logs every 300 calls. The division is an integer division, so the average is truncated,
		// e.g. 899 / 300 gives 2.
		if (++frameCount >= 300) {
			Logger.log("Average # of removed " + part.getSimpleName() + ": " + (count / frameCount));
			frameCount = 0;
			count = 0;
		}	
		
	}

	public void addBlueprints(ViewManager vm) {
		// Blueprints are added only once per class load, regardless of which instance or
		// ViewManager calls this.
		if (viewsAdded) {
			return;
		}

		viewsAdded = true;
		DungeonKeeper.addBluePrints(vm);
	}

	private int getKey(DungeonPart part) {
		return getKey(part.getGridX(), part.getGridZ());
	}

	private int getKey(int x, int z) {
		return z * 1000 + x;
	}

	public abstract int getPlatformTransparency();

	public Door getExit(Dungeon parent) {
		int size = entities.size();
		for (int i = 0; i < size; i++) {			
			Entity el = entities.get(i);			
			// Returns the first Door whose source is the parent's entity source, or null if there
			// is none.
			if (el.getSource() == parent.getEntitySource() && el instanceof Door) {				
				return (Door) el;
			}
		}
		return null;
	}
	
	/**
	 * Hides all current entities of cls and then swaps in saved entities by matching
	 * UniqueEntityCode. Saved entities without a match are only logged; current ones that are not
	 * replaced stay in the list.
	 */
	public <T extends DungeonPart> void restore(RestorerStream ris, PersistenceContext pc, List<T> entities, Class<T> cls)
			throws Exception {
		FastList<DungeonPart> current = getEntities(cls);
		Map<UniqueEntityCode, DungeonPart> map = new HashMap<UniqueEntityCode, DungeonPart>();
		int size = current.size();
		String name = cls.getSimpleName();
		
		Logger.log("Hiding " + size + " " + name + " ...!");		
		ViewManager vm = pc.getViewManager();
		for (int i = 0; i < size; i++) {
			DungeonPart ent = cls.cast(current.get(i));
			vm.hide(ent);			
			UniqueEntityCode code = new UniqueEntityCode(ent);
			map.put(code, ent);
		}
		
		Logger.log("Updating " + name + "...");
		if (entities != null && entities.size() > 0) {
			Iterator<T> it = entities.iterator();
			while (it.hasNext()) {
				DungeonPart ent = cls.cast(it.next());
				UniqueEntityCode code = new UniqueEntityCode(ent);
				DungeonPart old = map.get(code);
				if (old == null) {
					Logger.log(name + " at " + code + " doesn't seem to exist any longer...!");
				} else {
					// The whole entity list is scanned by identity, so the replacement keeps the
					// old entity's slot in the list.
					int all = this.entities.size();
					for (int i = 0; i < all; i++) {
						if (this.entities.get(i) == old) {
							this.entities.set(i, ent);
							Logger.log("Replacing entity at " + code + " with entity from save data!");
							map.remove(code);
						}
					}
				}
			}
			Logger.log("Doors remaining that haven't been replaced from the save file: " + map.size());
		} else {
			Logger.log("Empty door list, nothing to update!");
		}

	}

}
