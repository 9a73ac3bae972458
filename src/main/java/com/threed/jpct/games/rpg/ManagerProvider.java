package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the game's managers on demand and caches them, so that each manager
 * exists only once in the game.
 */
public class ManagerProvider {

	private static Map<Class<?>, Object> managers = new HashMap<Class<?>, Object>();

	public static synchronized <T> T getManager(Class<T> key) {
		Object manager = managers.get(key);
		if (manager == null) {
			// A manager class is found by appending "Impl" to the requested key's name.
			String cls = key.getName()+"Impl";
			try {
				manager = Class.forName(cls).newInstance();
				managers.put(key, manager);
				Logger.log("Manager "+manager.getClass().getName()+" created!");
			} catch (Exception e) {
				// Any failure to load or create the manager becomes an unchecked exception.
				throw new RuntimeException(e);
			}
		}
		@SuppressWarnings("unchecked")
		T mgm = (T) manager;
		return mgm;
	}

}
