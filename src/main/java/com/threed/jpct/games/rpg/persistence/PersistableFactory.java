package com.threed.jpct.games.rpg.persistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersistableFactory {
	
	
	/**
	 * Returns a new modifiable list, unlike Arrays.asList alone.
	 */
	public static List<Persistable> getList(Persistable... list){
		List<Persistable> ret = new ArrayList<Persistable>();
		ret.addAll(Arrays.asList(list));
		return ret;
	}
	
	
	
	/**
	 * Wraps the given elements into a PersistableList and returns a list that
	 * contains only that PersistableList.
	 */
	public static List<Persistable> getPersistableList(List<? extends Persistable> pers){
		PersistableList list = new PersistableList();
		// A null input yields an empty wrapper list rather than no list.
		if (pers != null){
			list.addAll(pers);
		}
		return getList(list);
	}
	
}
