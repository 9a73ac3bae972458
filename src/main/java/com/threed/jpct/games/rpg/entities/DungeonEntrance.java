/*
 * DungeonEntrance is a portal entity that recomputes, on every process call, whether the player is
 * close enough and at the right angle to enter. It has no fixed destination point and takes its
 * target from the entity's location target.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.Point;

public class DungeonEntrance extends Entity implements Portal {
	
	private SimpleVector tmp = new SimpleVector();
	private SimpleVector tmp2 = new SimpleVector();
	
	private boolean readyToEnter = false;
	
	public DungeonEntrance() {
		super("dungeon_entrance");
		setMaxDistance(5500);
		setCollisionDistance(1000);
		setTransparency(-1);
		setFadeable(false);
	}
	
	public void process(AbstractLocation location, Player player, long time) {
		super.process(location, player, time);
		// The flag is cleared first, so it is true only for the frame in which the conditions
		// hold.
		readyToEnter = false;
		
		SimpleVector pPos = player.getPosition();
		SimpleVector dPos = getPosition();

		// The player-to-entrance offset is flattened by zeroing y, so height differences do not
		// affect the distance or angle test.
		tmp.set(pPos);
		tmp.sub(dPos);
		tmp.y = 0f;
		float dist = tmp.length();
		tmp2 = getRotation().getXAxis(tmp2);
		tmp2.y = 0f;
		if (dist < 90) {
			// The angle is measured between the flat offset and the entrance's flat X axis, and it
			// must fall between 1 and 2.2 inclusive. A player standing perpendicular to the X axis
			// gives about π/2 ≈ 1.57 and qualifies. A player straight along the X axis gives 0 and
			// does not.
			float angle = tmp.calcAngle(tmp2);
			if (angle >= 1 && angle <= 2.2f) {
				readyToEnter = true;
			}
		}
	}

	
	public Point getDestination() {
		return null;
	}

	
	public int getPortalTarget() {
		return getLocationTarget();
	}

	
	public boolean isReadyToEnter() {
		return readyToEnter;
	}

}
