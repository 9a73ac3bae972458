/*
 * EntityData holds one display name per language, indexed by LanguageSupport's language id. Each
 * name can be set only once, and reading a name that was never set throws.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.util.LanguageSupport;

public class EntityData {

	/**
	 * The array size is fixed when the object is created, from the language count at that moment.
	 */
	private String[] names = new String[LanguageSupport.getLanguageCount()];
	
	public void setName(String name, String language) {
		int id = LanguageSupport.getLanguageId(language);
		// A second name for the same language throws instead of overwriting the first one.
		if (names[id] == null) {
			names[id] = name;
		} else {
			throw new RuntimeException("The entity name for "+language+" already exists: "+names[id]);
		}
	}
	
	public String getName(String language) {
		int id = LanguageSupport.getLanguageId(language);
		String out = names[id];
		if (out == null) {
			throw new RuntimeException("Entity name not defined for language "+language);
		}
		return out;
	}
	
	public String getName(int id) {
		// The id is used directly as an array index, so an id outside 0 to count-1 throws
		// ArrayIndexOutOfBoundsException.
		String out = names[id];
		if (out == null) {
			throw new RuntimeException("Entity name not defined for language "+id);
		}
		return out;
	}
}
