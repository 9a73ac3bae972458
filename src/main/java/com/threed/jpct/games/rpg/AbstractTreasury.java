/*
 * Loads the chest texture and mesh once, builds a compiled chest view and registers it as the
 * "chest" blueprint, which each constructor then hands to the view manager. fillTreasureChests
 * walks the managed chests in list order and fills those from the level's entity source with items
 * and locks from parallel arrays. restore hides every live chest and swaps in chests read from the
 * save stream, matched by UniqueEntityCode. Saving happens through getPersistableChildren, not
 * persist.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.entities.Chest;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.ItemData;
import com.threed.jpct.games.rpg.entities.UniqueEntityCode;
import com.threed.jpct.games.rpg.inventory.ItemBlueprints;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableFactory;
import com.threed.jpct.games.rpg.persistence.PersistableList;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.views.ChestView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractTreasury extends ComplexViewFactory<Chest, ChestView> implements Persistable {
	
	static {
		TextureManager tm = TextureManager.getInstance();
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
		tm.addTexture("chest", cm.readTexture("treasure.png"));
		ChestView bldc = new ChestView(cm.readViewObject("chest.obj", 1f, 0f));
		bldc.setTexture("chest");
		bldc.compile();
		bldc.build();
		put("chest", bldc);
	}
	
	public AbstractTreasury(ViewManager vm) {		
		vm.addBlueprint("chest", getBlueprint("chest"));
	}
		
	public abstract void placeTreasureChests(Placer placer, String view, Point[] spots, int sz, boolean scale);
	
	public void fillTreasureChests(Level level, ItemData[][] treasureChests, int[] treasureLocks) {
		int source = level.getEntitySource();
		FastList<Chest> bldgChests = getEntities();
		// Maps an item key to the Item already added to the current chest, so repeated keys raise
		// one item's count instead of adding a second item; cleared for each chest.
		Map<Object, Item> template = new HashMap<Object, Item>();
		int beds = bldgChests.size();
		// k counts only chests of this level's source and indexes both arrays, so their rows must
		// follow these chests' order. E.g. sources 3,5,3 with level source 3: chest 0 gets row 0,
		// chest 2 gets row 1.
		int k = 0;
		for (int i = 0; i < beds; i++) {			
			Chest cst = bldgChests.get(i);
			if (cst.getSource() == source) {
				if (treasureChests[k] != null) {
					template.clear();
					for (ItemData treasure : treasureChests[k]) {
						Item it = null;
						if (template.containsKey(treasure.getKey())) {
							it = template.get(treasure.getKey());
							it.addCount(treasure.count);
						} else {
							it = ItemBlueprints.getItem(treasure.id, treasure.subId);
							it.modify(treasure.modifier);
							it.setCount(treasure.count);
							cst.addItem(it);
							template.put(treasure.getKey(), it);
						}
						
						// Item id 55 is gold
						if (it.getId() == 55) {
							// Counted per data row, so merged gold rows are each added.
							level.addTotalGold(treasure.count);
						}
					}
				}
				
				int lockType = treasureLocks[k];
				// Zero means unlocked; the lock is applied even when the chest's item row is null.
				if (lockType != 0) {
					cst.setLockedBy(lockType);
				}
				
				k++;
			}
		}
	}
	
	@Override
	public void restore(RestorerStream in, PersistenceContext cnt) throws Exception {
		in.skipName();

		FastList<Chest> bedroomBeds = getEntities();
		
		// Keyed by position-based code so a saved chest can find the live chest it replaces.
		Map<UniqueEntityCode, Chest> bedTemplates = new HashMap<UniqueEntityCode, Chest>();

		int count = bedroomBeds.size();
		Logger.log("Hiding " + count + " chests...!");
		for (int i = 0; i < count; i++) {
			Chest bed = bedroomBeds.get(i);
			// Every live chest is hidden before any replacement, replaced or not.
			cnt.getViewManager().hide(bed);
			bedTemplates.put(new UniqueEntityCode(bed), bed);
		}
		
		Logger.log("Updating chests...");
		PersistableList saved = (PersistableList) Restorer.restoreNext(in, cnt);
		if (saved != null && saved.size() > 0) {
			for (Persistable p : (PersistableList<Persistable>) saved) {
				Chest bed = (Chest) p;
				UniqueEntityCode uid = new UniqueEntityCode(bed);
				Chest template = bedTemplates.get(uid);
				if (template == null) {
					Logger.log("Chest at " + uid + " doesn't seem to exist any longer...!");
				} else {
					// The template's list slot is found by identity; removing its key afterwards
					// means a second saved chest with the same code is logged as missing.
					for (int i = 0; i < count; i++) {
						if (bedroomBeds.get(i) == template) {
							bedroomBeds.set(i, bed);
							Logger.log("Replacing entity at " + uid + " with entity from save data!");
							bedTemplates.remove(uid);
							break;
						}
					}
				}
			}
		}

		// These chests keep their freshly built state.
		Logger.log("Chest remaining that haven't been replaced from the save file: " + bedTemplates.size());
	}

	@Override
	public void persist(PersistorStream out) throws Exception {
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		return PersistableFactory.getPersistableList(getEntities().asList());
	}

}
