/*
 * Adds NPCs to the lair's entity list, either by rebuilding them from transformations stored under
 * the NPC view name plus a suffix or, for monsters, by placing a fresh instance with a Placer. A
 * throwaway instance of the requested class is created first, only to learn its view name. The
 * lair registers for arrow and weapon hit broadcasts when constructed.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.astar.movement.MovementGraph;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Location;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.event.Broadcaster;
import com.threed.jpct.games.rpg.util.BoundingBox;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.views.NpcView;

import java.util.List;

public class MonsterLair extends AbstractMonsterLair {

	public MonsterLair(ViewManager gl) {
		super(gl);
		Broadcaster.addReceiver(this, BroadcastEvent.HIT_BY_ARROW, BroadcastEvent.HIT_BY_WEAPON);
	}

	@Override
	public Npc placeTownspeople(Placer placer, Class<? extends Npc> cls, Point place, MovementGraph mg, float perp,
			String suffix) {
		Npc dummy;
		try {
			dummy = cls.newInstance();
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
		invalidateSorting();
		// Townspeople exist only as stored data: a missing entry for the view name, an underscore
		// and the suffix is an error rather than a reason to place one.
		List<Location> locs = ManagerProvider.getManager(ContentManager.class).readTransformations(dummy.getViewName() + "_"+suffix);
		if (locs == null) {
			throw new RuntimeException("Out of town!");
		}
		ManagerProvider.getManager(ContentManager.class).recreateFromFile(locs, getEntities(), cls);
		// The recreated NPC is taken to be the last entity in the list after recreateFromFile;
		// only when it is an Npc does it receive the movement graph and offset.
		int end = getEntities().size();
		Entity npc = getEntities().get(end -1);
		if (npc instanceof Npc) {
			Npc n = Npc.class.cast(npc);
			n.setMovementGraph(mg);
			n.setOffset(perp);
		}
		return Npc.class.cast(npc);
	}
	
	@Override
	public Npc placeMonster(Placer placer, Class<? extends Npc> cls, Point place, String suffix, boolean force) {
		Npc dummy;
		try {
			dummy = cls.newInstance();
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
		invalidateSorting();
		if (!force) {
			List<Location> locs = ManagerProvider.getManager(ContentManager.class).readTransformations(dummy.getViewName() + "_"+suffix);
			if (locs != null) {
				ManagerProvider.getManager(ContentManager.class).recreateFromFile(locs, getEntities(), cls);
				int end = getEntities().size();
				return Npc.class.cast(getEntities().get(end -1));
			}
		}
		String texture = dummy.getViewName();
		NpcView data = getView(texture);
		if (data == null) {
			throw new RuntimeException(texture+" not found!");
		}
		SimpleVector dest = new SimpleVector();
		// Without a placer the monster stands at a new zero vector; with one, a null result means
		// no spot was found and the call throws.
		if(placer != null) {
			dest = placer.place(-100000, 500, new BoundingBox(data.getMesh().getBoundingBox()),
					place, data.getRotationMatrix(), -1, -1, false);
		}
		if (dest == null)
			throw new RuntimeException("Unable to place " + texture + " at: " + (place != null ? place : "(0,0,0)"));
		
		// A second instance is built for the world, so the dummy never enters the entity list.
		Npc monster;
		try {
			monster = cls.newInstance();
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
		monster.setPosition(dest);
		addEntity(monster);
		return monster;
	}
	
}
