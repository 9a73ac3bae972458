/*
 * Holds the values read for one NPC: position, offset, range, class name, names per language,
 * flags, shop type and path nodes, plus the item list inherited from ItemHolderData.
 */
package com.threed.jpct.games.rpg.xml;

import com.threed.jpct.games.rpg.util.LanguageSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all data for an NPC.
 */
class NpcData extends ItemHolderData {
	float x, z, offset, range;
	String clazz = null;
	String attachment = null;
	String name = null; //optional
	boolean path = false;
	String[] displayNames = new String[LanguageSupport.getLanguageCount()];
	boolean evil = false;
	int shopType = -1;
	List<NodeData> nodes = new ArrayList<NodeData>();
	
	
	@Override
	public String toString() {
		return clazz+"/"+x+"/"+z+"/"+offset+"/"+nodes.size()+"/"+attachment+"/"+path;
	}
	
}
