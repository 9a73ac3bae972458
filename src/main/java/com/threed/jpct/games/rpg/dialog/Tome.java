/*
 * Static set of knowledge keys shared by the whole game, with known items stored in the same set
 * as "#item_" plus the item id. Dialog adds keys when entries are shown and removes them for
 * answers marked with a minus; DialogEntry checks keys to filter answers. Text keys are lowercased
 * and trimmed on add, lookup and removal. Persistence writes every key, and restore replaces the
 * set.
 */
package com.threed.jpct.games.rpg.dialog;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Tome implements Persistable {

	private static Set<String> knowledge = new HashSet<String>();

	public static void addKnownItem(Item aItem) {
		// Item keys are not lowercased; numeric ids are not affected by case.
		String item = "#item_" + aItem.getId();
		if (knowledge.add(item)) {
			Logger.log("Added known item: " + aItem.getId());
		}
	}

	public static void addKnowledge(String aSomething) {
		// Normalized before adding; the log line appears only when the key is new.
		if (knowledge.add(aSomething.toLowerCase(Locale.GERMAN).trim())) {
			Logger.log("Added knowledge: " + aSomething);
		}
	}

	public static boolean knowsItem(Item aItem) {
		return knowsItem(aItem.getId());
	}

	public static boolean knowsItem(String aItem) {
		// A non-numeric id throws NumberFormatException.
		return knowsItem(Integer.parseInt(aItem));
	}

	public static boolean knowsItem(int aItem) {
		String item = "#item_" + aItem;
		return knowledge.contains(item);
	}

	public static boolean knows(String aSomething) {
		// Removes every minus sign, not only a leading one: "-met-guard" is looked up as
		// "metguard".
		aSomething = aSomething.replace("-", "");
		return knowledge.contains(aSomething.toLowerCase(Locale.GERMAN).trim());
	}

	public static boolean forget(String aSomething) {
		Logger.log("Forgetting knowledge: " + aSomething);
		aSomething = aSomething.replace("-", "");
		// Returns whether a key was actually removed.
		return knowledge.remove(aSomething.toLowerCase(Locale.GERMAN).trim());
	}

	@Override
	public String toString() {
		List<String> k = new ArrayList<String>(knowledge);
		// Sorted so the output does not depend on HashSet order.
		Collections.sort(k);
		return k.toString();
	}

	@Override
	public void persist(PersistorStream out) throws Exception {
		out.write(knowledge.size());
		for(String k:knowledge){
			out.write(k);
		}		
	}

	@Override
	public void restore(RestorerStream in, PersistenceContext context) throws Exception {
		in.skipName();
		// Cleared first so keys from before the restore do not survive it.
		knowledge.clear();
		int size = in.readInt();
		for(int i=0; i<size; i++){
			String k = in.readString();
			knowledge.add(k);
		}
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		return null;
	}

}
