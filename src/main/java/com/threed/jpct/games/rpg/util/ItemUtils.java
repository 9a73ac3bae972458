/*
 * Builds a GUI image showing an item's icon cut from its inventory texture sheet.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.Texture;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.ui.inventory.InventoryConfig;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;

public class ItemUtils {

	public static Image getItemImage(Item item) {
		int id = item.getId();
		Texture txt = InventoryTextures.getTexture(id);
		int cols = InventoryTextures.getColumnCount(id);
		// Cells are square, and their size is the sheet width divided by the column count.
		int cell = txt.getWidth()/cols;
		
		// The view id picks the cell row by row; with width 256 and 4 columns a cell is 64, so
		// view id 5 uses source x 64, y 64, drawn at 50 scaled by the inventory scale.
		Image ret = new Image(0, 0, (int) (50*InventoryConfig.scale), (int) (50*InventoryConfig.scale), 
				(item.getViewId()%cols)*cell, (item.getViewId()/cols)*cell, cell, cell, txt);
		ret.setTransparency(255);
		ret.setOutputScale(0f);
		return ret;
	}
}
