/*
 * Type tags that Persistor writes before each array, plus the save-format version written at the
 * start of every save.
 */
package com.threed.jpct.games.rpg.persistence;

public interface PersistenceConstants {


	public static final int INTS = 0;
	
	public static final int FLOATS = 1;

	public static final int INT_INTS = 2;
	
	public static final int FLOAT_FLOATS = 3;
	
	public static final int BYTES = 4;
	
	
	public static final int VERSION = 2;
	
}
