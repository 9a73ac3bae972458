/*
 * Picks the message whose x/z position lies within 20 units of an entity, ignoring height, or null
 * when none does.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.MessageData;
import com.threed.jpct.games.rpg.entities.Entity;

import java.util.List;

public class MessageHelper {
	
	
	public static MessageData getData(List<MessageData> list, Entity entity) {
		int size = list.size();
		SimpleVector pos = entity.getPosition();
		for (int i = 0; i<size; i++) {
			MessageData data = list.get(i);
			float dx = pos.x-data.getX();
			float dz = pos.z-data.getZ();
			float dist = (float) Math.sqrt(dx*dx+dz*dz);
			// The first match in list order wins, even if a later message is closer.
			if (dist < 20) {
				return data;
			}
		}
		return null;
	}
	
}
