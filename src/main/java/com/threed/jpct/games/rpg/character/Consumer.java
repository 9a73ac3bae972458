package com.threed.jpct.games.rpg.character;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.ItemAttributes;
import com.threed.jpct.games.rpg.sound.SoundManager;

/**
 * Consume the effects of something (...)
 * 
 */
public class Consumer {

	/**
	 * Consume the attributes of an item.
	 */
	public static void consume(Player player, Item item, SoundManager sounds) {
		sounds.play(25, 0.5f, false);
		ItemAttributes item_attr = item.getAttributes();
		// The modifier stores a clone, so the item's own attributes stay unchanged.
		player.getAttributes().addModifier(item_attr);
		// Type 2 items with an effect become the current item
		if (item.getType() == 2 && item_attr.hasEffect()) {
			player.setCurrentItem(item);
			player.heartBeat(sounds);
		}
		Logger.log("Consumed: " + item_attr);
	}
}
