/*
 * An ArrayList that saves only its size. Persistor then writes each element as a child, and
 * restore reads that count and rebuilds the list from that many following objects in the stream.
 */
package com.threed.jpct.games.rpg.persistence;

import com.threed.jpct.Logger;

import java.util.ArrayList;
import java.util.List;

public class PersistableList<T extends Persistable> extends ArrayList<T> implements Persistable {

	private static final long serialVersionUID = 1L;

	
	public PersistableList(){
	}
	
	public PersistableList(List<T> src){
		super(src);
	}
	
	@Override
	public void persist(PersistorStream os) throws Exception {
		os.write(size());
	}

	@Override
	public void restore(RestorerStream is, PersistenceContext ctx) throws Exception {
		int size = is.readInt();	
		Logger.log("Size of persistable list: "+size);
		clear();
		for (int i = 0; i < size; i++){
			// Each element is read through Restorer.restoreNext. The unchecked cast expects the
			// stream to hold objects of type T at these positions.
			add((T)Restorer.restoreNext(is, ctx));
		}
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		// Returns the list itself viewed as List<Persistable>, so its elements become the children
		// Persistor writes.
		return (List<Persistable>) (List) this;
	}
}
