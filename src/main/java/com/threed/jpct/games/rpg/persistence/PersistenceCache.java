/*
 * Static pool of spare Persistable instances, keyed by exact runtime class and guarded by the
 * class lock. putInstance appends to the class's list, getInstance removes the oldest entry or
 * returns null when none is stored, and getSize counts every pooled object.
 */
package com.threed.jpct.games.rpg.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersistenceCache {

	private static Map<Class<? extends Persistable>, List<Object>> unusedIntances = new HashMap<Class<? extends Persistable>, List<Object>>();
	
	
	/**
	 * Lookup uses the exact class, so an instance of a subclass is never handed out for its parent
	 * class.
	 */
	public static synchronized Object getInstance(Class<? extends Persistable> clazz){
		List<Object> inst = unusedIntances.get(clazz);
		if (inst == null || inst.size() == 0){			
			return null;
		}
		else{
			// Removing from the front makes the pool first-in, first-out.
			return inst.remove(0);
		}
	}
	
	
	public static synchronized <T extends Persistable> void putInstance(T elem){
		if (elem == null){
			return;
		}
		Class<? extends Persistable> clazz = elem.getClass();
		List<Object> inst = unusedIntances.get(clazz);		
		if (inst == null){
			inst = new ArrayList<Object>();
			unusedIntances.put(clazz, inst);
		}
		inst.add(elem);		
	}
	
	
	public static synchronized int getSize(){
		int ret = 0;
		for (List<?> v:unusedIntances.values()){
			ret += v.size();
		}
		return ret;
	}
	
	
	
}
