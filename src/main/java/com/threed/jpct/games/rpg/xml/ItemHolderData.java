package com.threed.jpct.games.rpg.xml;

import com.threed.jpct.games.rpg.entities.ItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for data that holds items.
 */
abstract class ItemHolderData {
	//null == no items
	protected List<ItemData> items = null;
	
	public void addItem(int type, int id, int status) {
		// Created lazily so holders without items keep null, which means no items.
		if (items == null) {
			items = new ArrayList<ItemData>();
		}
		
		ItemData item = new ItemData(type, id, status);
		items.add(item);
	}
	
}
