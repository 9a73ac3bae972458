/*
 * Wraps a String so it can be saved as a Persistable with no children. Equality ignores case and
 * also matches plain Strings.
 */
package com.threed.jpct.games.rpg.persistence;

import java.util.List;

public class PersistableString implements Persistable {

	private String txt = null;
	
	public PersistableString(){
	}
	
	public PersistableString(String txt){
		this.txt = txt;
	}
	
	public String getValue(){
		return txt;
	}
	
	@Override
	public void persist(PersistorStream os) throws Exception {
		os.write(txt);
	}

	@Override
	public void restore(RestorerStream is, PersistenceContext ctx) throws Exception {
		txt = is.readString();		
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		// Null tells Persistor there are no children to write.
		return null;
	}
	
	public String toString(){
		return txt;
	}
	
	public int hashCode(){
		if (txt == null){
			return 0;
		}
		return txt.hashCode();
	}
	
	public boolean equals(Object obj){
	
		if (obj == null){
			return false;
		}
		
		// For example, "Abc" equals both "aBC" and a PersistableString holding "aBC". When txt is
		// null, equalsIgnoreCase(null) returns false.
		if (obj instanceof String || obj instanceof PersistableString){
			return obj.toString().equalsIgnoreCase(txt);
		}
		
		return false;
	}	

}
