/*
 * Contract for saveable objects. persist writes the object's own state, restore reads it back in
 * the same order, and Persistor writes each child returned by getPersistableChildren right after
 * its parent; null means no children.
 */
package com.threed.jpct.games.rpg.persistence;

import java.util.List;

public interface Persistable {

	public void persist(PersistorStream os) throws Exception;
	
	public void restore(RestorerStream is, PersistenceContext ctx) throws Exception;
	
	
	public List<Persistable> getPersistableChildren();
	
}
